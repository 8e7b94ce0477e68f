package com.pelnotra.supplieshousekeeper;

import static com.pelnotra.supplieshousekeeper.RepairTest.fragment;
import static com.pelnotra.supplieshousekeeper.RepairTest.scan;
import static com.pelnotra.supplieshousekeeper.RepairTest.text;
import static com.pelnotra.supplieshousekeeper.RepairTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.pelnotra.supplieshousekeeper.activitys.ScanCodeActivity;
import com.pelnotra.supplieshousekeeper.activitys.transfer.TransferFinishTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.transfer.TransferLocationActivity;
import com.pelnotra.supplieshousekeeper.activitys.transfer.TransferTaskScanCodeActivity;
import com.pelnotra.supplieshousekeeper.fragment.transfer.TransferFinishFragment;
import com.pelnotra.supplieshousekeeper.fragment.transfer.TransferTaskScanSnFragment;
import com.pelnotra.supplieshousekeeper.ui.qr.MyZBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TransferTest extends AppTestBase {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    @Config(qualifiers = "h800dp")
    public void transferAssets() {
        Records.install("XB0001", 116.4041, 39.9152);
        Records.install("XB0003", 116.4052, 39.9161);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity home = login("13800000008", PASSWORD);
        tile(home, "创建转资任务").performClick();
        TransferTaskScanCodeActivity scan = next(home, TransferTaskScanCodeActivity.class);
        TransferTaskScanSnFragment scanner = fragment(scan, TransferTaskScanSnFragment.class);
        scan(scanner, "SN70010001");
        scan(scanner, "SN70010002");
        scan(scanner, "SN90030001");
        scan(scanner, "SN70010001");
        assertEquals("请勿重复扫描SN号", ShadowToast.getTextOfLatestToast());
        assertEquals("已扫描3个", text(scan, R.id.tv_scantext));
        RecyclerView list = scan.findViewById(R.id.ry_transfer_scan_sn);
        shadowOf(Looper.getMainLooper()).idle();
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_delete).performClick();
        assertEquals("已扫描2个", text(scan, R.id.tv_scantext));
        ((EditText) scan.findViewById(R.id.et_remark)).setText("年度转资");
        scanner.bt_commit.performClick();

        waitUntil(() -> "转资成功，共2个SN号".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(scan.isFinishing());
        JSONObject t = backend.store.find("transfers", "sn", "SN90030001");
        assertEquals("采集终端", t.getString("materialName"));
        assertEquals("XB0003", t.getString("boxCode"));
        assertEquals(backend.store.find("installs", "boxCode", "XB0003").getString("id"), t.getString("installId"));
        assertEquals("年度转资", t.getString("remark"));
        assertEquals(39.915119, t.getDoubleValue("lat"), 1e-6);
        assertEquals(2, backend.store.rows("transfers").size());
        assertEquals(null, backend.store.find("transfers", "sn", "SN70010001"));
    }

    @Test
    public void transferHistorySearchesAndShowsTheSpot() {
        Records.install("XB0001", 116.4041, 39.9152);
        Records.install("XB0003", 116.4052, 39.9161);
        Records.transfer(116.41, 39.92, "SN70010001", "SN90030001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity home = login("13800000008", PASSWORD);
        home.findViewById(R.id.rl_task).performClick();
        TransferFinishTaskActivity history = next(home, TransferFinishTaskActivity.class);
        RecyclerView rows = history.findViewById(R.id.ry_qa_report);
        waitUntil(() -> rows(rows) == 2);
        String screen = screenText(history);
        assertTrue(screen.contains("智能电能表") && screen.contains("SN70010001") && screen.contains("采集终端"));

        // typed text
        history.tv_searchinput.setInputText("采集");
        history.tv_searchinput.findViewById(R.id.iv_search).performClick();
        waitUntil(() -> rows(rows) == 1);
        assertTrue(screenText(history).contains("SN90030001"));

        // a scanned code
        history.findViewById(R.id.my_iv_camera).performClick();
        ScanCodeActivity camera = next(history, ScanCodeActivity.class);
        ((MyZBarView) camera.findViewById(R.id.zbarview)).decode("SN70010001");
        shadowOf(history).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitUntil(() -> screenText(history).contains("智能电能表"));
        assertEquals(1, rows(rows));

        shadowOf(Looper.getMainLooper()).idle();
        rows.getLayoutManager().findViewByPosition(0).performClick();
        TransferLocationActivity spot = next(history, TransferLocationActivity.class);
        BaiduMap map = ((MapView) spot.findViewById(R.id.bmapView)).getMap();
        assertEquals(39.92, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(116.41, map.getMapStatus().target.longitude, 1e-9);
        assertEquals(2, map.getOverlays().size());
    }

    /** The list's rows (without the load-more footer). */
    private static int rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    @Test
    public void theListWaitsForCameraAndLocation() {
        login("13800000008", PASSWORD);
        TransferFinishTaskActivity history = Robolectric.buildActivity(TransferFinishTaskActivity.class).setup().get();
        assertTrue(history.getSupportFragmentManager().getFragments().isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(history).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        history.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0});
        fragment(history, TransferFinishFragment.class);
    }

    @Test
    public void theListEndsAfterTheOnlyPage() {
        Records.install("XB0001", 116.4041, 39.9152);
        Records.transfer(116.41, 39.92, "SN70010001", "SN70010002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        login("13800000008", PASSWORD);
        TransferFinishTaskActivity history = Robolectric.buildActivity(TransferFinishTaskActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.ry_qa_report);
        waitUntil(() -> rows(rows) == 2);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());
    }

    @Test
    public void theServerRefusesSerialsNotInServiceOrTransferredAlready() {
        Records.install("XB0001", 116.4041, 39.9152);
        Records.transfer(116.41, 39.92, "SN70010001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        login("13800000008", PASSWORD);
        String[][] cases = {
                {"SN80020001", "SN号SN80020001没有在用的安装记录，无法转资"},
                {"SN70010001", "SN号SN70010001已转资，请勿重复转资"}};
        for (String[] c : cases) {
            TransferTaskScanCodeActivity scan = Robolectric.buildActivity(TransferTaskScanCodeActivity.class).setup().get();
            TransferTaskScanSnFragment scanner = fragment(scan, TransferTaskScanSnFragment.class);
            scan(scanner, "SN70010002");
            scan(scanner, c[0]);
            scanner.bt_commit.performClick();
            waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertFalse(scan.isFinishing());
        }
        // all or nothing: SN70010002 went with neither
        assertEquals(1, backend.store.rows("transfers").size());
    }
}
