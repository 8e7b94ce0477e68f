/*
 * Exercises the prepare-goods screens from login onwards. This covers scanning box codes into a
 * new or edited pallet or into loose boxes; selecting, deleting and confirming current tasks;
 * printing a label over Bluetooth; and browsing, searching and paging the finished lists. Tests
 * seed the backend's pallets and stockBoxes tables directly through pallet, looseBox and task,
 * then act through views and check both the screen and the stored rows. The app's work runs on
 * BaseActivity.threadPool and the main looper, so UI steps go through settle or waitUntil before
 * the screen is read. closePrinter runs before and after every test.
 */
package com.pelnotra.supplieshousekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.gengcon.www.jcapi.api.JCAPI;
import com.google.android.material.tabs.TabLayout;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.MainActivity;
import com.pelnotra.supplieshousekeeper.activitys.ScanCodeActivity;
import com.pelnotra.supplieshousekeeper.activitys.prepare.PrepareGoodsCurrentTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.prepare.PrepareGoodsFinishTaskAcitivity;
import com.pelnotra.supplieshousekeeper.activitys.prepare.PrepareQRMainActivity;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.handler.PrintHandler;
import com.pelnotra.supplieshousekeeper.ui.qr.MyZBarView;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Fail;
import backend.PrepareApi;
import backend.Store;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

/**
 * The prepare-goods role (1): building pallets and loose boxes, editing, printing, deleting and
 * confirming them, and the finished lists, from login against the backend stand-in.
 */
public class PrepareGoodsTest extends AppTestBase {
    /**
     * The inherited login helper signs in with this phone. LoginTest expects it to land on
     * PrepareGoodMainActivity.
     */
    private static final String PHONE = "13800000001";
    /**
     * Seeded tasks carry this userId. It has to be the id the backend gives the PHONE account, or
     * the seeded rows would not belong to the signed-in user.
     */
    private static final String USER_ID = "2";

    @Before
    @After
    public void closePrinter() {
        // the print handler is a process-wide singleton: start and leave each test without one
        PrintHandler.getInstance(RuntimeEnvironment.getApplication()).closePrintHandler();
    }

    @Test
    public void buildPallet() {
        // Camera permission is granted before the page opens, because adding boxes means scanning
        // them.
        grant(Manifest.permission.CAMERA);
        PrepareGoodsCurrentTaskActivity tasks = openTasks();
        add(tasks, R.id.tv_add_pallet);
        // In pallet mode, the commit button is labelled 生成二维托盘码.
        assertEquals("生成二维托盘码", ((TextView) tasks.findViewById(R.id.bt_commit)).getText().toString());
        scan(tasks, "XB0001");
        scan(tasks, "XB0002");
        scan(tasks, "XB0003");
        // The scanned count follows the three accepted scans.
        assertTrue(screenText(tasks).contains("已扫描3箱"));
        RecyclerView scanned = tasks.findViewById(R.id.ry_scancode);
        row(scanned, 1).findViewById(R.id.iv_delete).performClick();  // XB0002, newest first
        waitUntil(() -> screenText(tasks).contains("已扫描2箱"));
        // The commit stores the pallet. The page then switches to the pallet view, which shows its
        // box count.
        tasks.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> screenText(tasks).contains("共2箱货"));

        JSONObject pallet = backend.store.rows("pallets").get(0);
        String code = pallet.getString("palletCode");
        // Pallet codes begin with TP@, the same prefix the seeded pallets use.
        assertTrue(code.startsWith("TP@"));
        // Boxes are stored in the newest-first order shown on screen, so XB0003 comes before
        // XB0001. The deleted XB0002 is absent.
        assertEquals(Arrays.asList("XB0003", "XB0001"), pallet.getJSONArray("boxes"));
        assertEquals("完成码盘", tasks.tv_title.getText().toString());
        assertTrue(screenText(tasks).contains("XB0003\nXB0001\n"));
        // The QR image must decode to exactly the stored pallet code.
        assertEquals(code, qrText(tasks.findViewById(R.id.iv_qrcode)));

        // Going back from the pallet page returns to the current list, which reloads and then
        // holds only the new pallet.
        tasks.onBackPressed();
        waitUntil(() -> codes(tasks).equals(Arrays.asList(code)));
        assertTrue(screenText(tasks).contains("已完成箱码扫描"));
    }

    @Test
    public void registerLooseBoxes() {
        grant(Manifest.permission.CAMERA);
        PrepareGoodsCurrentTaskActivity tasks = openTasks();
        add(tasks, R.id.tv_add_box);
        // In loose-box mode, the commit button reads 确定 instead of the pallet label.
        assertEquals("确定", ((TextView) tasks.findViewById(R.id.bt_commit)).getText().toString());
        scan(tasks, "XB0004");
        scan(tasks, "BJ0001");
        tasks.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> codes(tasks).size() == 2);

        // Each box becomes its own task row, newest first, so BJ0001, scanned last, is row 0.
        assertEquals(Arrays.asList("BJ0001", "XB0004"), codes(tasks));
        assertTrue(screenText(tasks).contains("BJ0001\nXB0004\n"));
        assertEquals(2, backend.store.rows("stockBoxes").size());
        // No pallet is created in box mode.
        assertEquals(0, backend.store.rows("pallets").size());
    }

    @Test
    public void openEditPalletAndOpenBox() {
        grant(Manifest.permission.CAMERA);
        // The pallet is seeded before the box, so it is the older row and sits at position 1.
        String code = pallet(1, "XB0001").getString("palletCode");
        looseBox(1, "BJ0001");
        PrepareGoodsCurrentTaskActivity tasks = openTasks();
        waitUntil(() -> codes(tasks).size() == 2);

        row(list(tasks), 1).performClick();  // the pallet (older)
        waitUntil(() -> screenText(tasks).contains("共1箱货"));
        assertEquals(code, qrText(tasks.findViewById(R.id.iv_qrcode)));
        // Only a pallet view shows the edit icon.
        assertEquals(View.VISIBLE, tasks.iv_edit.getVisibility());
        // Edit reopens the scan page with the pallet's one box already listed.
        tasks.iv_edit.performClick();
        waitUntil(() -> screenText(tasks).contains("已扫描1箱"));
        scan(tasks, "XB0002");
        tasks.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> screenText(tasks).contains("共2箱货"));

        // Committing an edit keeps the same pallet code and puts the new box first, rather than
        // storing a second pallet.
        assertEquals(1, backend.store.rows("pallets").size());
        JSONObject pallet = backend.store.rows("pallets").get(0);
        assertEquals(code, pallet.getString("palletCode"));
        assertEquals(Arrays.asList("XB0002", "XB0001"), pallet.getJSONArray("boxes"));
        assertEquals(code, qrText(tasks.findViewById(R.id.iv_qrcode)));

        tasks.onBackPressed();
        waitUntil(() -> codes(tasks).size() == 2);
        // Row 0 is the loose box. It opens a detail page with no edit icon and no QR operate area.
        row(list(tasks), 0).performClick();  // the box
        waitUntil(() -> "箱子详情".equals(tasks.tv_title.getText().toString()));
        assertTrue(screenText(tasks).contains("BJ0001"));
        assertEquals(View.GONE, tasks.iv_edit.getVisibility());
        assertEquals(View.GONE, tasks.findViewById(R.id.rl_qr_operate).getVisibility());
    }

    /** The last add choice or opened row does not leak into the next pallet: edit vs. new. */
    @Test
    public void palletModeFollowsTheLastChoice() {
        grant(Manifest.permission.CAMERA);
        String code = pallet(1, "XB0001").getString("palletCode");
        looseBox(1, "BJ0001");
        PrepareGoodsCurrentTaskActivity tasks = openTasks();
        waitUntil(() -> codes(tasks).size() == 2);

        // an "add box" session left unfinished, then a pallet opened and edited: the pallet grows
        add(tasks, R.id.tv_add_box);
        // Going back before committing leaves an unfinished box session. It must not carry over to
        // the pallet opened next.
        tasks.onBackPressed();
        waitUntil(() -> codes(tasks).size() == 2);
        row(list(tasks), 1).performClick();
        waitUntil(() -> screenText(tasks).contains("共1箱货"));
        tasks.iv_edit.performClick();
        waitUntil(() -> screenText(tasks).contains("已扫描1箱"));
        // The commit label shows that the edit is in pallet mode, even though the last add choice
        // was box.
        assertEquals("生成二维托盘码", ((TextView) tasks.findViewById(R.id.bt_commit)).getText().toString());
        scan(tasks, "XB0002");
        tasks.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> screenText(tasks).contains("共2箱货"));
        assertEquals(Arrays.asList("XB0002", "XB0001"), backend.store.rows("pallets").get(0).getJSONArray("boxes"));
        // There is still only one loose box, so the edit did not register XB0002 as a loose box.
        assertEquals(1, backend.store.rows("stockBoxes").size());

        // a box row opened, then a new pallet made: its page keeps the print area
        tasks.onBackPressed();
        waitUntil(() -> codes(tasks).size() == 2);
        row(list(tasks), 0).performClick();
        waitUntil(() -> "箱子详情".equals(tasks.tv_title.getText().toString()));
        tasks.onBackPressed();
        // Lets the list page finish coming back before the add popup is opened again.
        settle();
        add(tasks, R.id.tv_add_pallet);
        scan(tasks, "XB0003");
        tasks.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> screenText(tasks).contains("共1箱货"));
        assertEquals(2, backend.store.rows("pallets").size());
        // The second pallet gets a new code, so opening a box row last did not turn the new pallet
        // into an edit of the old one.
        assertFalse(code.equals(backend.store.rows("pallets").get(1).getString("palletCode")));
        // Unlike the box detail just seen, the new pallet's page shows rl_qr_operate with its
        // print entry.
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.rl_qr_operate).getVisibility());
        assertTrue(screenText(tasks).contains("打印"));
    }

    @Test
    public void printPalletLabel() {
        // Location and both Bluetooth permissions are granted before printing is tried.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        String code = pallet(1, "XB0001").getString("palletCode");
        PrepareGoodsCurrentTaskActivity tasks = openTasks();
        waitUntil(() -> codes(tasks).size() == 1);
        // Bluetooth starts switched off and not discovering. This makes both the enable request
        // and the discovery that follows it observable.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

        // With Bluetooth off, the print icon first asks for it through an activity started for a
        // result.
        row(list(tasks), 0).findViewById(R.id.iv_dayin).performClick();
        // Bluetooth is off: the user is asked to switch it on, and does
        Intent ask = shadowOf(tasks).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Robolectric does not deliver results on its own, so RESULT_OK is handed back by hand.
        // The activity then starts discovery, which the next line checks.
        shadowOf(tasks).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        printOnFoundPrinter();
        // The JCAPI instance's record of printed QR codes must hold exactly one entry, the
        // pallet's code.
        assertEquals(Arrays.asList(code), JCAPI.getInstance(RuntimeEnvironment.getApplication(), null).getPrintedQrCodes());
    }

    @Test
    public void deleteSelectedTasks() {
        pallet(1, "XB0001");
        looseBox(1, "XB0004");
        looseBox(1, "BJ0001");
        PrepareGoodsCurrentTaskActivity tasks = openTasks();
        waitUntil(() -> codes(tasks).size() == 3);
        RecyclerView list = list(tasks);

        // Checking one box puts the list into selection mode. The title then counts selections,
        // and tv_operate offers 全选.
        row(list, 0).findViewById(R.id.cb_check).performClick();
        waitUntil(() -> "已选择1项".equals(tasks.tv_title.getText().toString()));
        assertEquals("全选", tasks.tv_operate.getText().toString());
        // tv_operate toggles: the first press selects all 3 rows, and the second clears back to 0.
        tasks.tv_operate.performClick();
        waitUntil(() -> "已选择3项".equals(tasks.tv_title.getText().toString()));
        tasks.tv_operate.performClick();  // 取消全选
        waitUntil(() -> "已选择0项".equals(tasks.tv_title.getText().toString()));
        row(list, 0).findViewById(R.id.cb_check).performClick();
        // Newest first, row 0 is BJ0001 and row 2 is the pallet, so XB0004 in row 1 stays
        // unchecked.
        row(list, 2).findViewById(R.id.cb_check).performClick();
        waitUntil(() -> "已选择2项".equals(tasks.tv_title.getText().toString()));

        tasks.findViewById(R.id.bt_deletepreparegoods).performClick();
        // Deletion only happens after the confirm popup. Afterwards selection mode ends and the
        // list title comes back.
        confirm("是否确认删除？");
        waitUntil(() -> codes(tasks).equals(Arrays.asList("XB0004")));
        assertEquals("当前任务列表", tasks.tv_title.getText().toString());
        // The pallet and BJ0001 are removed from the store, and only the XB0004 box row is left.
        assertEquals(0, backend.store.rows("pallets").size());
        assertEquals(1, backend.store.rows("stockBoxes").size());
    }

    @Test
    public void confirmPreparationDone() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        pallet(1, "XB0001");
        looseBox(1, "XB0004");
        looseBox(1, "BJ0001");
        PrepareGoodsCurrentTaskActivity tasks = openTasks();
        waitUntil(() -> codes(tasks).size() == 3);
        // Rows 1 and 2 are XB0004 and the pallet, which leaves BJ0001 unchecked in row 0.
        row(list(tasks), 1).findViewById(R.id.cb_check).performClick();
        row(list(tasks), 2).findViewById(R.id.cb_check).performClick();
        waitUntil(() -> "已选择2项".equals(tasks.tv_title.getText().toString()));

        // After the confirm, the two checked tasks leave the current list, leaving only BJ0001.
        tasks.findViewById(R.id.bt_commitfinishpreparegoods).performClick();
        confirm("是否确认完成备货任务？");
        waitUntil(() -> codes(tasks).equals(Arrays.asList("BJ0001")));

        JSONObject pallet = backend.store.rows("pallets").get(0);
        JSONObject box = backend.store.find("stockBoxes", "boxCode", "XB0004");
        for (JSONObject task : new JSONObject[]{pallet, box}) {
            assertEquals(2, task.getIntValue("status"));
            // Confirmed tasks get status 2, the location the app reports in this environment, the
            // city 北京市 and a finish time.
            assertEquals("39.915119", task.getString("lat"));
            assertEquals("116.403963", task.getString("lng"));
            assertEquals("北京市", task.getString("city"));
            assertNotNull(task.getString("finishTime"));
        }
        // The unchecked box keeps status 1.
        assertEquals(1, backend.store.find("stockBoxes", "boxCode", "BJ0001").getIntValue("status"));
    }

    @Test
    public void browseFinishedListsAndOpenTheirQr() {
        grant(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT);
        // The first pallet holds XB0002, the box the search below looks for.
        String first = pallet(2, "XB0001", "XB0002").getString("palletCode");
        pallet(2, "XB0003");
        looseBox(2, "XB0004");
        looseBox(2, "BJ0001");
        MainActivity home = (MainActivity) login(PHONE, PASSWORD);
        home.findViewById(R.id.rl_task).performClick();
        PrepareGoodsFinishTaskAcitivity finished = next(home, PrepareGoodsFinishTaskAcitivity.class);
        RecyclerView pallets = finished.findViewById(R.id.rv_finishtask);
        // Rows can outnumber pallet nodes when a pallet is expanded, so the wait checks the
        // adapter count and the node count separately.
        waitUntil(() -> pallets.getAdapter().getItemCount() >= 2 && nodes(pallets).size() == 2);

        // a search by box code keeps the pallet holding it
        ((EditText) finished.findViewById(R.id.et_input)).setText("XB0002");
        finished.findViewById(R.id.iv_search).performClick();
        // Searching a box code keeps only the pallet that contains it.
        waitUntil(() -> nodes(pallets).size() == 1);
        assertEquals(first, nodes(pallets).get(0).getField(ExpandNodeFields.ID));
        // The row's QR icon opens PrepareQRMainActivity for that pallet.
        row(pallets, 0).findViewById(R.id.iv_prepare_finish_task_qr_icon).performClick();
        PrepareQRMainActivity qr = next(finished, PrepareQRMainActivity.class);
        waitUntil(() -> screenText(qr).contains("共2箱货物"));
        assertTrue(screenText(qr).contains("完成码盘"));
        // On this page the boxes read in stored order: XB0001, then XB0002.
        assertTrue(screenText(qr).contains("XB0001\nXB0002\n"));
        assertEquals(first, qrText(qr.findViewById(R.id.iv_qrcode)));
        // rl_print leads to the printer device list that printOnFoundPrinter then works through.
        qr.findViewById(R.id.rl_print).performClick();
        printOnFoundPrinter();
        assertEquals(Arrays.asList(first), JCAPI.getInstance(RuntimeEnvironment.getApplication(), null).getPrintedQrCodes());

        // the boxes tab, searched with a scanned code
        TabLayout tabs = finished.findViewById(R.id.tblayout_topbarcontainer);
        tabs.getTabAt(1).select();
        // Tab 1's list sits in another fragment. visibleList picks the fragment that is not
        // hidden.
        RecyclerView boxes = visibleList(finished);
        waitUntil(() -> texts(boxes).size() == 2);
        // The camera icon starts ScanCodeActivity for a result. The test decodes a code in it and
        // passes the camera's result code and intent back to the list by hand.
        finished.findViewById(R.id.iv_camera).performClick();
        ScanCodeActivity camera = next(finished, ScanCodeActivity.class);
        ((MyZBarView) camera.findViewById(R.id.zbarview)).decode("XB0004");
        shadowOf(finished).receiveResult(shadowOf(finished).getNextStartedActivityForResult().intent,
                shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitUntil(() -> texts(boxes).equals(Arrays.asList("XB0004")));
        // The scanned code is also written into the search field.
        assertEquals("XB0004", ((EditText) finished.findViewById(R.id.et_input)).getText().toString());
        // Tapping a finished box opens the same QR page in its box detail form, with no operate
        // area.
        row(boxes, 0).performClick();
        PrepareQRMainActivity box = next(finished, PrepareQRMainActivity.class);
        assertTrue(screenText(box).contains("箱子详情"));
        assertTrue(screenText(box).contains("XB0004"));
        assertEquals(View.GONE, box.findViewById(R.id.rl_qr_operate).getVisibility());
    }

    /** Pages of 20 pallets until total; the last pallet on screen may be expanded meanwhile. */
    @Test
    public void finishedPalletsPageToTheEnd() {
        // Seeds 25 finished pallets, cycling through box codes XB0001 to XB0004. That gives a
        // first page of 20 and a second page of 5.
        for (int i = 0; i < 25; i++) {
            pallet(2, "XB000" + (i % 4 + 1));
        }
        MainActivity home = (MainActivity) login(PHONE, PASSWORD);
        home.findViewById(R.id.rl_task).performClick();
        PrepareGoodsFinishTaskAcitivity finished = next(home, PrepareGoodsFinishTaskAcitivity.class);
        RecyclerView pallets = finished.findViewById(R.id.rv_finishtask);
        waitUntil(() -> nodes(pallets).size() == 20);

        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) pallets.getAdapter();
        row(pallets, 19).performClick();  // expands the last pallet before the next page: its box is the last row
        // The 20 pallets plus the one expanded box make 21 adapter rows.
        assertEquals(21, adapter.getData().size());
        // the next page is refused once: the list asks for that page again, not the one after it
        backend.on("/stock/getFinishPalletList", r -> {
            PrepareApi.register(backend);
            throw new Fail("服务器繁忙");
        });
        // This scroll meets the failure. The list must then ask for the same page again and reach
        // exactly 25 pallets, with no page skipped.
        scrollToEnd(pallets);
        waitUntil(() -> nodes(pallets).size() == 25);
        // A further scroll finds nothing more, so load-more must reach End with the count still at
        // 25.
        scrollToEnd(pallets);
        waitUntil(() -> adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        assertEquals(25, nodes(pallets).size());
    }

    @Test
    public void scanAndSaveRefusals() {
        grant(Manifest.permission.CAMERA);
        String other = pallet(1, "XB0001").getString("palletCode");
        PrepareGoodsCurrentTaskActivity tasks = openTasks();
        waitUntil(() -> codes(tasks).size() == 1);
        add(tasks, R.id.tv_add_pallet);
        // A commit with an empty scan list is refused locally with a toast.
        tasks.findViewById(R.id.bt_commit).performClick();
        assertEquals("扫描的箱码不能为空", ShadowToast.getTextOfLatestToast());

        scan(tasks, "XB0002");
        // A repeated code is refused, and the count stays at 1 box.
        scan(tasks, "XB0002");
        assertEquals("当前箱码已扫描添加，请勿重复扫描。", ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(tasks).contains("已扫描1箱"));

        // The scanner accepts an unknown code, but the backend refuses it at commit and names the
        // code in its message.
        scan(tasks, "XX9999");
        tasks.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> "箱码不存在：XX9999".equals(ShadowToast.getTextOfLatestToast()));
        // Removes XX9999, which is row 0, before scanning a box that already sits on another
        // pallet.
        row(tasks.findViewById(R.id.ry_scancode), 0).findViewById(R.id.iv_delete).performClick();
        scan(tasks, "XB0001");
        tasks.findViewById(R.id.bt_commit).performClick();
        // The backend names the pallet that already holds XB0001. Nothing new is stored, and the
        // page stays on the scan view.
        waitUntil(() -> ("箱码XB0001已在备货任务" + other + "中").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.store.rows("pallets").size());
        assertEquals("扫一扫", tasks.tv_title.getText().toString());
    }

    @Test
    public void deleteAndFinishNeedASelection() {
        pallet(1, "XB0001");
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PrepareGoodsCurrentTaskActivity tasks = openTasks();
        waitUntil(() -> codes(tasks).size() == 1);
        // Without a selection, delete and finish each stop at their own toast and change nothing.
        tasks.findViewById(R.id.bt_deletepreparegoods).performClick();
        assertEquals("请选择一个备货任务。", ShadowToast.getTextOfLatestToast());
        tasks.findViewById(R.id.bt_commitfinishpreparegoods).performClick();
        assertEquals("请至少选择一个任务", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.store.rows("pallets").size());
    }

    // ---- the user's steps

    private PrepareGoodsCurrentTaskActivity openTasks() {
        MainActivity home = (MainActivity) login(PHONE, PASSWORD);
        // The first tile on the prepare-goods home must be 创建备货任务. Its page opens on the current
        // list title.
        assertEquals("创建备货任务", ((TextView) home.ll_taskcontainer.getChildAt(0).findViewById(R.id.tv_taskname)).getText().toString());
        home.ll_taskcontainer.getChildAt(0).performClick();
        PrepareGoodsCurrentTaskActivity tasks = next(home, PrepareGoodsCurrentTaskActivity.class);
        assertEquals("当前任务列表", tasks.tv_title.getText().toString());
        return tasks;
    }

    /** iv_add, then the popup's box or pallet entry: the scan page opens. */
    private void add(PrepareGoodsCurrentTaskActivity tasks, int entry) {
        // The add icon opens a popup. Tapping the chosen entry must close the popup and switch the
        // page title to the scan view.
        tasks.iv_add.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        waitUntil(() -> !popup.isShowing() && "扫一扫".equals(tasks.tv_title.getText().toString()));
    }

    /**
     * Once the camera is looking (a deleted row pauses it until the app has dropped the code on a
     * worker thread), it sees the code long enough to be accepted (5 identical hits).
     */
    private static void scan(Activity activity, String code) {
        // Settles first, so that a row deletion still running on the thread pool has finished
        // before the camera flag is read.
        settle();
        MyZBarView camera = activity.findViewById(R.id.zBarView);
        // mSpotAble is private, so it is read by reflection. The wait lasts until the camera
        // accepts codes again.
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(camera, "mSpotAble"));
        for (int i = 0; i < 5; i++) {
            // A code is only accepted after 5 identical decodes, so the same code is decoded five
            // times in a row.
            camera.decode(code);
        }
        // Lets the accepted code reach the scanned list.
        settle();
    }

    private static void confirm(String question) {
        settle();
        // The confirm dialog is the latest popup. Its question is checked before tv_confirm_yes is
        // pressed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(question, ((TextView) popup.getContentView().findViewById(R.id.tv_confirm_text)).getText().toString());
        popup.getContentView().findViewById(R.id.tv_confirm_yes).performClick();
    }

    /** A B3S label printer comes into range; the user picks it in the device list and it prints. */
    private static void printOnFoundPrinter() {
        settle();
        // The device list popup must already be showing when the printer is found.
        PopupWindow devices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(devices.isShowing());
        // A remote device from a fixed address is given a name, a bonded state and a class through
        // its shadow.
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("B3S-A1B2");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // BluetoothClass has no public constructor taking a value, so it is built by reflection
        // from the int 0x0680.
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, 0x0680)));
        // Broadcasting ACTION_FOUND with the device is how a discovery result reaches the app's
        // device list.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        RecyclerView list = devices.getContentView().findViewById(R.id.ry_content);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        View device = row(list, 0);
        assertEquals("B3S-A1B2", ((TextView) device.findViewById(R.id.tv_device_name)).getText().toString());
        // A device not yet connected shows 点击连接打印机. Tapping it connects and prints.
        assertEquals("点击连接打印机", ((TextView) device.findViewById(R.id.tv_device_status)).getText().toString());
        device.performClick();
        settle();
        // Runs the main-looper work due in the next 300 ms, so the delayed print result toast
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
        // A successful print closes the device list.
        assertFalse(devices.isShowing());
    }

    // ---- what the screens hold

    private static RecyclerView list(Activity tasks) {
        return tasks.findViewById(R.id.ry_preparegoodscurrenttask_list);
    }

    /** The codes of the current task rows (a pallet row shows no code, so they are read from its entity). */
    private static List<String> codes(Activity tasks) {
        List<String> codes = new ArrayList<>();
        // Entities are read in adapter order, which is the on-screen order. This is why the tests
        // can compare with newest-first lists.
        for (Object item : ((BaseQuickAdapter<?, ?>) list(tasks).getAdapter()).getData()) {
            codes.add(((MultipleItemEntity) item).getField(MultipleFields.TEXT));
        }
        return codes;
    }

    private static List<MyBaseExpandNode> nodes(RecyclerView tree) {
        List<MyBaseExpandNode> pallets = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) tree.getAdapter()).getData()) {
            // Keeps only nodes whose TYPE is 13, so an expanded pallet's box rows are not counted.
            if (((MyBaseExpandNode) item).<Integer>getField(ExpandNodeFields.TYPE) == 13) {
                pallets.add((MyBaseExpandNode) item);
            }
        }
        return pallets;
    }

    private static List<String> texts(RecyclerView boxes) {
        List<String> texts = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) boxes.getAdapter()).getData()) {
            texts.add(((MultipleItemEntity) item).getField(MultipleFields.TEXT));
        }
        return texts;
    }

    private static RecyclerView visibleList(Activity finished) {
        settle();
        // Both tab fragments stay attached, so the first one that is not hidden is taken as the
        // tab on screen.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) finished).getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f.requireView().findViewById(R.id.rv_finishtask);
            }
        }
        // Fails the test when every fragment is hidden.
        throw new AssertionError("no list shown");
    }

    /** The row, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView only binds rows near the visible area. Without scrolling,
        // findViewHolderForAdapterPosition would return null for far positions.
        list.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolling to the last item binds it, which lets the adapter's load-more ask for the next
        // page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }

    /** The text of the QR code an image view shows. */
    private static String qrText(ImageView image) {
        // The QR bitmap is set asynchronously, so the method waits until the image holds a
        // BitmapDrawable before decoding it.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        return QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    /** Lets the app's background work, posted work, layout passes and short delays run. */
    private static void settle() {
        // First waits for the app's thread pool to be idle, then runs main-looper work due within
        // 50 ms. Pool work posts its results to the main thread, so reversing the order would miss
        // them.
        waitUntil(() -> ((ThreadPoolExecutor) BaseActivity.threadPool).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void grant(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
    }

    // ---- stored state, as the backend's own endpoints leave it

    /** A pallet task of the signed-in supplier: status 1 unconfirmed, 2 preparation confirmed. */
    private JSONObject pallet(int status, String... boxes) {
        JSONObject p = task(status);
        // The pallet code is a fixed TP@ prefix followed by the task id, so each seeded pallet
        // code differs.
        p.put("palletCode", "TP@20240501" + p.getString("stockUpTaskId"));
        // The boxes go into a fresh ArrayList, so the stored array can be changed by later edits.
        p.put("boxes", new JSONArray(new ArrayList<>(Arrays.asList(boxes))));
        // Added straight to the pallets table, the same way the backend's own endpoints would
        // leave a row.
        backend.store.table("pallets").add(p);
        return p;
    }

    private void looseBox(int status, String box) {
        JSONObject t = task(status);
        t.put("boxCode", box);
        backend.store.table("stockBoxes").add(t);
    }

    private JSONObject task(int status) {
        // new JSONObject(true) keeps the keys in insertion order.
        JSONObject t = new JSONObject(true);
        // Ids come from the store's own counter, so seeded rows share its sequence with rows the
        // app creates.
        t.put("stockUpTaskId", String.valueOf(backend.store.nextId()));
        t.put("status", status);
        t.put("userId", USER_ID);
        t.put("createTime", Store.now());
        // Status 2 tasks also get a finish time and the location fields a confirm would store.
        // Those are the values the confirm test expects on confirmed tasks.
        if (status == 2) {
            t.put("finishTime", Store.now());
            t.put("lat", "39.915119");
            t.put("lng", "116.403963");
            t.put("province", "北京市");
            t.put("city", "北京市");
        }
        return t;
    }
}
