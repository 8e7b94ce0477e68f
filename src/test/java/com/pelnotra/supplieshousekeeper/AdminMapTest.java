/*
 * Checks the map home screens that different seeded users land on, against the test backend.
 * Before each test, records() grants permissions, seeds two installs, a transfer and a repair, and
 * keeps the two install ids. Each test then signs in, waits for the map fragment's markers, and
 * taps points or runs searches. It checks the panel text and which details or tracking screen is
 * started, and with which ID extra. The private helpers build the box-tracking screen directly and
 * read its history rows. They also tap markers by latitude and hand a search screen's result back
 * to the home activity. Request counting is switched on at the end of setup and off after each
 * test.
 */
package com.pelnotra.supplieshousekeeper;

import static com.pelnotra.supplieshousekeeper.RepairTest.await;
import static com.pelnotra.supplieshousekeeper.RepairTest.countRequests;
import static com.pelnotra.supplieshousekeeper.RepairTest.fragment;
import static com.pelnotra.supplieshousekeeper.RepairTest.input;
import static com.pelnotra.supplieshousekeeper.RepairTest.map;
import static com.pelnotra.supplieshousekeeper.RepairTest.markers;
import static com.pelnotra.supplieshousekeeper.RepairTest.settle;
import static com.pelnotra.supplieshousekeeper.RepairTest.text;
import static com.pelnotra.supplieshousekeeper.RepairTest.uncountRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.pelnotra.supplieshousekeeper.activitys.UserActivity;
import com.pelnotra.supplieshousekeeper.adapter.BoxHistoryDetailAdapter;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallFinishDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.MapLocationSearchActivity;
import com.pelnotra.supplieshousekeeper.activitys.repairman.RepairFinishDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.supperadmin.SupperAdminActivity;
import com.pelnotra.supplieshousekeeper.activitys.supperadmin.SupperAdminMapActivity;
import com.pelnotra.supplieshousekeeper.fragment.admin.TransferAndRepairAdminMapFragment;
import com.pelnotra.supplieshousekeeper.fragment.builder.InstallFinishTaskFragment;
import com.pelnotra.supplieshousekeeper.ui.popup.InstallMapPopup;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Every test relies on startBackend() from AppTestBase having run first, so that the Records calls
 * and the store lookups reach this test's own backend.
 */
public class AdminMapTest extends AppTestBase {
    /**
     * Ids of the XB0001 and XB0003 install records, read once in records(). Tests compare them
     * with the "ID" extra of the install details screen that gets started.
     */
    private String install1;
    private String install3;

    /** XB0001 installed; XB0003 installed and one serial transferred; SN70010001 repaired. */
    @Before
    public void records() {
        // Granted on the application shadow before any activity is built, so the screens created
        // later already hold the location, storage and camera permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The coordinates set here are the ones tap() later matches to within 1e-9. For example,
        // the transfer is at latitude 39.9170 and the installs are at 39.9152 and 39.9161.
        Records.install("XB0001", 116.4041, 39.9152);
        Records.install("XB0003", 116.4052, 39.9161);
        Records.transfer(116.4060, 39.9170, "SN90030001");
        Records.repair("SN70010001", "BJ10000001", 116.4039, 39.9151);
        // Looked up in the backend store's installs table by box code after seeding, so the ids
        // are whatever the backend assigned.
        install1 = backend.store.find("installs", "boxCode", "XB0001").getString("id");
        install3 = backend.store.find("installs", "boxCode", "XB0003").getString("id");
        countRequests();
    }

    @After
    public void stopCounting() {
        // JUnit runs @After methods even when a test fails, so counting is always stopped for the
        // next test.
        uncountRequests();
    }

    @Test
    public void transferAdminMapShowsTransfersAndInstallsNotTransferred() {
        Activity home = login("13800000009", PASSWORD);
        BaiduMap map = map(fragment((FragmentActivity) home, TransferAndRepairAdminMapFragment.class));
        // Four points were seeded, but this user's map shows two of them: the transfer and the
        // XB0001 install. The XB0003 install, whose serial was transferred, is not drawn.
        await(() -> markers(map).size() == 2);

        // Tapping the transfer shows its serial together with the box and product it came from,
        // and its details button opens the XB0003 install.
        tap(map, 39.9170);
        await(() -> screenText(home).contains("SN90030001"));
        assertTrue(screenText(home).contains("采集终端") && screenText(home).contains("XB0003"));
        home.findViewById(R.id.bt_opendetails).performClick();
        assertDetails(home, InstallFinishDetailsActivity.class, install3);

        tap(map, 39.9152);
        await(() -> screenText(home).contains("智能电能表"));
        home.findViewById(R.id.bt_opendetails).performClick();
        assertDetails(home, InstallFinishDetailsActivity.class, install1);

        // The back key goes through onKeyUp rather than onBackPressed. The first press only shows
        // a toast and does not leave the home screen.
        home.findViewById(R.id.iv_person).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repairAdminMapOpensTheDetailsOfEachKindOfPoint() {
        Activity home = login("13800000011", PASSWORD);
        BaiduMap map = map(fragment((FragmentActivity) home, TransferAndRepairAdminMapFragment.class));
        // Another user's map also shows the repair point, which makes three markers.
        await(() -> markers(map).size() == 3);
        // status 1 repair: its own details; 2 transfer and 3 installed: the install's details
        Object[][] expected = {{39.9151, "BJ10000001", RepairFinishDetailsActivity.class, null},
                {39.9170, "SN90030001", InstallFinishDetailsActivity.class, install3},
                {39.9152, "智能电能表", InstallFinishDetailsActivity.class, install1}};
        // Each row holds the latitude to tap, the text to wait for in the panel, the expected
        // details screen, and the expected ID. A null ID means the marker's own "id" extra is
        // expected.
        for (Object[] e : expected) {
            Marker marker = tap(map, (double) e[0]);
            await(() -> screenText(home).contains((String) e[1]));
            home.findViewById(R.id.bt_opendetails).performClick();
            // A repair point opens RepairFinishDetailsActivity with the id carried by its marker.
            // The transfer and install points both open the install's details.
            assertDetails(home, (Class<?>) e[2], e[3] != null ? (String) e[3] : marker.getExtraInfo().getString("id"));
        }
    }

    @Test
    public void adminMapSearchesByAddressAndByCode() {
        Activity home = login("13800000009", PASSWORD);
        BaiduMap map = map(fragment((FragmentActivity) home, TransferAndRepairAdminMapFragment.class));
        await(() -> markers(map).size() == 2);
        settle();

        // A place search picks the first suggestion. With no records there, the screen shows a
        // toast but the map still moves to the place, checked to 1e-6.
        search(home, false, "北京西站");
        await(() -> "当前位置暂无数据，请检查当前输入的位置信息是否正确。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(39.901043, map.getMapStatus().target.latitude, 1e-6);

        // A code search narrows the map to the one matching point and centres exactly on the
        // seeded latitude, so the tolerance can be 1e-9.
        search(home, true, "SN90030001");
        await(() -> markers(map).size() == 1);
        assertEquals(39.9170, map.getMapStatus().target.latitude, 1e-9);

        // an empty code goes back to the own position and its area
        search(home, true, "");
        await(() -> markers(map).size() == 2);
        assertEquals(39.915119, map.getMapStatus().target.latitude, 1e-6);
    }

    @Test
    public void superAdminMapPointOpensTheBoxLogistics() {
        Activity home = login("13800000000", PASSWORD);
        // This user's home is a different activity class, checked before the fragment lookup
        // depends on it.
        assertEquals(SupperAdminMapActivity.class, home.getClass());
        BaiduMap map = map(fragment((FragmentActivity) home, InstallFinishTaskFragment.class));
        await(() -> markers(map).size() == 2);
        tap(map, 39.9152);
        await(() -> screenText(home).contains("智能电能表"));
        // On this screen the details button carries a different label, and clicking it starts
        // SupperAdminActivity instead of an install details screen.
        assertEquals("查看物流信息", text(home, R.id.bt_opendetails));
        home.findViewById(R.id.bt_opendetails).performClick();
        SupperAdminActivity track = next(home, SupperAdminActivity.class);
        // The other text fields are asserted without further waiting. The test relies on them
        // being set by the time the box code shows.
        await(() -> "箱码：XB0001".equals(text(track, R.id.tv_boxcode)));
        assertEquals("订单号：DD20240501", text(track, R.id.tv_ordercode));
        assertEquals("订单日期：2024-05-01", text(track, R.id.tv_orderdate));
        assertEquals("SN号：SN70010001,SN70010002", text(track, R.id.tv_sncode));
        assertEquals("装箱明细：智能电能表,安装辅材", text(track, R.id.tv_boxdetails));
        RecyclerView rows = track.findViewById(R.id.ry_history_record);
        // Two history rows, the repair above the install: the repair was seeded later, and the
        // list puts the newest step first.
        await(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("【维修】已维修", title(track, 0));
        assertEquals("【安装】已安装", title(track, 1));
    }

    @Test
    public void superAdminCodeWithoutInstallOffersTheLogistics() {
        Activity home = login("13800000000", PASSWORD);
        BaiduMap map = map(fragment((FragmentActivity) home, InstallFinishTaskFragment.class));
        await(() -> markers(map).size() == 2);
        // an empty code shows every install, and asks nothing
        search(home, true, "");
        await(() -> markers(map).size() == 2);
        // The latest popup is still the install popup, which shows that the empty search opened no
        // confirm dialog.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof InstallMapPopup);

        // XB0002 has no install record, so a confirm popup replaces the install popup as the
        // latest window.
        search(home, true, "XB0002");
        await(() -> !(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof InstallMapPopup));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("箱码尚未安装，是否继续查看物流信息？", ((TextView) popup.findViewById(R.id.tv_confirm_text)).getText().toString());
        // Confirming opens tracking for a box with no history, which shows the no-data toast.
        popup.findViewById(R.id.tv_confirm_yes).performClick();
        SupperAdminActivity track = next(home, SupperAdminActivity.class);
        await(() -> "箱码：XB0002".equals(text(track, R.id.tv_boxcode)));
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The tall screen qualifier lets all seven history rows be laid out, so row() finds a view for
     * each position it asks for.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void theHistoryShowsEveryStepNewestFirst() {
        // These rows reach XB0001 only through a chain of references. Pallet TP@1 holds the box,
        // ship task 501 lists that pallet, and driver task 501 and receive 501 refer to the ship
        // task. The open check names the box directly.
        backend.store.table("pallets").add(JSON.parseObject("{palletCode:'TP@1', stockUpTaskId:1, boxes:['XB0001'], status:2, userId:'2', createTime:'2024-05-03 09:00:00'}"));
        backend.store.table("shipTasks").add(JSON.parseObject("{taskId:'501', orderCode:'DD20240501', plateNum:'浙A12345', status:3, boxes:[], pallets:['TP@1'], userId:'3', role:'2', createTime:'2024-05-04 09:00:00'}"));
        backend.store.table("driverTasks").add(JSON.parseObject("{taskId:'501', shipTaskIds:['501'], driverId:'5', status:2, createTime:'2024-05-04 10:00:00'}"));
        backend.store.table("receives").add(JSON.parseObject("{taskId:'501', plateNum:'浙A12345', boxs:['XB0001'], missing:[], receiveStatus:1, userId:'6', createTime:'2024-05-05 09:00:00'}"));
        backend.store.table("openChecks").add(JSON.parseObject("{boxCode:'XB0001', status:1, userId:'6', createTime:'2024-05-05 10:00:00'}"));
        // The returned home screen is not used. Signing in stores the login token that the
        // tracking screen's requests send.
        login("13800000000", PASSWORD);
        SupperAdminActivity track = track("XB0001");
        RecyclerView rows = track.findViewById(R.id.ry_history_record);
        // Seven rows: the five added above plus the seeded install and repair.
        await(() -> rows.getAdapter().getItemCount() == 7);
        String[] steps = {"【维修】已维修", "【安装】已安装", "【开箱】校验正常", "【收货】已收货", "【运输】司机已接货", "【发货】已发货", "【备货】已备货"};
        for (int i = 0; i < steps.length; i++) {
            assertEquals(steps[i], title(track, i));
        }
        assertEquals("已维修", rowText(track, 0, R.id.tv_state));
        assertEquals(Color.parseColor("#1E6CEB"), ((TextView) row(track, 0).findViewById(R.id.tv_title)).getCurrentTextColor());
        // the install row links to the install's details
        row(track, 1).findViewById(R.id.ll_location).performClick();
        assertDetails(track, InstallFinishDetailsActivity.class, install1);

        // a fault as the latest step is drawn red
        backend.store.table("openChecks").add(JSON.parseObject("{boxCode:'XB0002', status:0, message:'外壳破损', userId:'6', createTime:'2024-05-05 10:00:00'}"));
        // XB0002 has only this failed check, so there is exactly one row, and as the latest step
        // it takes the fault colour.
        SupperAdminActivity faulty = track("XB0002");
        await(() -> ((RecyclerView) faulty.findViewById(R.id.ry_history_record)).getAdapter().getItemCount() == 1);
        assertEquals("外壳破损", rowText(faulty, 0, R.id.tv_msg));
        assertEquals(Color.parseColor("#FF0B08"), ((TextView) row(faulty, 0).findViewById(R.id.tv_title)).getCurrentTextColor());
    }

    /**
     * Opens tracking directly through the BOX_CODE extra, without going through a map point.
     */
    private static SupperAdminActivity track(String boxCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupperAdminActivity.class).putExtra(SupperAdminActivity.BOX_CODE, boxCode);
        return Robolectric.buildActivity(SupperAdminActivity.class, intent).setup().get();
    }

    private static View row(Activity track, int position) {
        // Idling 50 ms lets the list lay out first. findViewByPosition returns null for a position
        // that has no laid-out view.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((RecyclerView) track.findViewById(R.id.ry_history_record)).getLayoutManager().findViewByPosition(position);
    }

    /** The title of a history row as the screen lists them. */
    private static String title(Activity track, int position) {
        RecyclerView rows = track.findViewById(R.id.ry_history_record);
        // Reads the adapter data rather than a view, so it also works for rows that are not laid
        // out.
        return ((BoxHistoryDetailAdapter) rows.getAdapter()).getData().get(position).getField(MultipleFields.TITLE);
    }

    private static String rowText(Activity track, int position, int id) {
        return ((TextView) row(track, position).findViewById(id)).getText().toString();
    }

    /** Taps the point marker at this latitude. */
    private static Marker tap(BaiduMap map, double lat) {
        for (Marker m : markers(map)) {
            // Markers are matched by latitude alone. The first one within 1e-9 is clicked and
            // returned, so callers can read its extra info.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-9) {
                map.performMarkerClick(m);
                return m;
            }
        }
        throw new AssertionError("no marker at " + lat);
    }

    private static void assertDetails(Activity from, Class<?> screen, String id) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each click is
        // checked exactly once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("ID"));
    }

    /** The home's search bar through MapLocationSearchActivity: a place (its first suggestion) or a code. */
    private static void search(Activity home, boolean byCode, String text) {
        // Clicking the input field starts MapLocationSearchActivity, which next() builds from the
        // started intent.
        home.findViewById(R.id.et_input).performClick();
        MapLocationSearchActivity search = next(home, MapLocationSearchActivity.class);
        if (byCode) {
            // Code mode is chosen through the selector popup's code option. Submitting is a button
            // click rather than a suggestion pick.
            search.findViewById(R.id.rl_search_select).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_search_code).performClick();
            input(search).setText(text);
            search.findViewById(R.id.tv_search).performClick();
        } else {
            input(search).setText(text);
            RecyclerView places = search.findViewById(R.id.ry_maplocation);
            // Waits for at least one suggestion, taps the first laid-out row, and then waits for
            // the search screen to finish.
            await(() -> places.getAdapter().getItemCount() > 0);
            places.getLayoutManager().findViewByPosition(0).performClick();
            await(search::isFinishing);
        }
        // Delivers the search screen's result code and intent to the home activity as the reply to
        // the intent that started it.
        shadowOf(home).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }
}
