/*
 * Drives the driver role end to end. Ship tasks are created through the sender or warehouse API,
 * the driver scans their ids on the scan page and takes them over, and then the task lists, the QR
 * page and the stored rows are checked. Inherited helpers such as login, tile, next, shown, scan,
 * call, savedShipTask and driverTakes do the UI steps and the API calls. The private helpers here
 * only open the two driver pages, grant location and let the warehouse receive boxes. The last
 * test checks the refusals: a commit with nothing scanned, a duplicate scan, an unknown id, and a
 * task another driver has already taken.
 */
package com.pelnotra.supplieshousekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.pelnotra.supplieshousekeeper.activitys.driver.DriverQRCodeActivity;
import com.pelnotra.supplieshousekeeper.activitys.driver.DriverScanActivity;
import com.pelnotra.supplieshousekeeper.activitys.driver.DriverTaskActivity;
import com.pelnotra.supplieshousekeeper.fragment.driver.DriverCurrentTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.driver.DriverFinishTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.driver.DriverScanCodeFrament;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DriverTest extends SendDriverTestBase {

    private DriverScanActivity scanPage() {
        // Camera permission is granted before the page opens, because this page scans codes.
        grantCamera();
        Activity home = login(DRIVER, PASSWORD);
        // The page is reached from the driver home through the tile labelled 创建运输任务.
        tile(home, "创建运输任务").performClick();
        return next(home, DriverScanActivity.class);
    }

    /** Home → "任务" → the transport task lists (they open on "已完成任务"). */
    private DriverTaskActivity taskLists() {
        Activity home = login(DRIVER, PASSWORD);
        // rl_task on the driver home opens DriverTaskActivity.
        home.findViewById(R.id.rl_task).performClick();
        return next(home, DriverTaskActivity.class);
    }

    private static void grantLocation() {
        // Both location permissions are granted because a take-over stores the driver's position.
        // The first test shows the stored task has a non-empty lat after committing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The warehouse receives every box of the driver task (ReceiveCheckApi). */
    private void warehouseReceives(String taskId, String... boxes) {
        // Builds the receive body from the task id and the box codes, posts it as the warehouse
        // user and requires resultCode 1. A failed receive therefore stops the test here instead
        // of in a later list check.
        JSONObject body = new JSONObject();
        body.put("taskId", taskId);
        body.put("boxs", boxes);
        assertEquals(1, call(WAREHOUSE, "/warehouse/receive/saveReceiveTask", body.toJSONString()).getIntValue("resultCode"));
    }

    @Test
    public void takeOverShipmentsScannedFromTheSendersQr() {
        // The two ship tasks have different creators: the sender's has an order number and a
        // plate, and the warehouse's has an empty plate. Both are scanned into one transport.
        String first = savedShipTask(SENDER, "/ship/saveShipTask", "DD20240501", "浙B00001", "XB0001", "XB0002");
        String second = savedShipTask(WAREHOUSE, "/warehouse/ship/warehouseSaveShipTask", "SL001", "", "XB0003");
        DriverScanActivity a = scanPage();
        DriverScanCodeFrament scan = shown(a, DriverScanCodeFrament.class);
        scan(scan, first);
        waitForText(a, "订单：DD20240501");
        // The first task was saved with two boxes, so its row reports 共2箱货物.
        assertTrue(screenText(a).contains("共2箱货物"));
        scan(scan, second);
        waitForText(a, "订单：SL001");
        // a row expands to its boxes
        row(scan.getView(), R.id.ry_code, "订单：SL001", 0).performClick();
        waitForText(a, "XB0003");

        grantLocation();
        // The take-over is committed only after location is granted, since the commit records the
        // position.
        scan.bt_commit.performClick();
        // The scan page finishes only once the commit has been handled, so the test waits for
        // isFinishing before looking for the next activity.
        waitTicking(a::isFinishing);
        DriverTaskActivity lists = next(a, DriverTaskActivity.class);
        TabLayout tabs = lists.findViewById(R.id.tblayout_topbarcontainer);
        // After a take-over, the lists open on the 正在进行任务 tab rather than on the finished tab.
        assertEquals("正在进行任务", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        shown(lists, DriverCurrentTaskFragment.class);
        waitForText(lists, "订单:DD20240501");
        assertTrue(screenText(lists).contains("订单:SL001"));

        // The stored driver task must have status 1, driverId "5" and a latitude. Both ship tasks
        // must have moved to status 3.
        JSONObject task = backend.store.find("driverTasks", "taskId", first);
        assertEquals(1, task.getIntValue("status"));
        assertEquals("5", task.getString("driverId"));
        assertTrue(task.getString("lat").length() > 0);
        assertEquals(3, backend.store.find("shipTasks", "taskId", first).getIntValue("status"));
        assertEquals(3, backend.store.find("shipTasks", "taskId", second).getIntValue("status"));
        // the ship tasks leave the senders' current lists
        assertEquals(0, call(SENDER, "/ship/getCurrentShipTask", null).getJSONArray("data").size());
    }

    @Test
    public void ongoingTaskShowsItsQrForTheReceiver() {
        // The QR page later sums these boxes as 1托,3箱, with XB0001 counted alongside the prepared
        // boxes.
        preparePallet("XB0003", "XB0004");
        String id = savedShipTask(SENDER, "/ship/saveShipTask", "DD20240501", "浙B00001", "XB0001", "XB0003", "XB0004");
        driverTakes(id);
        DriverTaskActivity lists = taskLists();
        TabLayout tabs = lists.findViewById(R.id.tblayout_topbarcontainer);
        // Tab 1 holds DriverCurrentTaskFragment, which lists the task taken above.
        tabs.getTabAt(1).select();
        View list = shown(lists, DriverCurrentTaskFragment.class).getView();
        row(list, R.id.rv_finishtask, "订单:DD20240501", 0).performClick();
        DriverQRCodeActivity qr = next(lists, DriverQRCodeActivity.class);
        // The QR page receives the task id as the transportTaskId extra.
        assertEquals(id, qr.getIntent().getStringExtra("transportTaskId"));
        waitForText(qr, "XB0001");
        String text = screenText(qr);
        // The assertion message is the whole screen text, so a failure shows what was actually
        // displayed.
        assertTrue(text, text.contains("订单号：DD20240501") && text.contains("发货公司：华东电气设备有限公司")
                && text.contains("运输车辆：浙B00001") && text.contains("共计:1托,3箱"));
    }

    @Test
    public void finishedOnceReceivedWithItsTimesAndFoundByAScannedCode() {
        String first = savedShipTask(SENDER, "/ship/saveShipTask", "DD20240501", "浙B00001", "XB0001");
        String second = savedShipTask(SENDER, "/ship/saveShipTask", "DD20240502", "浙B00002", "XB0002");
        String ongoing = savedShipTask(SENDER, "/ship/saveShipTask", "DD20240503", "浙B00003", "XB0003");
        // All three tasks are taken, but only the first two are received below. The third stays
        // ongoing and must not appear in the finished list.
        driverTakes(first, second, ongoing);
        warehouseReceives(first, "XB0001");
        warehouseReceives(second, "XB0002");

        grantCamera();
        DriverTaskActivity lists = taskLists();
        // Camera permission is granted before the lists open, so the camera search further down
        // can run.
        shown(lists, DriverFinishTaskFragment.class);
        waitForText(lists, "订单:DD20240501");
        JSONObject task = backend.store.find("driverTasks", "taskId", first);
        String text = screenText(lists);
        assertTrue(text, text.contains("订单:DD20240502") && !text.contains("DD20240503"));
        // A finished row shows its dates as the task's createTime, a dash, then its
        // receiveCreateTime.
        assertTrue(text, text.contains("日期:" + task.getString("createTime") + "-" + task.getString("receiveCreateTime")));

        // Searching by a scanned box code narrows the list to the task holding that box.
        // DD20240501 disappears and DD20240502 stays.
        cameraSearch(lists, R.id.iv_camera, "XB0002");
        waitTicking(() -> !screenText(lists).contains("DD20240501"));
        assertTrue(screenText(lists).contains("订单:DD20240502"));
    }

    // ---- rules ----

    @Test
    public void scanRulesDuplicateRefusedDeletedRowScansAgainUnknownRefused() {
        String id = savedShipTask(SENDER, "/ship/saveShipTask", "DD20240501", "浙B00001", "XB0001");
        DriverScanActivity a = scanPage();
        DriverScanCodeFrament scan = shown(a, DriverScanCodeFrament.class);
        grantLocation();
        // A commit with nothing scanned shows a toast at once, without any request.
        scan.bt_commit.performClick();
        assertEquals("请至少扫描一个发货任务", ShadowToast.getTextOfLatestToast());

        scan(scan, id);
        waitForText(a, "订单：DD20240501");
        // A second scan of the same task id is refused with a toast, and no second row is added.
        scan(scan, id);
        waitForToast("当前发货任务已在列表中显示，无需重复获取。");

        // The row's delete control removes it from the list, after which the same id can be
        // scanned again.
        row(scan.getView(), R.id.ry_code, "订单：DD20240501", R.id.rl_delete_orderdetails).performClick();
        waitTicking(() -> !screenText(a).contains("DD20240501"));
        scan(scan, id);
        waitForText(a, "订单：DD20240501");

        // An id the backend does not know makes the lookup fail.
        scan(scan, "9999");
        waitForToast("获取运输任务列表失败");
        // a task another driver has taken is refused when taking over
        driverTakes(id);
        // Another driver took the task after it was scanned, so the refusal only appears on
        // commit. The driverTasks count staying at 1 shows that the refused commit stored nothing.
        scan.bt_commit.performClick();
        waitForToast("获取运输任务失败,请重新获取");
        assertEquals(1, backend.store.rows("driverTasks").size());
    }
}
