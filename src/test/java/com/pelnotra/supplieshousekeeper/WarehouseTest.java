package com.pelnotra.supplieshousekeeper;

import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.await;
import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.awaitText;
import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.awaitToast;
import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.call;
import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.pick;
import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.scanInto;
import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.scanWithScanner;
import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.pelnotra.supplieshousekeeper.activitys.ExpressTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.FinishSendExpressTaskDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.LookImageActivity;
import com.pelnotra.supplieshousekeeper.activitys.entityadmin.EntityAdminFinishTaskActivity;
import com.pelnotra.supplieshousekeeper.ui.edit.FinishTaskSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.MyEditView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The warehouse admin (role 3): express out to a QA institution and the finished-task lists. A tall
 * phone screen, so the forms and lists show all their rows.
 */
@Config(qualifiers = "w360dp-h800dp")
public class WarehouseTest extends AppTestBase {
    private static final String ADMIN = "13800000003";

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Taps a photo slot (opens the camera) and delivers the shot to the registered callback. The
     * camera refuses taps less than 800 ms (wall clock) apart.
     */
    private static void shoot(RecyclerView grid, int position) throws IOException {
        try {
            Thread.sleep(810);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(position).performClick();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + position + ".jpg");
        Files.write(file.toPath(), ("photo" + position).getBytes(StandardCharsets.UTF_8));
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(media)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void commit(Activity express, String refusal) {
        express.findViewById(R.id.bt_expresscommit).performClick();
        awaitToast(refusal);
    }

    /** An express-out record made as the admin makes it (4 photos), through the backend's API. */
    private JSONObject saveCourier(String courierNum, String boxCode) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("courierNum", courierNum).addFormDataPart("boxCode", boxCode)
                .addFormDataPart("qcId", "1").addFormDataPart("qcName", "华测产品质量检验中心")
                .addFormDataPart("courierCompany", "顺丰速运").addFormDataPart("sendBack", "1")
                .addFormDataPart("lng", "116.4").addFormDataPart("lat", "39.9");
        for (int i = 0; i < 4; i++) {
            body.addFormDataPart("files", "p" + i + ".jpg", RequestBody.create(("p" + i).getBytes(), MediaType.get("image/jpeg")));
        }
        return send(token(ADMIN), "/warehouse/courier/saveCourier", body.build());
    }

    @Test
    public void expressOutToAnInspectionInstitution() throws IOException {
        ExpressTaskActivity express = tile(login(ADMIN, PASSWORD), "创建快递出库任务", ExpressTaskActivity.class);
        ((MyEditView) express.findViewById(R.id.tv_expresscode)).getInputView().setText("SF2000000001");
        scanInto(express, R.id.tv_boxcode, "XB0003");
        assertEquals("XB0003", ((MyEditView) express.findViewById(R.id.tv_boxcode)).getInputText());
        pick(express, R.id.select_testcompanyname, "远江电气检测研究院");
        pick(express, R.id.select_expresscompanyname, "中通快递");
        express.findViewById(R.id.rb_no).performClick();
        RecyclerView grid = express.findViewById(R.id.rv_photo);
        for (int i = 0; i < 4; i++) {
            shoot(grid, i);
        }
        // a double tap sends the parcel once
        express.findViewById(R.id.bt_expresscommit).performClick();
        commit(express, "寄出成功");
        await(express::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowToast.showedToast("该快递单号已寄出"));

        JSONObject rec = backend.store.rows("couriers").get(0);
        assertEquals("SF2000000001", rec.getString("courierNum"));
        assertEquals("XB0003", rec.getString("boxCode"));
        assertEquals(2, rec.getIntValue("qcId"));
        assertEquals("远江电气检测研究院", rec.getString("qcName"));
        assertEquals("中通快递", rec.getString("courierCompany"));
        assertEquals(0, rec.getIntValue("sendBack"));
        assertEquals("4", rec.getString("userId"));
        assertEquals("photo0", new String(fetch(rec.getString("courierNumberImg")), StandardCharsets.UTF_8));
        assertEquals("photo3", new String(fetch(rec.getString("productImg")), StandardCharsets.UTF_8));
    }

    @Test
    public void expressOutRefusesMissingFields() throws IOException {
        assertEquals(1, saveCourier("SF2000000009", "XB0001").getIntValue("resultCode"));
        ExpressTaskActivity express = tile(login(ADMIN, PASSWORD), "创建快递出库任务", ExpressTaskActivity.class);
        commit(express, "请输入快递单号");
        ((MyEditView) express.findViewById(R.id.tv_expresscode)).getInputView().setText("SF2000000009");
        commit(express, "请输入包装箱号");
        ((MyEditView) express.findViewById(R.id.tv_boxcode)).getInputView().setText("XB0002");
        commit(express, "请选择质检机构名称");
        pick(express, R.id.select_testcompanyname, "华测产品质量检验中心");
        commit(express, "请选择快递公司名称");
        pick(express, R.id.select_expresscompanyname, "顺丰速运");
        RecyclerView grid = express.findViewById(R.id.rv_photo);
        for (int i = 0; i < 3; i++) {
            shoot(grid, i);
        }
        commit(express, "选择图片不能为空");
        shoot(grid, 3);
        // a waybill number goes out once
        commit(express, "该快递单号已寄出");
        assertFalse(express.isFinishing());
        assertEquals(1, backend.store.rows("couriers").size());
    }

    @Test
    public void finishedTaskLists() throws IOException {
        String[] task = ReceiveAndCheckTest.driverTask();
        call(ADMIN, "/warehouse/receive/saveReceiveTask", "{\"taskId\":\"" + task[0] + "\",\"boxs\":[\"XB0001\",\"XB0002\",\"XB0003\"]}");
        call(ADMIN, "/warehouse/open/saveOpenBoxResult", "boxCode=XB0004&status=1");
        assertEquals(1, saveCourier("SF2000000002", "XB0001").getIntValue("resultCode"));

        Activity home = login(ADMIN, PASSWORD);
        home.findViewById(R.id.rl_task).performClick();
        EntityAdminFinishTaskActivity lists = next(home, EntityAdminFinishTaskActivity.class);
        // 收货 (the first tab)
        awaitText(lists, "订单:DD20240501");
        String received = screenText(lists);
        assertTrue(received, received.contains("车牌号:浙A12345") && received.contains("箱数:3箱") && received.contains("正常"));
        // a search with no match empties the list; a scanned order number finds the receipt again
        FinishTaskSearchEditView search = lists.findViewById(R.id.tv_searchinput);
        search.setInputText("DD20249999");
        search.findViewById(R.id.iv_search).performClick();
        await(() -> !screenText(lists).contains("浙A12345"));
        lists.findViewById(R.id.iv_camera).performClick();
        scanWithScanner(lists, "DD20240501");
        awaitText(lists, "浙A12345");

        TabLayout tabs = lists.findViewById(R.id.tblayout_topbarcontainer);
        tabs.getTabAt(2).select();
        awaitText(lists, "XB0004");

        tabs.getTabAt(3).select();
        awaitText(lists, "快递单号：SF2000000002");
        String shown = screenText(lists);
        assertTrue(shown, shown.contains("质检机构名称：华测产品质量检验中心") && shown.contains("产品序列号：SN70010001"));
        View open = null;
        for (View v : lists.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == R.id.tv_opendetails && v.isShown()) {
                open = v;
            }
        }
        // every entry came on the first page, so the list asks for no further page
        RecyclerView list = (RecyclerView) ancestorList(open);
        assertEquals(LoadMoreStatus.End, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getLoadMoreModule().getLoadMoreStatus());

        open.performClick();
        FinishSendExpressTaskDetailsActivity details = next(lists, FinishSendExpressTaskDetailsActivity.class);
        awaitText(details, "SF2000000002");
        RecyclerView photos = details.findViewById(R.id.rv_photo);
        await(() -> photos.getChildCount() == 4);
        photos.getChildAt(0).performClick();
        Intent look = shadowOf(details).getNextStartedActivity();
        assertEquals(LookImageActivity.class.getName(), look.getComponent().getClassName());
        LocalMedia media = look.getParcelableExtra("LOCALMEDIA");
        assertEquals(apiBase() + backend.store.rows("couriers").get(0).getString("courierNumberImg"), media.getPath());
    }

    private static View ancestorList(View v) {
        while (!(v instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
