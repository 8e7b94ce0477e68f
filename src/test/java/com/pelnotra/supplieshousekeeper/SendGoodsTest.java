/*
 * Drives the shipping screens as the send role and as the warehouse role, then checks both the
 * screen and the "shipTasks" rows held in the backend's store. Most flows go from the current task
 * list through the scan page and the order and plate form to the QR page, using the helpers
 * defined here. Pallets, saved tasks and driver takeovers that the screens depend on are made
 * first by calling the other roles' endpoints directly. Every step that opens a page waits for its
 * fragment or text, because the pages load their data asynchronously.
 */
package com.pelnotra.supplieshousekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.pelnotra.supplieshousekeeper.activitys.entityadmin.EntityAdminFinishTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.send.SendGoodsCurrentTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.send.SendGoodsFinishTaskAcitivity;
import com.pelnotra.supplieshousekeeper.fragment.send.SendGoodsCurrentTaskFrgment;
import com.pelnotra.supplieshousekeeper.fragment.send.SendGoodsQRCodeFrament;
import com.pelnotra.supplieshousekeeper.fragment.send.SendGoodsScanCodeFrament;
import com.pelnotra.supplieshousekeeper.fragment.send.SendGoodsTemporaryStorageTaskFragment;
import com.pelnotra.supplieshousekeeper.ui.edit.FinishTaskSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.MyEditView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SendGoodsTest extends SendDriverTestBase {

    /**
     * Camera permission is granted before login, so the scan pages opened later find it already
     * held. The method returns only once the current task list fragment is visible.
     */
    private SendGoodsCurrentTaskActivity sendTasks(String phone) {
        grantCamera();
        Activity home = login(phone, PASSWORD);
        tile(home, "创建发货任务").performClick();
        SendGoodsCurrentTaskActivity a = next(home, SendGoodsCurrentTaskActivity.class);
        shown(a, SendGoodsCurrentTaskFrgment.class);
        return a;
    }

    /** "新增任务" → the scan page. */
    private SendGoodsScanCodeFrament newTask(SendGoodsCurrentTaskActivity a) {
        // In list mode this button reads "新增任务".
        a.tv_operate.performClick();
        return shown(a, SendGoodsScanCodeFrament.class);
    }

    /** "保存" on the scan page → the order/plate form, once its box count shows. */
    private SendGoodsTemporaryStorageTaskFragment toForm(SendGoodsCurrentTaskActivity a, SendGoodsScanCodeFrament scan, int boxes) {
        // Waiting for the fragment alone is not enough, because the box count loads later; with
        // boxes = 3, for example, the wait is for "共3箱货物".
        scan.bt_commit.performClick();
        SendGoodsTemporaryStorageTaskFragment form = shown(a, SendGoodsTemporaryStorageTaskFragment.class);
        waitForText(a, "共" + boxes + "箱货物");
        return form;
    }

    /**
     * Works only once the fragment's view has been created.
     */
    private static MyEditView field(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /**
     * Asserts that exactly one ship task exists. The store is read again on each call, so later
     * calls see later changes.
     */
    private JSONObject onlyShipTask() {
        assertEquals(1, backend.store.rows("shipTasks").size());
        return backend.store.rows("shipTasks").get(0);
    }

    /**
     * The box list is compared as a set, so its order does not matter.
     */
    private static HashSet<Object> set(List<?> list) {
        return new HashSet<>(list);
    }

    // ---- jobs ----

    @Test
    public void createAShipTaskFromBoxesAndAPreparedPallet() {
        String pallet = preparePallet("XB0003", "XB0004");
        SendGoodsCurrentTaskActivity a = sendTasks(SENDER);
        SendGoodsScanCodeFrament scan = newTask(a);
        // One loose box plus a pallet of two gives three scan entries.
        scan(scan, "XB0001");
        scan(scan, pallet);
        waitUntil(() -> scan.getScanList().size() == 3);
        SendGoodsTemporaryStorageTaskFragment form = toForm(a, scan, 3);
        field(form, R.id.ed_digndan).setInputText("DD20240501");
        field(form, R.id.ed_carcode).setInputText("浙B00001");
        form.getView().findViewById(R.id.bt_commit).performClick();

        shown(a, SendGoodsQRCodeFrament.class);
        // The pallet's two boxes count toward the total of three boxes.
        waitForText(a, "共计：1托盘3箱货物");
        String text = screenText(a);
        assertTrue(text, text.contains("订单号：DD20240501") && text.contains("运输车辆：浙B00001") && text.contains("XB0004"));
        JSONObject task = onlyShipTask();
        assertEquals(2, task.getIntValue("status"));
        assertEquals("2", task.getString("role"));
        // The pallet's boxes are stored in the flat box list, and its code is also stored
        // separately under pallets.
        assertEquals(set(Arrays.asList("XB0001", "XB0003", "XB0004")), set(task.getJSONArray("boxes")));
        assertEquals(Arrays.asList(pallet), task.getJSONArray("pallets"));
        // the QR shows the task id
        assertEquals(task.getString("taskId"), a.getSendTaskId());
    }

    @Test
    public void parkATaskResumeItAndEditTheSavedTask() {
        SendGoodsCurrentTaskActivity a = sendTasks(SENDER);
        SendGoodsScanCodeFrament scan = newTask(a);
        scan(scan, "XB0001");
        // Two boxes are scanned, then the task is parked with only a plate; parking stores it with
        // status 1.
        scan(scan, "XB0002");
        SendGoodsTemporaryStorageTaskFragment form = toForm(a, scan, 2);
        field(form, R.id.ed_carcode).setInputText("浙B00001");
        form.getView().findViewById(R.id.bt_zancun).performClick();
        SendGoodsCurrentTaskFrgment list = shown(a, SendGoodsCurrentTaskFrgment.class);
        String id = onlyShipTask().getString("taskId");
        assertEquals(1, onlyShipTask().getIntValue("status"));

        // resume the parked task: its boxes come back, one more is added, then it is saved
        row(list.getView(), R.id.ry_sendgoodscurrenttask_list, "已扫描待分配", 0).performClick();
        SendGoodsScanCodeFrament resumed = shown(a, SendGoodsScanCodeFrament.class);
        // Resuming restores the two boxes scanned before parking.
        waitUntil(() -> resumed.getScanList().size() == 2);
        scan(resumed, "XB0003");
        SendGoodsTemporaryStorageTaskFragment resumedForm = toForm(a, resumed, 3);
        // The plate typed before parking comes back prefilled.
        waitUntil(() -> "浙B00001".equals(field(resumedForm, R.id.ed_carcode).getInputText()));
        field(resumedForm, R.id.ed_digndan).setInputText("DD20240502");
        resumedForm.getView().findViewById(R.id.bt_commit).performClick();
        shown(a, SendGoodsQRCodeFrament.class);
        waitForText(a, "共计：0托盘3箱货物");
        // Because the id is the same, resuming updated the parked task and did not create a new
        // one.
        assertEquals(id, onlyShipTask().getString("taskId"));
        assertEquals(2, onlyShipTask().getIntValue("status"));

        // edit the saved task: order and plate come prefilled, the change is saved under its id
        a.iv_edit.performClick();
        // The edit icon on the QR page reopens the scan page with all three saved boxes.
        SendGoodsScanCodeFrament edit = shown(a, SendGoodsScanCodeFrament.class);
        waitUntil(() -> edit.getScanList().size() == 3);
        SendGoodsTemporaryStorageTaskFragment editForm = toForm(a, edit, 3);
        waitUntil(() -> "DD20240502".equals(field(editForm, R.id.ed_digndan).getInputText()));
        field(editForm, R.id.ed_carcode).setInputText("浙B00002");
        editForm.getView().findViewById(R.id.bt_commit).performClick();
        waitForText(a, "运输车辆：浙B00002");
        assertEquals(id, onlyShipTask().getString("taskId"));
        // Only the plate was changed, so the order number is still the one saved before.
        assertEquals("DD20240502", onlyShipTask().getString("orderCode"));
    }

    @Test
    public void deleteSelectedTasksAndLeaveSelectionMode() {
        savedShipTask(SENDER, "/ship/saveShipTask", "DD20240501", "浙B00001", "XB0001");
        savedShipTask(SENDER, "/ship/saveShipTask", "DD20240502", "浙B00001", "XB0002");
        SendGoodsCurrentTaskActivity a = sendTasks(SENDER);
        View list = shown(a, SendGoodsCurrentTaskFrgment.class).getView();
        RecyclerView rows = list.findViewById(R.id.ry_sendgoodscurrenttask_list);
        waitUntil(() -> rows.getChildCount() == 2);
        list.findViewById(R.id.bt_delete).performClick();
        // Delete with nothing selected only shows a toast.
        assertEquals("请选择一个要删除的任务", ShadowToast.getTextOfLatestToast());

        // Both saved tasks show this label, so the checkbox of the first matching row is ticked.
        row(list, R.id.ry_sendgoodscurrenttask_list, "已按车辆装车", R.id.cb).performClick();
        // In selection mode the title shows the number of ticked rows.
        waitForText(a, "已选择1项");
        list.findViewById(R.id.bt_delete).performClick();
        confirmPopup();
        waitUntil(() -> backend.store.rows("shipTasks").size() == 1);
        waitUntil(() -> rows.getChildCount() == 1);
        // After deletion the page goes back to list mode: its title, its operate button and its
        // back button return.
        assertEquals("正在执行的发货任务", a.tv_title.getText().toString());
        assertEquals("新增任务", a.tv_operate.getText().toString());
        assertEquals(View.VISIBLE, a.rl_back.getVisibility());
    }

    @Test
    public void finishedShipmentsListedOnceADriverTookThemAndSearched() {
        String pallet = preparePallet("XB0003", "XB0004");
        String loose = savedShipTask(SENDER, "/ship/saveShipTask", "DD20240502", "浙B00002", "XB0002");
        String withPallet = savedShipTask(SENDER, "/ship/saveShipTask", "DD20240501", "浙B00001", "XB0001", "XB0003", "XB0004");
        // Only tasks the driver has taken appear in the finished list.
        driverTakes(loose, withPallet);
        Activity home = login(SENDER, PASSWORD);
        home.findViewById(R.id.rl_task).performClick();
        SendGoodsFinishTaskAcitivity done = next(home, SendGoodsFinishTaskAcitivity.class);
        waitForText(done, "订单号:DD20240502");
        String text = screenText(done);
        // The task with the pallet shows 1 pallet and 3 boxes, because the pallet's two boxes and
        // the loose box are counted together.
        assertTrue(text, text.contains("订单号:DD20240501") && text.contains("托盘数:1托") && text.contains("箱数:3箱"));

        // the task expands to its pallet and loose box, the pallet to its boxes
        row(done.getWindow().getDecorView(), R.id.ry_finish_task, "订单号:DD20240501", 0).performClick();
        waitForText(done, pallet);
        row(done.getWindow().getDecorView(), R.id.ry_finish_task, pallet, 0).performClick();
        waitForText(done, "XB0003");

        FinishTaskSearchEditView search = done.findViewById(R.id.tv_searchinput);
        search.setInputText("XB0002");
        search.findViewById(R.id.iv_search).performClick();
        // Searching XB0002 keeps only the task that holds that box.
        waitUntil(() -> !screenText(done).contains("DD20240501"));
        assertTrue(screenText(done).contains("订单号:DD20240502"));
    }

    @Test
    public void warehouseAdminShipsThroughItsOwnPathsAndFindsItInItsSendTab() {
        SendGoodsCurrentTaskActivity a = sendTasks(WAREHOUSE);
        SendGoodsScanCodeFrament scan = newTask(a);
        scan(scan, "XB0002");
        SendGoodsTemporaryStorageTaskFragment form = toForm(a, scan, 1);
        // For this role the form labels its number field 申领单号 and requires it.
        assertTrue(screenText(a).contains("申领单号"));
        form.getView().findViewById(R.id.bt_commit).performClick();
        waitForToast("请输入申领单号");
        field(form, R.id.ed_digndan).setInputText("SL001");
        form.getView().findViewById(R.id.bt_commit).performClick();
        shown(a, SendGoodsQRCodeFrament.class);
        waitForText(a, "共计：0托盘1箱货物");
        JSONObject task = onlyShipTask();
        // A task saved by the warehouse role is stored with role "3", while a task saved by the
        // send role gets "2".
        assertEquals("3", task.getString("role"));
        // the send role's own list does not hold it
        assertEquals(0, call(SENDER, "/ship/getCurrentShipTask", null).getJSONArray("data").size());

        // Saved through the warehouse endpoint with an empty plate.
        String other = savedShipTask(WAREHOUSE, "/warehouse/ship/warehouseSaveShipTask", "SL002", "", "XB0001");
        driverTakes(task.getString("taskId"), other);
        Activity home = login(WAREHOUSE, PASSWORD);
        home.findViewById(R.id.rl_task).performClick();
        EntityAdminFinishTaskActivity done = next(home, EntityAdminFinishTaskActivity.class);
        TabLayout tabs = done.findViewById(R.id.tblayout_topbarcontainer);
        // The finished list's second tab lists this role's shipments.
        tabs.getTabAt(1).select();
        waitForText(done, "申领单号:SL002");
        assertTrue(screenText(done).contains("申领单号:SL001"));

        // A box code read by the camera filters the list the same way as typed text, leaving only
        // SL001.
        cameraSearch(done, R.id.iv_camera, "XB0002");
        waitUntil(() -> !screenText(done).contains("SL002"));
        assertTrue(screenText(done).contains("申领单号:SL001"));
    }

    @Test
    public void tickingABoxOnTheLoadedTaskPageIsStored() {
        String id = savedShipTask(SENDER, "/ship/saveShipTask", "DD20240501", "浙B00001", "XB0001", "XB0002");
        SendGoodsCurrentTaskActivity a = sendTasks(SENDER);
        View list = shown(a, SendGoodsCurrentTaskFrgment.class).getView();
        row(list, R.id.ry_sendgoodscurrenttask_list, "已按车辆装车", 0).performClick();
        View qr = shown(a, SendGoodsQRCodeFrament.class).getView();
        // Ticking a box sends an edit request at once, and the ticked code is stored in
        // checkedBoxes.
        row(qr, R.id.rv_fragment_qrcode, "XB0002", R.id.cb_choose).performClick();
        waitForToast("编辑成功");
        assertEquals(Arrays.asList("XB0002"), backend.store.find("shipTasks", "taskId", id).getJSONArray("checkedBoxes"));
    }

    // ---- rules ----

    @Test
    public void scanRulesPalletExpansionDuplicatesAndOrderRequired() {
        String pallet = preparePallet("XB0003", "XB0004");
        SendGoodsCurrentTaskActivity a = sendTasks(SENDER);
        SendGoodsScanCodeFrament scan = newTask(a);
        scan.bt_commit.performClick();
        // Saving with no boxes scanned is refused.
        assertEquals("扫描的箱码不能为空", ShadowToast.getTextOfLatestToast());

        scan(scan, "XB0003");
        scan(scan, "XB0003");
        // Scanning the same box twice shows a toast and adds nothing.
        assertEquals("箱码已扫描请勿重复扫描", ShadowToast.getTextOfLatestToast());
        // the pallet adds only its box not yet scanned
        scan(scan, pallet);
        // The pallet holds XB0003 and XB0004, but XB0003 is already scanned, so the list grows
        // from one entry to two.
        waitUntil(() -> scan.getScanList().size() == 2);
        scan(scan, "TP@unknown");
        waitForToast("托盘码不存在");
        // An unknown pallet code leaves the list at two entries.
        assertEquals(2, scan.getScanList().size());

        SendGoodsTemporaryStorageTaskFragment form = toForm(a, scan, 2);
        form.getView().findViewById(R.id.bt_commit).performClick();
        waitForToast("请输入订单号");
        // Submitting without an order number stores nothing.
        assertTrue(backend.store.rows("shipTasks").isEmpty());
        // the server keeps the same rules
        assertEquals("请输入订单号", call(SENDER, "/ship/saveShipTask", "{\"status\":\"2\",\"orderCode\":\"\",\"boxs\":[\"XB0001\"]}").getString("msg"));
        // An unknown box is rejected even with status 1, so parking a task also checks its boxes.
        assertEquals("箱码不存在：XX9", call(SENDER, "/ship/saveShipTask", "{\"status\":\"1\",\"boxs\":[\"XX9\"]}").getString("msg"));
    }
}
