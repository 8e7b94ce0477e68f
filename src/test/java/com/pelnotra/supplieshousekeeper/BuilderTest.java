/*
 * Drives the builder's screens end to end against the test backend. These cover installing by
 * chosen products after an open-box check, and installing through the serial scan, verify and
 * details screens. They also cover the finished-task history with its receive, open-check and map
 * tabs. Tests work the real views: clicks found by text, a scanner fed repeated decodes, and a
 * photo picker answered through PictureSelectionConfig.listener. They then read the backend store
 * to check the saved install record. History tests first seed records with direct HTTP posts made
 * under each seeded user's token. Map helpers turn marker "id" extras back into box codes through
 * the store.
 */
package com.pelnotra.supplieshousekeeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.pelnotra.supplieshousekeeper.activitys.CheckScanActivity;
import com.pelnotra.supplieshousekeeper.activitys.ScanCodeActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.BuilderFinishTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallFinishDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallTaskActivity1;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallTaskVerifyActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.MapLocationSearchActivity;
import com.pelnotra.supplieshousekeeper.fragment.BaseScanCodeFragment;
import com.pelnotra.supplieshousekeeper.fragment.builder.InstallFinishTaskFragment;
import com.pelnotra.supplieshousekeeper.ui.edit.InstallSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.MyEditView;
import com.pelnotra.supplieshousekeeper.ui.qr.MyZBarView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The map helpers and record lookups are instance methods because they read the backend field set
 * up by AppTestBase.
 */
public class BuilderTest extends AppTestBase {
    private static final String BUILDER = "13800000005";
    /**
     * These bytes are written into every photo file and multipart image part. One test compares
     * them with the bytes the backend serves for an uploaded path.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0};

    @Before
    public void grant() {
        // Granted before any screen is built, since the scanner, the camera picker and the
        // location-based screens all run during the tests.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---- install by choosing products (InstallTaskActivity)

    @Test
    public void installByChoosingProductsAfterTheOpenBoxCheck() throws Exception {
        Activity home = login(BUILDER, PASSWORD);
        clickText(home, "创建开箱校验任务");
        CheckScanActivity check = next(home, CheckScanActivity.class);
        BaseScanCodeFragment checkScanner = fragment(check, BaseScanCodeFragment.class);
        decode(checkScanner, "XB0001");
        checkScanner.bt_commit.performClick();
        waitUntil(() -> screenText(check).contains("无误后安装"));
        clickText(check, "无误后安装");
        // After the success toast the screen starts the install screen with a delay. later()
        // advances the clock so that the start has happened before next() reads it.
        waitUntil(() -> "开箱校验成功，开始安装。".equals(ShadowToast.getTextOfLatestToast()));
        later();
        InstallTaskActivity install = next(check, InstallTaskActivity.class);
        RecyclerView goods = install.findViewById(R.id.rv_installgoods);
        // Waiting for the last product row means the list has loaded. Only one product is then
        // ticked, so the saved materials hold just that product, while the serials still cover the
        // whole box.
        waitUntil(() -> row(goods, "安装辅材") != null);
        row(goods, "智能电能表").findViewById(R.id.cb_check).performClick();
        takePhotos(install.findViewById(R.id.rv_installphoto), "a.png", "b.png");
        install.findViewById(R.id.bt_commit).performClick();

        waitUntil(() -> "创建安装任务成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject rec = onlyInstall();
        assertEquals("XB0001", rec.getString("boxCode"));
        assertEquals("6", rec.getString("userId"));
        assertEquals(1, rec.getIntValue("status"));
        assertEquals(Arrays.asList("智能电能表"), rec.getJSONArray("materials"));
        assertEquals(Arrays.asList("SN70010001", "SN70010002"), rec.getJSONArray("serials"));
        // These coordinates and the city are what the screen sends from the location it obtained.
        // The test entered none of them.
        assertEquals(39.915119, rec.getDoubleValue("lat"), 1e-9);
        assertEquals(116.403963, rec.getDoubleValue("lng"), 1e-9);
        assertEquals("北京市", rec.getString("city"));
        assertEquals(2, rec.getJSONArray("installImages").size());
        later();
        assertTrue(install.isFinishing());
    }

    @Test
    public void productInstallPhotosKeepTheirOrderAndTheScreenTakesScannedBoxes() throws Exception {
        login(BUILDER, PASSWORD);
        // Built directly without a home screen. The login just before stores the token its
        // requests use.
        InstallTaskActivity install = Robolectric.buildActivity(InstallTaskActivity.class).setup().get();
        MyZBarView scanner = install.findViewById(R.id.zBarView);
        // Decoded once on the view itself, unlike decode(), which feeds the fragment's scanner
        // five times.
        scanner.decode("XB9999");
        waitUntil(() -> "箱码不存在".equals(ShadowToast.getTextOfLatestToast()));
        scanner.decode("XB0003");
        RecyclerView goods = install.findViewById(R.id.rv_installgoods);
        waitUntil(() -> row(goods, "采集终端") != null);
        assertEquals("XB0003", ((TextView) install.findViewById(R.id.tv_boxcode)).getText().toString());

        install.findViewById(R.id.bt_commit).performClick();
        // Checked without waiting: this validation runs locally, before any request.
        assertEquals("请选择安装产品", ShadowToast.getTextOfLatestToast());
        // an unknown box scanned next keeps no product of the last box chosen
        row(goods, "采集终端").findViewById(R.id.cb_check).performClick();
        // An unknown box scanned after a product was ticked clears the choice, so the commit below
        // is refused again.
        scanner.decode("XB9999");
        waitUntil(() -> "箱码不存在".equals(ShadowToast.getTextOfLatestToast()));
        install.findViewById(R.id.bt_commit).performClick();
        assertEquals("请选择安装产品", ShadowToast.getTextOfLatestToast());
        scanner.decode("XB0003");
        waitUntil(() -> row(goods, "采集终端") != null);
        row(goods, "采集终端").findViewById(R.id.cb_check).performClick();
        install.findViewById(R.id.bt_commit).performClick();
        assertEquals("至少上传一张安装图片", ShadowToast.getTextOfLatestToast());

        // four shots fill the grid (no add tile); deleting the second brings the add tile back
        RecyclerView photos = install.findViewById(R.id.rv_installphoto);
        takePhotos(photos, "p1.png", "p2.png", "p3.png", "p4.png");
        assertEquals(4, photos.getAdapter().getItemCount());
        // Deletes the second photo (p2). The wait below holds until the fourth tile has no delete
        // icon, meaning it has become the add tile again: three photos plus the add tile.
        photos.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        waitUntil(() -> photos.getChildAt(3).findViewById(R.id.iv_delete).getVisibility() != View.VISIBLE);
        install.findViewById(R.id.bt_commit).performClick();

        waitUntil(() -> "创建安装任务成功".equals(ShadowToast.getTextOfLatestToast()));
        List<String> sent = new ArrayList<>();
        for (Object path : onlyInstall().getJSONArray("installImages")) {
            // The greedy pattern strips everything up to the last underscore. For example, a
            // stored path ending in "_p3.png" gives "p3.png", which keeps the assertion
            // independent of the path prefix.
            sent.add(path.toString().replaceAll(".*_", ""));
        }
        assertEquals(Arrays.asList("p1.png", "p3.png", "p4.png"), sent);
        assertEquals(Arrays.asList("SN90030001", "SN90030002"), onlyInstall().getJSONArray("serials"));
    }

    // ---- install with the serial check (InstallTaskActivity1 → verify → details)

    @Test
    public void installWithSerialCheck() throws Exception {
        Activity home = login(BUILDER, PASSWORD);
        clickText(home, "创建施工安装任务");
        InstallTaskActivity1 scan = next(home, InstallTaskActivity1.class);
        BaseScanCodeFragment scanner = fragment(scan, BaseScanCodeFragment.class);
        decode(scanner, "XB0001");
        // The header counts the box's two serials once the box lookup has returned.
        waitUntil(() -> screenText(scan).contains("主物料序列号（共计2项）"));
        // The same button switches the screen from the box stage to serial scanning and changes
        // its label.
        scanner.bt_commit.performClick();
        assertEquals("确认完成", scanner.bt_commit.getText().toString());
        decode(scanner, "SN70010001");
        decode(scanner, "SN70010002");
        // Asserted without waiting, so the serial scans are matched against the serial list
        // already loaded for the box.
        assertTrue(screenText(scan).contains("已扫描2个产品序列号"));
        scanner.bt_commit.performClick();

        InstallTaskVerifyActivity verify = next(scan, InstallTaskVerifyActivity.class);
        assertTrue(screenText(verify).contains("应扫描：2项，实扫描：2项"));
        verify.findViewById(R.id.bt_startinstall).performClick();
        InstallDetailsActivity details = next(verify, InstallDetailsActivity.class);
        fillAndSubmitInstallForm(details);

        waitUntil(() -> "创建安装任务成功".equals(ShadowToast.getTextOfLatestToast()));
        later();
        // A successful save finishes the details, scan and verify screens together.
        assertTrue(details.isFinishing() && scan.isFinishing() && verify.isFinishing());
        JSONObject rec = onlyInstall();
        assertEquals("XB0001", rec.getString("boxCode"));
        assertEquals(1, rec.getIntValue("status"));
        assertEquals(Arrays.asList("SN70010001", "SN70010002"), rec.getJSONArray("serials"));
        // Unlike the product install, this path saves every product of the box.
        assertEquals(Arrays.asList("智能电能表", "安装辅材"), rec.getJSONArray("materials"));
        assertEquals("OLD0001", rec.getString("oldSn"));
        assertEquals("表箱左侧", rec.getString("remarks"));
        assertEquals(1, rec.getJSONArray("beforeInstallImages").size());
        assertEquals(2, rec.getJSONArray("installImages").size());
        // The form took no old-device photo, only a scanned old serial.
        assertEquals(0, rec.getJSONArray("oldImages").size());
    }

    @Test
    public void scanRefusesUnknownBoxesSecondBoxesForeignAndRepeatedSerials() {
        Activity home = login(BUILDER, PASSWORD);
        clickText(home, "创建施工安装任务");
        InstallTaskActivity1 scan = next(home, InstallTaskActivity1.class);
        BaseScanCodeFragment scanner = fragment(scan, BaseScanCodeFragment.class);
        decode(scanner, "XB9999");
        waitUntil(() -> "箱码不存在".equals(ShadowToast.getTextOfLatestToast()));
        decode(scanner, "XB0001");
        waitUntil(() -> screenText(scan).contains("主物料序列号（共计2项）"));
        decode(scanner, "XB0002");
        assertEquals("每次只能扫描一个箱码进行安装,请勿重复扫描。", ShadowToast.getTextOfLatestToast());

        scanner.bt_commit.performClick();
        decode(scanner, "SN90030001");
        assertEquals("当前产品序列号不属于当前箱码，请核对后扫描", ShadowToast.getTextOfLatestToast());
        decode(scanner, "SN70010001");
        decode(scanner, "SN70010001");
        assertEquals("请勿重复扫描主序列号", ShadowToast.getTextOfLatestToast());
        // Of the three serial scans, only the first SN70010001 was accepted.
        assertTrue(screenText(scan).contains("已扫描1个产品序列号"));

        // Back returns to the box; its delete icon frees it, and a box without serials goes
        // straight to the install form
        scan.onBackPressed();
        assertEquals("开始扫描产品序列号", scanner.bt_commit.getText().toString());
        // After going back to the box stage, the delete icon releases XB0001 so that another box
        // can be scanned.
        scan.findViewById(R.id.rl_delete_boxdetails).performClick();
        decode(scanner, "XB0004");
        // peekNextStartedActivity leaves the intent in the queue, so next() can still read it
        // after the wait.
        waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        InstallDetailsActivity details = next(scan, InstallDetailsActivity.class);
        assertEquals("XB0004", details.getBoxCode());
        waitUntil(() -> screenText(details).contains("安装辅材"));
    }

    @Test
    public void missingSerialsAreFedBackAndTheInstallIsSavedWithStatusZero() throws Exception {
        Activity home = login(BUILDER, PASSWORD);
        clickText(home, "创建施工安装任务");
        InstallTaskActivity1 scan = next(home, InstallTaskActivity1.class);
        BaseScanCodeFragment scanner = fragment(scan, BaseScanCodeFragment.class);
        decode(scanner, "XB0001");
        waitUntil(() -> screenText(scan).contains("主物料序列号（共计2项）"));
        scanner.bt_commit.performClick();
        // Only one of the box's two serials is scanned, so the verify screen shows a shortfall.
        decode(scanner, "SN70010002");
        scanner.bt_commit.performClick();

        InstallTaskVerifyActivity verify = next(scan, InstallTaskVerifyActivity.class);
        assertTrue(screenText(verify).contains("应扫描：2项，实扫描：1项"));
        // With the counts unequal, the start button is hidden and the feedback path is the only
        // way on.
        assertEquals(View.INVISIBLE, verify.findViewById(R.id.bt_startinstall).getVisibility());
        verify.findViewById(R.id.bt_feedback).performClick();
        waitUntil(() -> screenText(verify).contains("序列号：SN70010001未找到。"));
        verify.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> "异常反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject feedback = (JSONObject) backend.store.table("installFeedbacks").get(0);
        assertEquals("XB0001", feedback.getString("boxCode"));
        assertEquals("序列号：SN70010001未找到。", feedback.getString("message"));

        // After the feedback, the details screen opens in error mode, and the install it saves
        // gets status 0.
        InstallDetailsActivity details = next(verify, InstallDetailsActivity.class);
        assertTrue(details.isError());
        fillAndSubmitInstallForm(details);
        waitUntil(() -> "创建安装任务成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject rec = onlyInstall();
        assertEquals(0, rec.getIntValue("status"));
        // Only the serial that was actually scanned is stored.
        assertEquals(Arrays.asList("SN70010002"), rec.getJSONArray("serials"));
        later();
        assertTrue(scan.isFinishing() && verify.isFinishing());

        // an installed box is not offered again
        clickText(home, "创建施工安装任务");
        // Opens a fresh scan screen from the same home activity and feeds it the already installed
        // box.
        BaseScanCodeFragment rescan = fragment(next(home, InstallTaskActivity1.class), BaseScanCodeFragment.class);
        decode(rescan, "XB0001");
        waitUntil(() -> "该箱已安装，请勿重复安装".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- history: the map of installs, its panel and details, its search

    @Test
    public void historyMapShowsTheUsersInstallsAndTheirDetails() throws Exception {
        String token = token(BUILDER);
        // Seeds two installs for this user near the device and a far one at 116.433883, 39.910353.
        // The XB0002 install follows its feedback and has status 0.
        saveForm(token, "XB0001", "116.4045", "39.9155", "1", "备注一", "OLD01,OLD02");
        post(token, "/construction/install/saveInstallErrorFeedback", multipart("boxCode", "XB0002", "message", "序列号：SN80020001未找到。"));
        saveForm(token, "XB0002", "116.4030", "39.9145", "0", "", "");
        saveProducts(token(BUILDER), "XB0003", "9", "116.433883", "39.910353");
        // A nearby install made by another user. The map must leave it out.
        saveProducts(token("13800000010"), "XB0004", "11", "116.4040", "39.9150");

        BuilderFinishTaskActivity finish = history();
        ((TabLayout) finish.findViewById(R.id.tblayout_topbarcontainer)).getTabAt(2).select();
        InstallFinishTaskFragment map = fragment(finish, InstallFinishTaskFragment.class);
        BaiduMap baiduMap = ((MapView) map.getView().findViewById(R.id.bmapView)).getMap();
        // the two installs of this user around the device; not the far one nor another user's
        waitUntil(() -> markers(baiduMap).equals(ids("XB0001", "XB0002")));

        // XB0001's panel lists three rows: the box, its product and its serial. XB0002's install
        // has no rows, so the panel empties.
        baiduMap.performMarkerClick(marker(baiduMap, "XB0001"));
        RecyclerView rows = map.getView().findViewById(R.id.rv_map_postion_details);
        waitUntil(() -> row(rows, "SN70010001") != null);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertNotNull(row(rows, "智能电能表"));
        assertNotNull(row(rows, "XB0001"));
        // a point whose install has no rows empties the panel
        baiduMap.performMarkerClick(marker(baiduMap, "XB0002"));
        waitUntil(() -> map.getView().findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getAdapter().getItemCount());
        // XB0001 is reselected so that the details button below acts on it.
        baiduMap.performMarkerClick(marker(baiduMap, "XB0001"));
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);

        map.getView().findViewById(R.id.bt_opendetails).performClick();
        InstallFinishDetailsActivity details = next(finish, InstallFinishDetailsActivity.class);
        // Waits for the last old serial, OLD02, so that the whole saved form has been displayed.
        waitUntil(() -> screenText(details).contains("OLD02"));
        String text = screenText(details);
        assertTrue(text.contains("XB0001") && text.contains("安装辅材") && text.contains("OLD01") && text.contains("备注一"));
        RecyclerView before = details.findViewById(R.id.ry_install_start);
        RecyclerView after = details.findViewById(R.id.ry_install_end);
        RecyclerView old = details.findViewById(R.id.ry_install_olddevices);
        // The counts match the files saveForm sent: one before-install photo, two install photos
        // and one old-device photo.
        assertEquals(1, before.getAdapter().getItemCount());
        assertEquals(2, after.getAdapter().getItemCount());
        assertEquals(1, old.getAdapter().getItemCount());
        String photo = installOf("XB0001").getJSONArray("installImages").getString(0);
        // The stored photo path is fetched from the backend and must hold exactly the bytes that
        // were uploaded.
        assertArrayEquals(PNG, fetch(photo));
    }

    @Test
    public void receiveAndOpenTabsListTheUsersReceiptsAndChecks() throws Exception {
        // a shipment taken by the driver and received by this builder; an open-box check of a box
        String ship = post(token("13800000002"), "/ship/saveShipTask",
                json("{\"status\":2,\"boxs\":[\"XB0002\"],\"orderCode\":\"DD20240501\",\"plateNum\":\"浙A12345\"}")).getString("data");
        // The driver takes the shipment, and the builder then receives it. This gives the receive
        // tab one row with the shipment's plate number and order code.
        post(token("13800000004"), "/driver/createDriverTask", json("[{\"taskId\":\"" + ship + "\",\"lat\":\"39.9\",\"lng\":\"116.4\"}]"));
        String token = token(BUILDER);
        post(token, "/construction/receive/saveReceiveTask", json("{\"taskId\":\"" + ship + "\",\"boxs\":[\"XB0002\"]}"));
        post(token, "/construction/open/saveOpenBoxResult", multipart("boxCode", "XB0003", "status", "1"));

        BuilderFinishTaskActivity finish = history();
        // The receive tab is the screen's first view. Searching an order code that matches nothing
        // empties it.
        waitUntil(() -> screenText(finish).contains("浙A12345"));
        assertTrue(screenText(finish).contains("DD20240501"));
        finish.tv_searchinput.setInputText("DD20249999");
        finish.findViewById(R.id.iv_search).performClick();
        waitUntil(() -> !screenText(finish).contains("浙A12345"));

        ((TabLayout) finish.findViewById(R.id.tblayout_topbarcontainer)).getTabAt(1).select();
        // Tab 1 lists this user's open-box checks.
        waitUntil(() -> screenText(finish).contains("XB0003"));
        assertTrue(screenText(finish).contains("正常"));
    }

    @Test
    public void mapSearchMovesToAPlaceOrShowsTheInstallsOfACode() throws Exception {
        String token = token(BUILDER);
        saveProducts(token, "XB0001", "7", "116.4045", "39.9155");
        saveProducts(token, "XB0003", "9", "116.433883", "39.910353");
        BuilderFinishTaskActivity finish = history();
        ((TabLayout) finish.findViewById(R.id.tblayout_topbarcontainer)).getTabAt(2).select();
        InstallFinishTaskFragment map = fragment(finish, InstallFinishTaskFragment.class);
        BaiduMap baiduMap = ((MapView) map.getView().findViewById(R.id.bmapView)).getMap();
        // Only XB0001 is near the device. XB0003 lies far off, near the place picked below.
        waitUntil(() -> markers(baiduMap).equals(ids("XB0001")));

        // an address: suggestions (none for an unknown place), the picked one moves the map
        MapLocationSearchActivity search = openSearch(finish);
        EditText input = ((InstallSearchEditView) search.findViewById(R.id.install_searchbox)).getSearchEditTextView();
        RecyclerView places = search.findViewById(R.id.ry_maplocation);
        input.setText("北京站");
        waitUntil(() -> row(places, "北京站") != null);
        input.setText("北京无此地");
        waitUntil(() -> places.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyview).getVisibility());
        input.setText("北京站");
        waitUntil(() -> row(places, "北京站") != null);
        row(places, "北京站").performClick();
        waitUntil(search::isFinishing);
        returnResult(finish, search);
        // Picking the place moves the map, and the markers become the installs around it: only
        // XB0003, at 39.910353.
        waitUntil(() -> markers(baiduMap).equals(ids("XB0003")));

        // a serial shows only its install; an unknown code is told; an empty search shows all
        search = openSearch(finish);
        search.findViewById(R.id.rl_search_select).performClick();
        popupView(R.id.tv_search_code).performClick();
        ((InstallSearchEditView) search.findViewById(R.id.install_searchbox)).setInputText("SN70010002");
        search.findViewById(R.id.tv_search).performClick();
        returnResult(finish, search);
        // A serial finds the install that holds it: SN70010002 belongs to XB0001.
        waitUntil(() -> markers(baiduMap).equals(ids("XB0001")));

        search = openSearch(finish);
        ((InstallSearchEditView) search.findViewById(R.id.install_searchbox)).setInputText("XB9999");
        search.findViewById(R.id.tv_search).performClick();
        returnResult(finish, search);
        waitUntil(() -> "无法查找到对应安装信息，请检查箱号/序列号是否输入正确".equals(ShadowToast.getTextOfLatestToast()));
        // For an unknown code the screen shows a toast and clears every marker.
        assertTrue(markers(baiduMap).isEmpty());

        search = openSearch(finish);
        ((InstallSearchEditView) search.findViewById(R.id.install_searchbox)).setInputText("");
        search.findViewById(R.id.tv_search).performClick();
        returnResult(finish, search);
        // An empty search shows all of this user's installs, whatever area the map is in.
        waitUntil(() -> markers(baiduMap).equals(ids("XB0001", "XB0003")));
    }

    // ---- helpers: screens

    private static void clickText(Activity activity, String text) {
        // Finds the first view in depth-first order whose text equals the given text exactly. It
        // then climbs to the nearest ancestor with a click listener, since labels are often inside
        // clickable rows.
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Home → "rl_task" → the finished-task screen. */
    private static BuilderFinishTaskActivity history() {
        // Signs in again on each call and opens the finished-task screen through the home screen's
        // task entry.
        Activity home = login(BUILDER, PASSWORD);
        home.findViewById(R.id.rl_task).performClick();
        return next(home, BuilderFinishTaskActivity.class);
    }

    private static View withText(View view, String text) {
        // contentEquals compares the whole text, so a view whose text only contains the target
        // does not match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, and the row's root view is returned rather than the
        // matching text view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Waits, with waitUntil's ten-second limit, until the fragment is attached and its view
        // has been created.
        waitUntil(() -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type);
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Lets the screens' delayed steps (closing after a toast) run. */
    private static void later() {
        // Advancing the main looper's clock by one second runs any posted delayed tasks that are
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The camera sees the code: the scan screen takes it after 5 identical hits. */
    private static void decode(BaseScanCodeFragment scanner, String code) {
        // Idles first so that pending main-thread work, such as an earlier reply, has run before
        // the scan is judged.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 5; i++) {
            scanner.mZBarView.decode(code);
        }
    }

    /** Each shot: a tap on the add tile (the last tile), then the camera's result. */
    private static void takePhotos(RecyclerView grid, String... names) throws Exception {
        // DoubleUtils.lastClickTime is a static field. Resetting it to 0 before each tap stops
        // quick taps in a row from being treated as one double click.
        Field lastClick = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        for (String name : names) {
            // Waits until every adapter item has a view, so the last child really is the add tile.
            waitUntil(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
            lastClick.setLong(null, 0);
            // Cleared before the tap, so the non-null check proves this very tap opened the
            // picker.
            PictureSelectionConfig.listener = null;
            grid.getChildAt(grid.getChildCount() - 1).performClick();
            assertNotNull(PictureSelectionConfig.listener);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(file.toPath(), PNG);
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            // Answers the picker with one media item pointing at the file just written.
            PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        }
        waitUntil(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
    }

    /** InstallDetailsActivity: one photo before, two after, an old device's serial, a remark. */
    private static void fillAndSubmitInstallForm(InstallDetailsActivity details) throws Exception {
        // The product rows showing means the box details have loaded before the photos are taken.
        waitUntil(() -> screenText(details).contains("智能电能表"));
        takePhotos(details.findViewById(R.id.ry_install_start), "before.png");
        takePhotos(details.findViewById(R.id.ry_install_end), "after1.png", "after2.png");
        details.findViewById(R.id.iv_openscan).performClick();
        Intent scanIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(ScanCodeActivity.class.getName(), scanIntent.getComponent().getClassName());
        // Delivers the old-device scanner's reply with result code 1001 and the "scanResult"
        // extra, as the details screen reads it.
        shadowOf(details).receiveResult(scanIntent, 1001, new Intent().putExtra("scanResult", "OLD0001"));
        waitUntil(() -> screenText(details).contains("OLD0001"));
        ((MyEditView) details.findViewById(R.id.et_remark)).setInputText("表箱左侧");
        details.findViewById(R.id.bt_commit).performClick();
    }

    /**
     * Set by openSearch and read by returnResult, so each search must be opened through openSearch
     * before its result is returned.
     */
    private Intent searchRequest;

    private MapLocationSearchActivity openSearch(BuilderFinishTaskActivity finish) {
        finish.tv_searchinput.getSearchEditTextView().performClick();
        searchRequest = shadowOf(finish).getNextStartedActivity();
        assertEquals(MapLocationSearchActivity.class.getName(), searchRequest.getComponent().getClassName());
        return Robolectric.buildActivity(MapLocationSearchActivity.class, searchRequest).setup().get();
    }

    private void returnResult(BuilderFinishTaskActivity finish, MapLocationSearchActivity search) {
        // The search screen must already be finishing, meaning it has set its result.
        assertTrue(search.isFinishing());
        shadowOf(finish).receiveResult(searchRequest, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** Box codes of the install markers on the map. */
    private Set<String> markers(BaiduMap map) {
        // A TreeSet makes the comparison with ids() independent of order and duplicates. Markers
        // without extra info are skipped.
        Set<String> boxes = new TreeSet<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getExtraInfo() != null) {
                // Each marker's "id" extra is looked up in the store's installs table and mapped
                // to that install's box code.
                boxes.add(backend.store.find("installs", "id", ((Marker) o).getExtraInfo().getString("id")).getString("boxCode"));
            }
        }
        return boxes;
    }

    private static Set<String> ids(String... boxCodes) {
        return new TreeSet<>(Arrays.asList(boxCodes));
    }

    private Marker marker(BaiduMap map, String boxCode) {
        // Finds the marker whose "id" extra equals the install id of this box, and fails if the
        // map has none.
        String id = installOf(boxCode).getString("id");
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getExtraInfo() != null && id.equals(((Marker) o).getExtraInfo().getString("id"))) {
                return (Marker) o;
            }
        }
        throw new AssertionError("no marker for " + boxCode);
    }

    // ---- helpers: the backend's state and direct requests

    private JSONObject onlyInstall() {
        // Asserts that exactly one install was saved before returning it.
        assertEquals(1, backend.store.table("installs").size());
        return (JSONObject) backend.store.table("installs").get(0);
    }

    private JSONObject installOf(String boxCode) {
        return backend.store.find("installs", "boxCode", boxCode);
    }

    /** The install form's request (status 1 or 0), with one photo of each group. */
    private void saveForm(String token, String boxCode, String lng, String lat, String status, String remarks, String oldSn) {
        // The "@" names become file parts: one before-install photo, two install photos and one
        // old-device photo.
        post(token, "/construction/install/saveInstallTask", multipart("boxCode", boxCode, "lng", lng, "lat", lat,
                "province", "北京市", "city", "北京市", "status", status, "remarks", remarks, "oldSn", oldSn,
                "beforeInstallFiles@", "b.png", "installFiles@", "i1.png", "installFiles@", "i2.png", "oldFiles@", "o.png"));
    }

    /** The chosen-products request. */
    private void saveProducts(String token, String boxCode, String productIds, String lng, String lat) {
        // One "files" image part under the chosen product ids.
        post(token, "/construction/install/saveInstallTask", multipart("productIds", productIds, "boxCode", boxCode,
                "lng", lng, "lat", lat, "province", "北京市", "city", "北京市", "files@", "f.png"));
    }

    /** A multipart body; a name ending in "@" sends a small PNG file under that part name. */
    private static RequestBody multipart(String... pairs) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Names and values alternate in pairs. For example, "installFiles@", "i1.png" becomes a
        // part named installFiles with file name i1.png and the PNG bytes as content.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i].endsWith("@")) {
                body.addFormDataPart(pairs[i].substring(0, pairs[i].length() - 1), pairs[i + 1], RequestBody.create(PNG, MediaType.get("image/png")));
            } else {
                body.addFormDataPart(pairs[i], pairs[i + 1]);
            }
        }
        return body.build();
    }
}
