/*
 * Exercises the repairman's repair screens. It covers creating a repair from an old serial and a
 * spare part, the refusals of the scan and of the form, and the repair history map with its marker
 * details and its search by place and by code. Tests seed installs and repairs through Records,
 * sign in as the repairman and drive the screens through shadows, handing scanner and search
 * results back by hand with receiveResult. Around every test the app's request threads are swapped
 * for a counting pool: countRequests runs before and uncountRequests after. settle relies on that
 * pool to wait until every reply has been handled, so a late reply cannot be mistaken for the
 * answer to a search.
 */
package com.pelnotra.supplieshousekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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
import com.baidu.mapapi.model.LatLng;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.ScanCodeActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.MapLocationSearchActivity;
import com.pelnotra.supplieshousekeeper.activitys.repairman.CreateRepairTaskScanCodeActivity;
import com.pelnotra.supplieshousekeeper.activitys.repairman.RepairFinishDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.repairman.RepairManDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.repairman.RepairManFinishTaskActivity;
import com.pelnotra.supplieshousekeeper.fragment.BaseScanCodeFragment;
import com.pelnotra.supplieshousekeeper.fragment.repairman.RepairFinishTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.repairman.RepairManTaskScanFragment;
import com.pelnotra.supplieshousekeeper.ui.edit.InstallSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.qr.MyZBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RepairTest extends AppTestBase {
    /** Tasks of the app's requests and of its parsing pool not yet run to their end (see settle). */
    private static final AtomicInteger pending = new AtomicInteger();
    /**
     * Holds the app's own pool while the counting pool replaces it; uncountRequests puts it back.
     */
    private static ExecutorService appPool;

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Counting starts in every test's setup because stopCounting undoes it after each test.
        countRequests();
    }

    @After
    public void stopCounting() {
        // Resets every RxJava plugin hook and restores the app's pool, so later tests see the
        // app's own threading again.
        uncountRequests();
    }

    @Test
    public void createRepairTask() {
        // Installs box XB0001 at this point; the repair stored below names XB0001 as its code.
        Records.install("XB0001", 116.4041, 39.9152);
        Activity home = login("13800000010", PASSWORD);
        // This class's tile only finds the view, so it is clicked here before the next screen is
        // taken.
        tile(home, "创建维修任务").performClick();
        CreateRepairTaskScanCodeActivity scan = next(home, CreateRepairTaskScanCodeActivity.class);
        RepairManTaskScanFragment scanner = fragment(scan, RepairManTaskScanFragment.class);
        scan(scanner, "SN70010001");
        // Five decodes make the scanner accept the old serial, and commit passes it on to the
        // details screen.
        scanner.bt_commit.performClick();

        RepairManDetailsActivity details = next(scan, RepairManDetailsActivity.class);
        waitUntil(() -> "智能电能表".equals(text(details, R.id.tv_oldname)));
        details.findViewById(R.id.iv_openscan).performClick();
        ScanCodeActivity camera = next(details, ScanCodeActivity.class);
        ((MyZBarView) camera.findViewById(R.id.zbarview)).decode("BJ10000001");
        // The spare part comes through a real scanner screen, built with one decode on its camera.
        // Its result is handed back to the details screen keyed by the scanner's own intent.
        shadowOf(details).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitUntil(() -> "通信模块备件".equals(text(details, R.id.tv_replacename)));
        // Each photo group needs one shot before commit is accepted.
        photo(details, R.id.ry_repair_start);
        photo(details, R.id.ry_repair_end);
        details.findViewById(R.id.bt_commit).performClick();

        waitUntil(() -> "创建维修任务成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful create closes both the details screen and the scan screen.
        assertTrue(details.isFinishing());
        assertTrue(scan.isFinishing());
        // The record is found by its old serial. It has one photo each in before and after, and
        // none in old.
        JSONObject repair = backend.store.find("repairs", "oldSn", "SN70010001");
        assertEquals("BJ10000001", repair.getString("sn"));
        assertEquals("XB0001", repair.getString("code"));
        assertEquals(1, repair.getJSONArray("before").size());
        assertEquals(1, repair.getJSONArray("after").size());
        assertEquals(0, repair.getJSONArray("old").size());
        assertEquals(39.915119, repair.getDoubleValue("lat"), 1e-6);
    }

    @Test
    public void repairHistoryMapPointOpensItsDetails() {
        Records.install("XB0001", 116.4041, 39.9152);
        Records.repair("SN70010001", "BJ10000001", 116.4039, 39.9151);
        // Opens the history screen on its third tab, where the repair map is.
        RepairManFinishTaskActivity history = repairTab();
        BaiduMap map = map(fragment(history, RepairFinishTaskFragment.class));
        // Waits for one point marker, the seeded repair's. markers skips overlays without point
        // data, and counts markers at the same spot once.
        waitUntil(() -> markers(map).size() == 1);
        // Clicking the marker shows the point's summary on the history screen itself.
        map.performMarkerClick(markers(map).get(0));
        waitUntil(() -> screenText(history).contains("BJ10000001"));
        assertTrue(screenText(history).contains("通信模块备件"));
        assertTrue(screenText(history).contains("XB0001"));

        history.findViewById(R.id.bt_opendetails).performClick();
        RepairFinishDetailsActivity details = next(history, RepairFinishDetailsActivity.class);
        waitUntil(() -> "SN70010001".equals(text(details, R.id.tv_oldsn)));
        assertEquals("智能电能表", text(details, R.id.tv_oldname));
        assertEquals("BJ10000001", text(details, R.id.tv_replacesn));
        assertEquals("通信模块备件", text(details, R.id.tv_replacename));
        // The photo lists hold one before shot, one after shot and no old-device shots, as the
        // seeded repair sent them.
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.ry_repair_start)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.ry_repair_end)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) details.findViewById(R.id.ry_repair_olddevices)).getAdapter().getItemCount());
    }

    @Test
    public void repairMapSearchesByAddressAndByCode() {
        Records.install("XB0001", 116.4041, 39.9152);
        Records.repair("SN70010001", "BJ10000001", 116.4039, 39.9151);
        RepairManFinishTaskActivity history = repairTab();
        BaiduMap map = map(fragment(history, RepairFinishTaskFragment.class));
        waitUntil(() -> markers(map).size() == 1);
        // Waits for every pending request and its reply before searching, so the map's own loading
        // reply cannot land after the search and redraw markers there.
        settle();

        // a place with no repairs: the map moves there and says so
        history.tv_searchinput.getSearchEditTextView().performClick();
        // next takes the place search screen that the search box started.
        MapLocationSearchActivity search = next(history, MapLocationSearchActivity.class);
        input(search).setText("北京西站");
        RecyclerView places = search.findViewById(R.id.ry_maplocation);
        // Waits until the place search returns one suggestion. Tapping it finishes the search
        // screen with its result.
        waitUntil(() -> places.getAdapter().getItemCount() == 1);
        places.getLayoutManager().findViewByPosition(0).performClick();
        waitUntil(search::isFinishing);
        // The result is handed back to the history screen by hand. The screen recentres the map
        // and, finding no repairs there, shows a toast and no markers.
        shadowOf(history).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitUntil(() -> "当前位置暂无数据，请检查当前输入的位置信息是否正确。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(39.901043, map.getMapStatus().target.latitude, 1e-6);
        assertTrue(markers(map).isEmpty());

        // the old serial's code: only its repair, and the map goes to it
        history.tv_searchinput.getSearchEditTextView().performClick();
        MapLocationSearchActivity byCode = next(history, MapLocationSearchActivity.class);
        byCode.findViewById(R.id.rl_search_select).performClick();
        // The mode selector opens a popup window, and its code entry switches the search from
        // places to codes.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_search_code).performClick();
        input(byCode).setText("SN70010001");
        byCode.findViewById(R.id.tv_search).performClick();
        // The search by code finishes with the serial as its result. The history screen then shows
        // only that repair's marker and centres on the latitude given to Records.repair (39.9151).
        shadowOf(history).receiveResult(byCode.getIntent(), shadowOf(byCode).getResultCode(), shadowOf(byCode).getResultIntent());
        waitUntil(() -> markers(map).size() == 1);
        assertEquals(39.9151, map.getMapStatus().target.latitude, 1e-6);
    }

    @Test
    public void theScanKeepsOneSerialAtATime() {
        login("13800000010", PASSWORD);
        // Built directly rather than through the home tile, after login has signed the user in.
        CreateRepairTaskScanCodeActivity scan = Robolectric.buildActivity(CreateRepairTaskScanCodeActivity.class).setup().get();
        RepairManTaskScanFragment scanner = fragment(scan, RepairManTaskScanFragment.class);
        scanner.bt_commit.performClick();
        // Commit with no serial only shows a toast.
        assertEquals("请扫描维修物资SN码", ShadowToast.getTextOfLatestToast());
        scan(scanner, "SN70010001");
        scan(scanner, "SN70010002");
        // A second serial is refused while one is listed, and the list keeps a single row.
        assertEquals("一次只能扫描一个SN号进行维修", ShadowToast.getTextOfLatestToast());
        RecyclerView list = scan.findViewById(R.id.ry_install_scan_sn);
        assertEquals(1, list.getAdapter().getItemCount());
        // Idling lays out the row so that its delete icon can be found by position.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_delete).performClick();
        scan(scanner, "SN70010002");
        scanner.bt_commit.performClick();
        // After the delete, the new serial is taken. Commit starts the details screen with the
        // serial as its "sn" extra, which is read from the started intent without building that
        // screen.
        assertEquals("SN70010002", shadowOf(scan).getNextStartedActivity().getStringExtra("sn"));
    }

    @Test
    public void anOldSerialNotInServiceClosesTheForm() {
        Records.install("XB0001", 116.4041, 39.9152);
        login("13800000010", PASSWORD);
        // unknown; in a box that is not installed; already replaced by a repair
        Records.repair("SN70010002", "BJ10000002", 116.4039, 39.9151);
        // The seeded repair put BJ10000002 in place of SN70010002, so that old serial is no longer
        // in service. Passing the serial as assertEquals' message makes a failure name its case.
        String[][] cases = {
                {"XX404", "未找到该SN号的物资信息"},
                {"SN80020001", "该SN号没有在用的安装记录，无法维修"},
                {"SN70010002", "该SN号没有在用的安装记录，无法维修"}};
        for (String[] c : cases) {
            RepairManDetailsActivity details = details(c[0]);
            waitUntil(details::isFinishing);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // the spare put in is in service now and can be repaired in turn
        RepairManDetailsActivity details = details("BJ10000002");
        // The spare that the seeded repair put in is accepted as an old serial: its name is shown
        // and the form stays open.
        waitUntil(() -> "通信模块备件".equals(text(details, R.id.tv_oldname)));
        assertFalse(details.isFinishing());
    }

    @Test
    public void theFormNeedsAFreeSparePartAndBothPhotoGroups() {
        Records.install("XB0001", 116.4041, 39.9152);
        Records.repair("SN70010002", "BJ10000002", 116.4039, 39.9151);
        login("13800000010", PASSWORD);
        RepairManDetailsActivity details = details("SN70010001");
        waitUntil(() -> "智能电能表".equals(text(details, R.id.tv_oldname)));
        View commit = details.findViewById(R.id.bt_commit);
        commit.performClick();
        // Commit without a spare only shows a toast.
        assertEquals("请添加备件SN码", ShadowToast.getTextOfLatestToast());

        // a device serial, then a spare part already used, are refused and the spare section hides
        for (String[] c : new String[][]{{"SN70010002", "该SN号不是备件"}, {"BJ10000002", "该备件已使用"}}) {
            spare(details, c[0]);
            waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            // Each refused spare shows its toast and makes the spare serial view INVISIBLE.
            assertEquals(View.INVISIBLE, details.findViewById(R.id.tv_replacesn).getVisibility());
        }
        spare(details, "BJ10000001");
        waitUntil(() -> "通信模块备件".equals(text(details, R.id.tv_replacename)));
        commit.performClick();
        // With a spare set, the photo checks follow in order: before-repair photos first, then
        // after-repair.
        assertEquals("创建维修任务失败，请上传维修前照片。", ShadowToast.getTextOfLatestToast());
        photo(details, R.id.ry_repair_start);
        commit.performClick();
        assertEquals("创建维修任务失败，请上传维修后照片。", ShadowToast.getTextOfLatestToast());
        // Only the seeded repair is stored, so none of the refused commits saved a record.
        assertEquals(1, backend.store.rows("repairs").size());
    }

    private RepairManFinishTaskActivity repairTab() {
        Activity home = login("13800000010", PASSWORD);
        home.findViewById(R.id.rl_task).performClick();
        RepairManFinishTaskActivity history = next(home, RepairManFinishTaskActivity.class);
        // Tab index 2 is the third tab, the repair map.
        history.tblayout_topbarcontainer.getTabAt(2).select();
        return history;
    }

    private static RepairManDetailsActivity details(String sn) {
        // Builds the details screen with the serial as its "sn" extra, the way the scan screen's
        // commit sends it, so the scan step is skipped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairManDetailsActivity.class).putExtra("sn", sn);
        return Robolectric.buildActivity(RepairManDetailsActivity.class, intent).setup().get();
    }

    /** The spare part's serial through the scan icon (the scanner's result). */
    private static void spare(RepairManDetailsActivity details, String sn) {
        details.findViewById(R.id.iv_openscan).performClick();
        Intent request = shadowOf(details).getNextStartedActivity();
        // Takes and dequeues the started scanner intent without building a scanner. It hands back
        // result code 1001 with the serial under "scanResult" directly.
        shadowOf(details).receiveResult(request, 1001, new Intent().putExtra("scanResult", sn));
    }

    /** The home tile with this name. */
    static View tile(Activity home, String name) {
        ViewGroup tiles = home.findViewById(R.id.ll_taskcontainer);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView title = tiles.getChildAt(i).findViewById(R.id.tv_taskname);
            // Unlike ReceiveAndCheckTest.tile, the name must equal the tile's title (tv_taskname)
            // exactly. Tiles without a title are skipped, and the tile is returned without a
            // click.
            if (title != null && name.contentEquals(title.getText())) {
                return tiles.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Idles first so that fragment transactions posted during setup have run. Only the
        // activity's top-level fragments are searched, and the first one of the type is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The scanner accepts a code seen 5 times in a row. */
    static void scan(BaseScanCodeFragment scanner, String code) {
        for (int i = 0; i < 5; i++) {
            // No looper idle follows, unlike the camera scan in ReceiveAndCheckTest; callers tap
            // or wait themselves.
            scanner.mZBarView.decode(code);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static EditText input(MapLocationSearchActivity search) {
        return ((InstallSearchEditView) search.findViewById(R.id.install_searchbox)).getSearchEditTextView();
    }

    /**
     * The map of a fragment, once laid out.
     */
    static BaiduMap map(Fragment fragment) {
        // One second of main-looper time lets the fragment lay out its map view before the
        // BaiduMap is taken from it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((MapView) fragment.getView().findViewById(R.id.bmapView)).getMap();
    }

    /** The point markers (those carrying the point's data), one per spot, in drawing order. */
    static List<Marker> markers(BaiduMap map) {
        Map<String, Marker> spots = new LinkedHashMap<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && o.getExtraInfo() != null) {
                LatLng at = ((Marker) o).getPosition();
                // Keys each marker by "latitude,longitude" and keeps the first one at each spot,
                // so two markers drawn at one point count once. Overlays that are not markers or
                // carry no extra info are left out, and LinkedHashMap keeps the drawing order.
                spots.putIfAbsent(at.latitude + "," + at.longitude, (Marker) o);
            }
        }
        return new ArrayList<>(spots.values());
    }

    /**
     * From now on the app's requests (RxJava's io) and its parsing pool run on one pool that counts
     * the tasks not yet ended; a task's reply is posted to the main looper before it ends.
     */
    static void countRequests() {
        // Zero core threads, no upper bound and a SynchronousQueue mean every task is handed to a
        // thread at once, with idle threads living 60 s. No task waits in a queue and none is
        // rejected.
        ExecutorService counted = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            public void execute(Runnable task) {
                // The count goes up before the task is handed over, so a task never runs
                // uncounted.
                pending.incrementAndGet();
                super.execute(task);
            }

            @Override
            protected void afterExecute(Runnable task, Throwable thrown) {
                // afterExecute runs once the task's run has ended, including when it threw, so the
                // count drops once per task.
                pending.decrementAndGet();
            }
        };
        appPool = BaseActivity.threadPool;
        BaseActivity.threadPool = counted;
        // The app's static pool is swapped and RxJava's io scheduler is redirected to that same
        // pool, so both kinds of work share one counter.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(counted));
    }

    static void uncountRequests() {
        RxJavaPlugins.reset();
        BaseActivity.threadPool.shutdown();
        // The counting pool is shut down, letting running tasks end, before the saved pool is put
        // back.
        BaseActivity.threadPool = appPool;
    }

    /**
     * Runs the main looper until every request sent so far is answered and its reply handled, as
     * a user waits for the map to load: a reply that comes late would otherwise be taken for the
     * answer to what the test does next (e.g. a map reload's for the place searched).
     */
    static void settle() {
        // Both conditions must hold in the same poll. A task still running keeps pending above
        // zero, and a reply already posted but not yet run keeps the looper from being idle.
        waitUntil(() -> pending.get() == 0 && shadowOf(android.os.Looper.getMainLooper()).isIdle());
    }

    /** Waits as waitUntil does, letting frames (layout) and delayed tasks run meanwhile. */
    static void await(BooleanSupplier condition) {
        waitUntil(() -> {
            // Advances 20 ms of clock per poll, finer than the 100 ms of
            // ReceiveAndCheckTest.await.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Taps the add tile of a photo grid and returns a small real file as the camera's shot. */
    static void photo(Activity activity, int gridId) {
        RecyclerView grid = activity.findViewById(gridId);
        // Idles so the grid is laid out; the add tile is the adapter's last item.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Resets the picture library's static last-click time so this tap is not taken for a quick
        // repeat of an earlier one.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        grid.getLayoutManager().findViewByPosition(grid.getAdapter().getItemCount() - 1).performClick();
        try {
            // A few bytes written to a temp file in the activity's cache dir give the shot a real
            // path.
            File file = File.createTempFile("shot", ".jpg", activity.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            LocalMedia shot = new LocalMedia();
            shot.setPath(file.getPath());
            // Delivers the shot through the picture library's static result listener, as a mutable
            // one-element list, the way a camera result arrives.
            PictureSelectionConfig.listener.onResult(new ArrayList<>(Collections.singletonList(shot)));
        } catch (IOException e) {
            // A file error fails the test.
            throw new AssertionError(e);
        }
    }
}
