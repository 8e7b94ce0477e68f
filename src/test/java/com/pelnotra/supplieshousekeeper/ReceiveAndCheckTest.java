/*
 * Drives the receive-goods and open-box check screens as warehouse, builder and repairman users,
 * and checks both what the screens show and the records the backend stores. Each test first builds
 * its data through the backend's HTTP API, acting as the roles that come before (driverTask). It
 * then signs in, opens a home tile and feeds codes to the camera view. Taps and scans run the main
 * looper's due tasks. await keeps polling with the clock moving until a text, toast or screen
 * appears, so asynchronous replies land before the next assertion.
 */
package com.pelnotra.supplieshousekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.activitys.CheckScanActivity;
import com.pelnotra.supplieshousekeeper.activitys.ErrorFeedBackActivity;
import com.pelnotra.supplieshousekeeper.activitys.ReceiveResultActivity;
import com.pelnotra.supplieshousekeeper.activitys.ReceiveTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.ScanCodeActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.BuilderMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.entityadmin.EntityAdminMainActivity;
import com.pelnotra.supplieshousekeeper.fragment.check.CheckScanFragment;
import com.pelnotra.supplieshousekeeper.ui.edit.MyClickEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.MyEditView;
import com.pelnotra.supplieshousekeeper.ui.qr.MyZBarView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Receiving goods of a driver's task and the open-box check (roles 3, 5, 10). A tall phone screen,
 * so the box lists under the camera view show their rows.
 */
@Config(qualifiers = "w360dp-h800dp")
public class ReceiveAndCheckTest extends AppTestBase {

    /**
     * Grants camera, storage and location permissions on the application before every test, so
     * each screen starts with them already held.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // ---- helpers shared with WarehouseTest and QaTest ----

    /** Runs the main looper with its clock moving (lists lay out, closings are delayed). */
    static void await(BooleanSupplier condition) {
        // Each poll moves the main looper's clock 100 ms before it tests the condition. This lets
        // delayed posts and layout passes run while waiting, where a plain idle would run only the
        // tasks already due.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Matches only the latest toast, and only by exact text. A toast with the same text left over
     * from an earlier step satisfies it at once.
     */
    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits until the activity's visible text (screenText) holds the substring, e.g. the counter
     * "已扫描3箱" after the third box.
     */
    static void awaitText(Activity a, String text) {
        await(() -> screenText(a).contains(text));
    }

    /** Taps the home tile with this name and builds the screen it opens. */
    static <T extends Activity> T tile(Activity home, String name, Class<T> screen) {
        // Walks the tiles in order and taps the first one whose collected text contains the name
        // as a substring, then hands the started screen to next. If no tile matches, the test
        // fails with an AssertionError.
        ViewGroup tiles = home.findViewById(R.id.ll_taskcontainer);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (textOf(tiles.getChildAt(i)).contains(name)) {
                tiles.getChildAt(i).performClick();
                return next(home, screen);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    static String textOf(View view) {
        // Collects text depth-first in child order. A TextView, including buttons and edit fields
        // as its subclasses, gives its text plus a newline and is not descended into. A ViewGroup
        // concatenates its children, and any other view adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The first row of the list whose text holds this text. */
    static View row(RecyclerView list, String text) {
        // Looks only at the rows the RecyclerView has attached, i.e. those laid out, so a row not
        // yet laid out is missed and null comes back. Callers therefore wait for a non-null row
        // first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Picks an entry of the bottom menu that is open. */
    static void pickFromMenu(String name) {
        await(() -> row(menu(), name) != null);
        // The menu and its row are looked up again after the wait, because menu() resolves the
        // window anew on each call.
        row(menu(), name).performClick();
    }

    private static RecyclerView menu() {
        // Takes the last root view in the window list, the most recently added window, as the open
        // menu and finds its content list there.
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1).findViewById(R.id.ry_content);
    }

    /** Opens the menu of the field and picks the entry. */
    static void pick(Activity a, int field, String name) {
        ((MyClickEditView) a.findViewById(field)).getInputTextView().performClick();
        pickFromMenu(name);
        // Reads the field again after the pick to assert that it now shows the chosen entry.
        assertEquals(name, ((MyClickEditView) a.findViewById(field)).getText());
    }

    /** Scans a code with the scanner screen the activity opened and hands its result back. */
    static void scanWithScanner(Activity from, String code) {
        // Takes the next activity started for a result, which removes it from the shadow's queue
        // and must be the scanner. The scanner is built with that same intent, so it sees the
        // request's extras.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ScanCodeActivity.class.getName(), request.intent.getComponent().getClassName());
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, request.intent).setup().get();
        ((MyZBarView) scanner.findViewById(R.id.zbarview)).decode(code);
        // Hands the scanner's result code and intent back through receiveResult, keyed by the
        // request intent, so the opener receives them as if the scanner had closed. One decode is
        // used here, unlike the five in scan.
        shadowOf(from).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Taps the scan icon of the field and scans the code with the scanner screen. */
    static void scanInto(Activity a, int myEditViewId, String code) {
        // The scan icon sits inside the field's own layout, so it is searched for under the field
        // rather than in the whole activity.
        a.findViewById(myEditViewId).findViewById(R.id.iv_icon).performClick();
        scanWithScanner(a, code);
    }

    /** Holds a code in front of the camera of the scan screen (5 identical hits are needed). */
    static void scan(Activity a, String code) {
        MyZBarView camera = a.findViewById(R.id.zBarView);
        // Five decodes of the same code in a row are needed for acceptance. One idle then runs
        // whatever the accepted code posted before the caller checks a toast or a count.
        for (int i = 0; i < 5; i++) {
            camera.decode(code);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        // Runs only the main looper tasks that are already due, without advancing its clock;
        // anything delayed still needs await.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call to this test's backend as the seeded user of this phone; the reply's JSON. */
    static JSONObject call(String phone, String path, String body) {
        // Chooses the content type from the body's first character. A JSON object or array goes as
        // application/json; anything else, including the empty body used for list queries, goes as
        // form-urlencoded.
        String type = body.startsWith("{") || body.startsWith("[") ? "application/json" : "application/x-www-form-urlencoded";
        // Uses the token of the seeded user with this phone number; post returns the reply parsed
        // as JSON.
        return post(token(phone), path, RequestBody.create(body.getBytes(StandardCharsets.UTF_8), MediaType.get(type)));
    }

    /**
     * A driver's transport task as the roles before make it: a pallet of XB0001 and XB0002
     * (prepare), shipped with the loose box XB0003 on order DD20240501 (send), taken over by the
     * seeded driver. Returns {task code (the driver's QR), pallet code}.
     */
    static String[] driverTask() {
        // First role: saves a stock task with two boxes. The reply's data.palletCode is the new
        // pallet that the receipts later scan.
        String pallet = call("13800000001", "/stock/saveStockTask",
                "{\"boxes\":[{\"boxCode\":\"XB0001\"},{\"boxCode\":\"XB0002\"}],\"stockUpTaskId\":\"\"}")
                .getJSONObject("data").getString("palletCode");
        // Second role: ships the three boxes (the two on the pallet plus XB0003) on one order. The
        // reply's data string is the transport task code used by the driver call and the receiving
        // screens.
        String task = call("13800000002", "/ship/saveShipTask", "{\"status\":\"2\",\"orderCode\":\"DD20240501\","
                + "\"plateNum\":\"浙A12345\",\"boxs\":[\"XB0001\",\"XB0002\",\"XB0003\"],\"disassociate\":[]}").getString("data");
        // Third role, the driver: takes over the shipped task by its code. The body is a JSON
        // array, so call sends it as application/json.
        call("13800000004", "/driver/createDriverTask",
                "[{\"taskId\":\"" + task + "\",\"lat\":\"39.9\",\"lng\":\"116.4\",\"province\":\"北京市\",\"city\":\"北京市\"}]");
        // Index 0 holds the task code and index 1 the pallet code.
        return new String[]{task, pallet};
    }

    private List<JSONObject> stored(String table) {
        // Reads the rows the test backend keeps for a table straight from its store, not through
        // the API.
        return backend.store.rows(table);
    }

    /** Scans the task code and waits for its details. */
    private static ReceiveTaskActivity receiveScreen(Activity home, String tileName, String task) {
        ReceiveTaskActivity receive = tile(home, tileName, ReceiveTaskActivity.class);
        scan(receive, task);
        // The header's one pallet and three boxes match driverTask's pallet of two plus the loose
        // XB0003. It appears only after the task lookup has answered.
        awaitText(receive, "（共计1托3箱货物）");
        return receive;
    }

    // ---- receive goods ----

    @Test
    public void warehouseReceivesADriversTask() {
        String[] task = driverTask();
        // The receipt this user makes is later stored with scope warehouse.
        ReceiveTaskActivity receive = receiveScreen(login("13800000003", PASSWORD), "创建收货任务", task[0]);
        awaitText(receive, "XB0003");
        String shown = screenText(receive);
        assertTrue(shown, shown.contains("订单：DD20240501") && shown.contains("车牌号码：浙A12345") && shown.contains("XB0001"));

        // The first commit moves from the task details to box scanning, and the button's text then
        // changes to the finish label awaited below.
        click(receive, R.id.bt_commit);
        awaitText(receive, "确认完成");
        // Scanning the pallet code counts both of its boxes at once, so the counter goes from 0
        // straight to 2.
        scan(receive, task[1]);
        awaitText(receive, "已扫描2箱");
        scan(receive, "XB0003");
        awaitText(receive, "已扫描3箱");
        // a deleted box can be scanned again
        RecyclerView scanned = receive.findViewById(R.id.ry_scancode);
        await(() -> row(scanned, "XB0003") != null);
        // Deleting a scanned row lowers the count and frees the code, so the same box is accepted
        // again instead of being refused as a repeat.
        row(scanned, "XB0003").findViewById(R.id.iv_delete).performClick();
        awaitText(receive, "已扫描2箱");
        scan(receive, "XB0003");
        awaitText(receive, "已扫描3箱");

        // With nothing missing, the result screen's button is the confirm-receipt action rather
        // than the feedback one.
        click(receive, R.id.bt_commit);
        ReceiveResultActivity result = next(receive, ReceiveResultActivity.class);
        awaitText(result, "已收货3箱，未扫描0箱");
        assertEquals("确认收货", ((TextView) result.findViewById(R.id.bt_commit)).getText().toString());
        click(result, R.id.bt_commit);
        awaitToast("收货成功");
        // After the confirmation the warehouse home screen comes back.
        next(result, EntityAdminMainActivity.class);

        // The stored receipt lists every box flat in boxs. In palletCode it holds the pallet with
        // its two boxes, followed by the loose box as an entry of its own with no box list.
        JSONObject rec = stored("receives").get(0);
        assertEquals("warehouse", rec.getString("scope"));
        assertEquals(1, rec.getIntValue("receiveStatus"));
        assertEquals("[\"XB0001\",\"XB0002\",\"XB0003\"]", rec.getJSONArray("boxs").toJSONString());
        assertEquals("[{\"palletCode\":\"" + task[1] + "\",\"boxCode\":[\"XB0001\",\"XB0002\"]},{\"palletCode\":\"XB0003\"}]",
                rec.getJSONArray("palletCode").toJSONString());
        JSONObject driverTask = backend.store.find("driverTasks", "taskId", task[0]);
        // Receiving moves the driver task to status 2 and stamps its receive time.
        assertEquals(2, driverTask.getIntValue("status"));
        assertNotNull(driverTask.getString("receiveCreateTime"));
    }

    @Test
    public void builderReportsMissingBoxes() {
        String[] task = driverTask();
        ReceiveTaskActivity receive = receiveScreen(login("13800000005", PASSWORD), "创建收货任务", task[0]);
        // For this user the order line carries a different label (申领单), but it shows the same
        // order code.
        assertTrue(screenText(receive).contains("申领单：DD20240501"));
        click(receive, R.id.bt_commit);
        // Only the loose box is scanned, which leaves the pallet's two boxes unscanned.
        scan(receive, "XB0003");
        awaitText(receive, "已扫描1箱");
        click(receive, R.id.bt_commit);

        ReceiveResultActivity result = next(receive, ReceiveResultActivity.class);
        awaitText(result, "已收货1箱，未扫描2箱");
        // When boxes are missing, the result button turns into error feedback, which opens the
        // feedback form instead of confirming.
        assertEquals("异常反馈", ((TextView) result.findViewById(R.id.bt_commit)).getText().toString());
        click(result, R.id.bt_commit);
        ErrorFeedBackActivity feedback = next(result, ErrorFeedBackActivity.class);
        String shown = screenText(feedback);
        assertTrue(shown, shown.contains("DD20240501") && shown.contains("周司机") && shown.contains("浙A12345"));
        String describe = ((MyEditView) feedback.findViewById(R.id.et_errordescribe)).getInputText();
        // The description is prefilled with only the unscanned box codes.
        assertTrue(describe, describe.contains("XB0001") && describe.contains("XB0002") && !describe.contains("XB0003"));
        // the boxes come from two orders, so the supplier is picked from a menu
        MyClickEditView supplier = feedback.findViewById(R.id.et_supplier);
        // The first supplier is preselected, and the test then switches to the other one through
        // the bottom menu.
        assertEquals("华东电气设备有限公司", supplier.getText());
        supplier.getInputTextView().performClick();
        pickFromMenu("江淮智能仪表有限公司");
        assertEquals("江淮智能仪表有限公司", supplier.getText());

        click(feedback, R.id.bt_commit);
        awaitToast("异常反馈成功");
        // The home screen is only started, not built, so the test peeks at the started intent once
        // one is queued.
        await(() -> shadowOf(feedback).peekNextStartedActivity() != null);
        Intent home = shadowOf(feedback).getNextStartedActivity();
        assertEquals(BuilderMainActivity.class.getName(), home.getComponent().getClassName());

        // A receipt with missing boxes is still stored, with status 0, only the scanned box in
        // boxs and both missing codes under missing. The driver task still moves to status 2.
        JSONObject rec = stored("receives").get(0);
        assertEquals("construction", rec.getString("scope"));
        assertEquals(0, rec.getIntValue("receiveStatus"));
        assertEquals("[\"XB0003\"]", rec.getJSONArray("boxs").toJSONString());
        assertEquals(2, rec.getJSONArray("missing").size());
        assertEquals(2, backend.store.find("driverTasks", "taskId", task[0]).getIntValue("status"));
        // the receipt is in the builder's receive list
        JSONObject list = call("13800000005", "/construction/receive/getReceiveTaskList?page=1&pageSize=20&query=", "");
        // The empty body makes call send the request form-urlencoded, with the query carried in
        // the path. The reply groups receipts under resultList, each group holding its receipts in
        // list.
        assertEquals(0, list.getJSONObject("data").getJSONArray("resultList").getJSONObject(0)
                .getJSONArray("list").getJSONObject(0).getIntValue("receiveStatus"));
    }

    @Test
    public void receivingRefusesWhatDoesNotBelongToTheTask() {
        String[] task = driverTask();
        Activity home = login("13800000010", PASSWORD);
        // This user's tile is the spare-parts receive task, and it opens the same
        // ReceiveTaskActivity.
        ReceiveTaskActivity receive = tile(home, "创建备件收货任务", ReceiveTaskActivity.class);
        click(receive, R.id.bt_commit);
        // Committing before any task is scanned only shows a toast asking for the task QR. The
        // click's idle is enough for it to appear, so it is read directly.
        assertEquals("请扫描任务二维码", ShadowToast.getTextOfLatestToast());
        scan(receive, "404");
        // An unknown code is looked up and refused with a not-found toast, which the test waits
        // for.
        awaitToast("未查询到该运输任务");
        scan(receive, task[0]);
        awaitText(receive, "（共计1托3箱货物）");
        click(receive, R.id.bt_commit);

        scan(receive, "XB0004");
        // Checks against the task's own box list show their toast right after scan's idle: first a
        // box outside the task, then a repeated box.
        assertEquals("扫描的箱码不属于当前的运输任务，请检查箱码是否正确。", ShadowToast.getTextOfLatestToast());
        scan(receive, "XB0001");
        scan(receive, "XB0001");
        assertEquals("当前箱码已经扫描，请勿重复扫描。", ShadowToast.getTextOfLatestToast());
        scan(receive, "TP@404");
        // An unknown pallet code is refused only after a lookup, so its toast is awaited rather
        // than read at once.
        awaitToast("托盘码不存在");
        // the pallet adds only its box not yet scanned
        scan(receive, task[1]);
        // The pallet holds XB0001 and XB0002, and XB0001 is already scanned, so only XB0002 is
        // added and the count reaches 2, not 3.
        awaitText(receive, "已扫描2箱");
        // back steps from box scanning to the task page before it closes the screen
        receive.onBackPressed();
        // Going back from box scanning returns to the task page, shown by its start-scanning
        // label, and leaves the activity open.
        awaitText(receive, "开始扫码收货");
        assertFalse(receive.isFinishing());

        // a received task cannot be received again
        call("13800000010", "/construction/receive/saveReceiveTask",
                "{\"taskId\":\"" + task[0] + "\",\"boxs\":[\"XB0001\",\"XB0002\",\"XB0003\"]}");
        // The receipt saved through the API marks the task as received, so a fresh screen scanning
        // the same task code gets the already-received toast.
        ReceiveTaskActivity again = tile(home, "创建备件收货任务", ReceiveTaskActivity.class);
        scan(again, task[0]);
        awaitToast("该运输任务已收货");
    }

    // ---- open-box check ----

    /** Opens the check screen, scans the box and starts the check; waits for its material tree. */
    private static CheckScanActivity check(Activity home, String box, String material) {
        // Scans one box, waits for a count of one and starts the check. The material name appears
        // once the box's content tree has been fetched.
        CheckScanActivity check = tile(home, "创建开箱校验任务", CheckScanActivity.class);
        scan(check, box);
        awaitText(check, "已扫描1箱");
        click(check, R.id.bt_commit);
        awaitText(check, material);
        return check;
    }

    @Test
    public void warehouseConfirmsAnOpenedBox() {
        CheckScanActivity check = check(login("13800000003", PASSWORD), "XB0001", "智能电能表");
        assertTrue(screenText(check).contains("安装辅材"));
        // The install action is hidden (GONE) for the warehouse user.
        assertEquals(View.GONE, check.findViewById(R.id.bt_install).getVisibility());
        // Confirming stores a passed check (status 1) and closes the screen after the success
        // toast.
        click(check, R.id.bt_okclose);
        awaitToast("提交成功");
        await(check::isFinishing);

        // The stored check is scoped to the warehouse side and names the scanned box.
        JSONObject rec = stored("openChecks").get(0);
        assertEquals("warehouse", rec.getString("scope"));
        assertEquals("XB0001", rec.getString("boxCode"));
        assertEquals(1, rec.getIntValue("status"));
        assertEquals("4", rec.getString("userId"));
    }

    @Test
    public void builderReportsAProblemOrInstalls() {
        Activity home = login("13800000005", PASSWORD);
        CheckScanActivity check = check(home, "XB0003", "采集终端");
        click(check, R.id.bt_install_errorfeedback);
        // The feedback action swaps in a form prefilled with the box's order, supplier and user.
        awaitText(check, "江淮智能仪表有限公司");
        String shown = screenText(check);
        assertTrue(shown, shown.contains("DD20240502") && shown.contains("吴施工"));
        click(check, R.id.bt_commit);
        // Submitting with an empty description is refused with a toast.
        awaitToast("请填写问题描述。");
        ((MyEditView) check.findViewById(R.id.myEditview_errormsg)).getInputView().setText("缺少通信模块");
        // With a description, the feedback is stored as a failed check (status 0) that carries the
        // message and a location.
        click(check, R.id.bt_commit);
        awaitToast("异常反馈成功");
        await(check::isFinishing);
        JSONObject rec = stored("openChecks").get(0);
        assertEquals("construction", rec.getString("scope"));
        assertEquals(0, rec.getIntValue("status"));
        assertEquals("缺少通信模块", rec.getString("message"));
        assertNotNull(rec.getString("lng"));

        // "无误后安装" saves the check and opens the install screen for the box
        CheckScanActivity install = check(home, "XB0001", "智能电能表");
        // The same home screen opens a second check. Install saves it as passed and then starts
        // the install screen with the box code as an extra, so openChecks now holds two records.
        click(install, R.id.bt_install);
        awaitToast("开箱校验成功，开始安装。");
        await(() -> shadowOf(install).peekNextStartedActivity() != null);
        Intent intent = shadowOf(install).getNextStartedActivity();
        assertEquals(InstallTaskActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("XB0001", intent.getStringExtra("boxCode"));
        // Index 1 is this second check; the feedback stored earlier sits at index 0.
        assertEquals(1, stored("openChecks").get(1).getIntValue("status"));
    }

    @Test
    public void repairmanCheckRules() {
        Activity home = login("13800000010", PASSWORD);
        CheckScanActivity check = tile(home, "创建开箱校验任务", CheckScanActivity.class);
        click(check, R.id.bt_commit);
        // Committing with no box scanned only shows a toast.
        assertEquals("请扫描一个箱码", ShadowToast.getTextOfLatestToast());
        // an unknown box goes back to the scan page
        scan(check, "XB9999");
        click(check, R.id.bt_commit);
        // An unknown box is accepted by the camera and refused only on commit. After that, the
        // scan fragment and its camera view are put back.
        awaitToast("箱码不存在");
        // Both conditions are needed, because the fragment swap alone is not enough until its view
        // holds the camera for the next scan.
        await(() -> check.getSupportFragmentManager().findFragmentById(R.id.rl_container) instanceof CheckScanFragment
                && check.findViewById(R.id.zBarView) != null);
        scan(check, "XB0002");
        awaitText(check, "已扫描1箱");
        scan(check, "XB0004");
        // A second box is refused while one is already scanned.
        assertEquals("一次只能开箱校验一个箱子", ShadowToast.getTextOfLatestToast());
        click(check, R.id.bt_commit);
        awaitText(check, "集中器");
        // the repairman's confirmation goes to the construction side, like its fetch and feedback
        click(check, R.id.bt_okclose);
        awaitToast("提交成功");
        // Confirmation by this user is stored with construction scope.
        assertEquals("construction", stored("openChecks").get(0).getString("scope"));
    }
}
