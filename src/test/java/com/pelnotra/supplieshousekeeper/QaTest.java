/*
 * Robolectric tests drive the QA user's screens against an in-process backend, then check both
 * what the UI shows and the rows and files that backend stored. Each test logs in as QA and opens
 * a screen from a home tile or the finished-work entry. It fills forms with helpers shared with
 * ReceiveAndCheckTest plus local ones, and delivers photos through PictureSelector's static result
 * listener. Input data comes two ways: sendParcel posts a parcel through the API as the warehouse
 * admin, while seedFinishedWork writes records straight into the store tables. Finished-work tests
 * find the list of the visible tab and count task rows by their node fields.
 */
package com.pelnotra.supplieshousekeeper;

import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.await;
import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.awaitToast;
import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.pick;
import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.row;
import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.scanInto;
import static com.pelnotra.supplieshousekeeper.ReceiveAndCheckTest.scanWithScanner;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.pelnotra.supplieshousekeeper.activitys.FinishSendExpressTaskDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.LookImageActivity;
import com.pelnotra.supplieshousekeeper.activitys.LookPDFActivity;
import com.pelnotra.supplieshousekeeper.activitys.ReceiveExpressTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.SendBackExpressTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.qa.CreateQaTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.qa.FinishQaCheckTaskDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.qa.FinishSendBackExpressTaskDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.qa.QaFinishTaskActivity;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.ui.edit.MyClickEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.MyEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.MyRadioView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * QA (role 6): receiving parcels, test reports, send-backs and the finished-work lists.
 */
public class QaTest extends AppTestBase {
    /**
     * Login phone of the QA account; QA_ID is the userId the backend is expected to stamp on every
     * record this account creates.
     */
    private static final String QA_PHONE = "13800000006";
    private static final String QA_ID = "7";
    /**
     * Minimal PDF bytes used both as the uploaded report and as the served file, so tests can
     * compare what comes back byte for byte.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

    /**
     * Runs before each test, so the screens' permission checks for camera, storage and location
     * see them granted and no permission dialog appears.
     */
    @Before
    public void grant() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Opens the home tile (0 receive, 1 test, 2 send back) and the screen it starts. */
    private static <T extends Activity> T tile(Activity home, int index, Class<T> screen) {
        ((ViewGroup) home.findViewById(R.id.ll_taskcontainer)).getChildAt(index).performClick();
        // The index is the child position in ll_taskcontainer, so reordering the home tiles
        // silently changes which screen each test opens.
        return next(home, screen);
    }

    /**
     * Sets the text straight on the inner input view without moving focus, unlike the focus-driven
     * entry used for the other-institution waybill.
     */
    private static void type(Activity a, int id, String text) {
        ((MyEditView) a.findViewById(id)).getInputView().setText(text);
    }

    /** A small real photo file, as the camera leaves it, wrapped the way PictureSelector returns it. */
    private static LocalMedia photo(String name) throws IOException {
        // The file's content is just the name in UTF-8, so a test can later fetch the uploaded
        // file and compare it to the name, for example "receive0".
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        return media;
    }

    /**
     * Taps a photo slot (opens the camera) and delivers the shot to the callback that tap registered.
     * PictureSelector's DoubleUtils drops a tap within 800 ms of wall-clock time (not the looper's clock)
     * after the last one, leaving the static listener of an earlier screen or test; a real shot takes longer,
     * so its last-tap time is cleared.
     */
    private static void shoot(RecyclerView grid, int position, String name) throws IOException {
        // Advances the main looper by one second so work from the previous tap or screen has run
        // before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // Cleared first so the onResult call fails with a NullPointerException if the tap did not
        // register a fresh listener, instead of feeding a stale one.
        PictureSelectionConfig.listener = null;
        grid.getChildAt(position).performClick();
        // Delivers a one-element result list, as a single camera shot would.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(photo(name))));
        // Lets the adapter apply the new photo before the next shoot reads the child at the next
        // position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A parcel the seeded warehouse admin (role 3) sends to institution qcId, as the app sends it. */
    private void sendParcel(String courierNum, String boxCode, int qcId, int sendBack) {
        // qcId picks the receiving institution and sendBack is sent as 1 or 0; the QA tests use
        // qcId 1 for their own institution and 2 for another.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("courierNum", courierNum).addFormDataPart("boxCode", boxCode)
                .addFormDataPart("courierCompany", "顺丰速运").addFormDataPart("qcId", String.valueOf(qcId))
                .addFormDataPart("qcName", "").addFormDataPart("sendBack", String.valueOf(sendBack))
                .addFormDataPart("lng", "116.4").addFormDataPart("lat", "39.9");
        // Four one-byte image parts named p0 to p3 under the same "files" field.
        for (int i = 0; i < 4; i++) {
            body.addFormDataPart("files", "p" + i + ".jpg", RequestBody.create(new byte[]{1}, MediaType.get("image/jpeg")));
        }
        // The token is taken for the warehouse admin's phone, so the parcel is sent as that user
        // and not as QA.
        post(token("13800000003"), "/warehouse/courier/saveCourier", body.build());
    }

    /**
     * Rows of a backend table, read directly for assertions rather than through the app.
     */
    private List<JSONObject> stored(String table) {
        return backend.store.rows(table);
    }

    /**
     * Receiving a parcel sent to QA's own institution stores exactly one receive record with the
     * typed fields and the four shot photos.
     */
    @Test
    public void receivesAParcelSentToTheInstitution() throws IOException {
        sendParcel("SF1000000001", "XB0001", 1, 1);
        ReceiveExpressTaskActivity receive = tile(login(QA_PHONE, PASSWORD), 0, ReceiveExpressTaskActivity.class);
        scanInto(receive, R.id.tv_expresscode, "SF1000000001");
        MyRadioView sendBack = receive.findViewById(R.id.radio_sendback);
        // Waits until the send-back yes button is disabled, which shows the screen has loaded the
        // parcel's data after the scan; the next assertion then checks it matches the sendBack 1
        // that was posted.
        await(() -> !sendBack.findViewById(R.id.rb_yes).isEnabled());
        assertTrue(sendBack.isChooseYes());
        type(receive, R.id.tv_boxcode, "XB0001");
        pick(receive, R.id.select_expresscompanyname, "顺丰速运");
        RecyclerView grid = receive.findViewById(R.id.rv_photo);
        // Fills photo slots 0 to 3 with files named receive0 to receive3.
        for (int i = 0; i < 4; i++) {
            shoot(grid, i, "receive" + i);
        }
        // a double tap receives the parcel once
        receive.findViewById(R.id.bt_expresscommit).performClick();
        receive.findViewById(R.id.bt_expresscommit).performClick();
        awaitToast("接收成功");
        await(receive::isFinishing);
        // Lets two more seconds pass so a second submission, if one were sent, would have finished
        // before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // One row after two taps proves the second tap did not create a duplicate.
        assertEquals(1, stored("qcReceives").size());
        // The latest toast is still the success text, so the second tap did not show an error
        // afterwards.
        assertEquals("接收成功", ShadowToast.getTextOfLatestToast());

        JSONObject rec = stored("qcReceives").get(0);
        assertEquals("SF1000000001", rec.getString("courierNum"));
        assertEquals("XB0001", rec.getString("boxCode"));
        assertEquals("顺丰速运", rec.getString("courierCompany"));
        assertEquals(1, rec.getIntValue("sendBack"));
        // userId comes from the session of the QA user who submitted, not from the form.
        assertEquals(QA_ID, rec.getString("userId"));
        // Slot 0 was shot as receive0 and slot 3 as receive3, so these checks pin the waybill
        // photo to slot 0 and the product photo to slot 3.
        assertEquals("receive0", new String(fetch(rec.getString("courierNumberImg")), StandardCharsets.UTF_8));
        assertEquals("receive3", new String(fetch(rec.getString("productImg")), StandardCharsets.UTF_8));
    }

    /**
     * A test report is created with a picked PDF and two of three shot photos, after the middle
     * photo is deleted.
     */
    @Test
    public void createsATestReportWithPdfAndPhotos() throws IOException {
        CreateQaTaskActivity create = tile(login(QA_PHONE, PASSWORD), 1, CreateQaTaskActivity.class);
        // The screen shows the logged-in QA's name and institution before anything is typed.
        assertTrue(screenText(create).contains("郑质检"));
        assertTrue(screenText(create).contains("华测产品质量检验中心"));
        type(create, R.id.et_boxcode, "XB0001");
        scanInto(create, R.id.et_serial, "SN70010002");

        create.findViewById(R.id.tv_uploadreport).performClick();
        // Tapping upload starts a GET_CONTENT chooser for PDFs; the test plays the chooser by
        // registering the content and returning its URI.
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("application/pdf", picker.intent.getType());
        Uri pdf = Uri.parse("content://com.android.providers.downloads.documents/document/report.pdf");
        // Without a registered stream the screen could not read the URI in Robolectric.
        shadowOf(create.getContentResolver()).registerInputStream(pdf, new ByteArrayInputStream(PDF));
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(pdf));
        // The displayed name matches the last path segment of the returned URI.
        assertEquals("report.pdf", ((MyClickEditView) create.findViewById(R.id.et_reportname)).getText());

        // each shot is added after the earlier ones, before the add tile
        RecyclerView grid = create.findViewById(R.id.ry_photo);
        shoot(grid, 0, "a");
        shoot(grid, 1, "b");
        shoot(grid, 2, "c");
        // Three photos plus the add tile give 4 items.
        assertEquals(4, grid.getAdapter().getItemCount());
        // deleting the second photo keeps the first and the third
        grid.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two photos plus the add tile give 3 items.
        assertEquals(3, grid.getAdapter().getItemCount());

        create.findViewById(R.id.bt_create_report).performClick();
        awaitToast("创建检测报告成功");
        await(create::isFinishing);

        // get(0) is the only report, since the store starts with none in this test.
        JSONObject report = stored("qcReports").get(0);
        assertEquals("XB0001", report.getString("boxCode"));
        assertEquals("SN70010002", report.getString("sn"));
        // The product name is never typed in this test, so the stored name must come from the
        // backend for serial SN70010002.
        assertEquals("智能电能表", report.getString("name"));
        // The served PDF must equal the bytes the content resolver handed out.
        assertArrayEquals(PDF, fetch(report.getString("pdfPath")));
        JSONArray images = report.getJSONArray("images");
        // Only photos a and c remain, in their original order, after b was deleted.
        assertEquals(2, images.size());
        assertEquals("a", new String(fetch(images.getString(0)), StandardCharsets.UTF_8));
        assertEquals("c", new String(fetch(images.getString(1)), StandardCharsets.UTF_8));
    }

    /**
     * Submitting a send-back stores the typed fields, the institution, the default function status
     * and both photos.
     */
    @Test
    public void sendsASampleBack() throws IOException {
        SendBackExpressTaskActivity send = tile(login(QA_PHONE, PASSWORD), 2, SendBackExpressTaskActivity.class);
        // The institution is preselected for the QA user, so fillSendBack never picks it.
        assertEquals("华测产品质量检验中心", ((MyClickEditView) send.findViewById(R.id.select_testcompanyname)).getText());
        fillSendBack(send);
        send.findViewById(R.id.bt_expresscommit).performClick();
        awaitToast("创建成功");
        await(send::isFinishing);

        JSONObject rec = stored("qcSendBacks").get(0);
        assertEquals("王收件", rec.getString("receiveUser"));
        assertEquals("XB0001", rec.getString("boxCode"));
        assertEquals("SN70010001", rec.getString("sn"));
        assertEquals("JD3000000003", rec.getString("newCourierNum"));
        assertEquals("京东物流", rec.getString("courierCompany"));
        // qcId 1 is the QA user's institution shown in the preselected field.
        assertEquals(1, rec.getIntValue("qcId"));
        // fillSendBack never touches the function radio, so 1 is what the untouched form submits.
        assertEquals(1, rec.getIntValue("functionStatus"));
        // Slot 0 was shot as waybill and slot 1 as product, which fixes the order of the two image
        // fields.
        assertEquals("waybill", new String(fetch(rec.getString("courierNumberImg")), StandardCharsets.UTF_8));
        assertEquals("product", new String(fetch(rec.getString("productImg")), StandardCharsets.UTF_8));
    }

    /**
     * Shared by the successful and the failed send-back tests: fills every field, scanning the
     * codes, and shoots both photo slots.
     */
    private static void fillSendBack(SendBackExpressTaskActivity send) throws IOException {
        type(send, R.id.myeditview_receive_person, "王收件");
        scanInto(send, R.id.tv_boxcode, "XB0001");
        scanInto(send, R.id.tv_goodserial, "SN70010001");
        scanInto(send, R.id.tv_expresscode, "JD3000000003");
        pick(send, R.id.select_expresscompanyname, "京东物流");
        RecyclerView grid = send.findViewById(R.id.rv_photo);
        shoot(grid, 0, "waybill");
        shoot(grid, 1, "product");
    }

    /** One record of each kind, as the three jobs store them, with served files. */
    private void seedFinishedWork() throws IOException {
        // Writes directly to the store, bypassing the API; saveFile returns a path that fetch and
        // the app can later read, and each file's content is its own name.
        JSONObject receive = new JSONObject().fluentPut("id", "2001").fluentPut("courierNum", "SF1000000001")
                .fluentPut("courierCompany", "顺丰速运").fluentPut("boxCode", "XB0001").fluentPut("sendBack", 1)
                .fluentPut("senderId", "4").fluentPut("userId", QA_ID).fluentPut("createTime", "2024-05-12 10:00:00");
        // Slot order matters: the details test taps photo 3 and expects the productImg file.
        String[] slots = {"courierNumberImg", "shippingMarkImg", "openBoxImg", "productImg"};
        for (String slot : slots) {
            receive.put(slot, backend.store.saveFile(slot + ".jpg", slot.getBytes(StandardCharsets.UTF_8)));
        }
        backend.store.table("qcReceives").add(receive);
        // A second, older receive with sendBack 0 and no images, so that date ordering and search
        // filtering have two tasks to work on.
        backend.store.table("qcReceives").add(new JSONObject().fluentPut("id", "2002").fluentPut("courierNum", "SF1000000009")
                .fluentPut("courierCompany", "顺丰速运").fluentPut("boxCode", "XB0002").fluentPut("sendBack", 0)
                .fluentPut("senderId", "4").fluentPut("userId", QA_ID).fluentPut("createTime", "2024-05-11 10:00:00"));
        // One report with the PDF and a single photo, so the report details screen should show one
        // image.
        backend.store.table("qcReports").add(new JSONObject().fluentPut("id", "2003").fluentPut("boxCode", "XB0001")
                .fluentPut("sn", "SN70010001").fluentPut("name", "智能电能表")
                .fluentPut("pdfPath", backend.store.saveFile("report.pdf", PDF))
                .fluentPut("images", Arrays.asList(backend.store.saveFile("meter.jpg", "meter".getBytes(StandardCharsets.UTF_8))))
                .fluentPut("userId", QA_ID).fluentPut("createTime", "2024-05-13 10:00:00"));
        // functionStatus 0 is what makes the send-back tab show the remark and the details radio
        // show "no".
        backend.store.table("qcSendBacks").add(new JSONObject().fluentPut("id", "2004").fluentPut("boxCode", "XB0001")
                .fluentPut("sn", "SN70010001").fluentPut("newCourierNum", "JD3000000003").fluentPut("courierCompany", "京东物流")
                .fluentPut("qcId", 1).fluentPut("qcName", "华测产品质量检验中心").fluentPut("receiveUser", "王收件")
                .fluentPut("functionStatus", 0)
                .fluentPut("courierNumberImg", backend.store.saveFile("waybill.jpg", "waybill".getBytes(StandardCharsets.UTF_8)))
                .fluentPut("productImg", backend.store.saveFile("product.jpg", "product".getBytes(StandardCharsets.UTF_8)))
                .fluentPut("userId", QA_ID).fluentPut("createTime", "2024-05-14 10:00:00"));
    }

    /**
     * Finished work is opened through rl_task rather than a numbered tile.
     */
    private static QaFinishTaskActivity finishedWork(Activity home) {
        home.findViewById(R.id.rl_task).performClick();
        return next(home, QaFinishTaskActivity.class);
    }

    /** The list of the tab now shown. */
    private static RecyclerView shownList(QaFinishTaskActivity finished) {
        // Returns the list in the first fragment that is visible and has a view; if more than one
        // is visible, fragment manager order decides.
        for (Fragment f : finished.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) {
                View list = f.getView().findViewById(R.id.rv_finishtask);
                // Falls back to ry_qa_report when the shown fragment has no rv_finishtask; a null
                // from that lookup is returned as is.
                return list != null ? (RecyclerView) list : f.getView().findViewById(R.id.ry_qa_report);
            }
        }
        // Reached when no fragment is both shown and inflated, for example if called before the
        // activity attached its tabs.
        throw new AssertionError("no list shown");
    }

    /**
     * Tests use index 0 for receives, 1 for reports and 2 for send-backs; idling lets the fragment
     * switch finish before shownList runs.
     */
    private static void selectTab(QaFinishTaskActivity finished, int index) {
        ((TabLayout) finished.findViewById(R.id.tblayout_topbarcontainer)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The finished-work list is browsed across all three tabs, and a scanned code narrows the
     * receive tab to one parcel.
     */
    @Test
    public void browsesAndSearchesFinishedWork() throws IOException {
        seedFinishedWork();
        QaFinishTaskActivity finished = finishedWork(login(QA_PHONE, PASSWORD));
        // 接收物资: newest first, rows expanded with the sender and the box's serials
        await(() -> screenText(finished).contains("快递单号：SF1000000001"));
        String text = screenText(finished);
        // The date header is laid out above the first task's waybill row.
        assertTrue(text.indexOf("2024-05-12") < text.indexOf("快递单号：SF1000000001"));
        // The seeded receive only holds senderId 4, so the shown sender name has to be looked up
        // from that id.
        assertTrue(text.contains("寄件人：李库管"));
        // the first task is 7 rows: it, company, number, sender, box and its 2 serials
        RecyclerView receives = shownList(finished);
        ((LinearLayoutManager) receives.getLayoutManager()).scrollToPositionWithOffset(7, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screenText(finished).contains("2024-05-11"));
        assertTrue(screenText(finished).contains("快递单号：SF1000000009"));
        // The last row belongs to the older task's box, whose serials come from the backend's
        // seeded data for box XB0002.
        receives.scrollToPosition(receives.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screenText(finished).contains("产品序列号：SN80020001"));

        // a scanned code becomes the search
        finished.findViewById(R.id.iv_camera).performClick();
        // The scanned code replaces the search text; the list then drops the parcel that does not
        // match.
        scanWithScanner(finished, "SF1000000009");
        await(() -> !screenText(finished).contains("SF1000000001"));
        assertTrue(screenText(finished).contains("快递单号：SF1000000009"));

        selectTab(finished, 1);
        // The report tab lists the seeded report by its serial and product name.
        await(() -> screenText(finished).contains("SN70010001"));
        assertTrue(screenText(finished).contains("智能电能表"));

        selectTab(finished, 2);
        await(() -> screenText(finished).contains("快递单号：JD3000000003"));
        assertTrue(screenText(finished).contains("接收人：王收件"));
        // collapsed until tapped; the remark tells the function state
        assertFalse(screenText(finished).contains("备注说明"));
        shownList(finished).getChildAt(0).performClick();
        // The remark text is only shown after the row is tapped open and reflects functionStatus
        // 0.
        await(() -> screenText(finished).contains("备注说明：破损"));
    }

    /**
     * Each tab's row opens its details screen, and the photo and PDF taps start the image and PDF
     * viewers with the served content.
     */
    @Test
    public void opensTheDetailsPhotosAndReport() throws IOException {
        seedFinishedWork();
        QaFinishTaskActivity finished = finishedWork(login(QA_PHONE, PASSWORD));
        await(() -> screenText(finished).contains("快递单号：SF1000000001"));
        // row finds the view in the list that shows the given text.
        View receiveRow = row(shownList(finished), "快递单号：SF1000000001");
        receiveRow.findViewById(R.id.tv_opendetails).performClick();
        FinishSendExpressTaskDetailsActivity receive = next(finished, FinishSendExpressTaskDetailsActivity.class);
        RecyclerView photos = receive.findViewById(R.id.rv_photo);
        // Waits for all four seeded image slots to be bound.
        await(() -> photos.getChildCount() == 4);
        assertTrue(screenText(receive).contains("已接收任务"));
        assertTrue(screenText(receive).contains("SF1000000001"));
        // The seeded receive has sendBack 1, shown as "yes".
        assertTrue(((MyRadioView) receive.findViewById(R.id.radio_sendback)).isChooseYes());
        photos.getChildAt(3).performClick();
        Intent look = shadowOf(receive).peekNextStartedActivity();
        // The viewer receives the full URL; cutting off apiBase leaves the stored path that fetch
        // expects.
        String url = ((LocalMedia) look.getParcelableExtra("LOCALMEDIA")).getPath();
        assertEquals("productImg", new String(fetch(url.substring(apiBase().length())), StandardCharsets.UTF_8));
        // next takes the started viewer off the queue, leaving the next check to see only later
        // starts.
        next(receive, LookImageActivity.class);

        selectTab(finished, 1);
        await(() -> shownList(finished).getChildCount() > 0);
        shownList(finished).getChildAt(0).performClick();
        FinishQaCheckTaskDetailsActivity report = next(finished, FinishQaCheckTaskDetailsActivity.class);
        await(() -> screenText(report).contains("SN70010001"));
        assertTrue(screenText(report).contains("郑质检"));
        assertTrue(screenText(report).contains("华测产品质量检验中心"));
        assertTrue(screenText(report).contains("report.pdf"));
        ((MyClickEditView) report.findViewById(R.id.et_reportname)).getInputTextView().performClick();
        // The PDF viewer is not started by the tap itself, so the test waits; its "path" extra is
        // a local file holding the downloaded bytes.
        await(() -> shadowOf(report).peekNextStartedActivity() != null);
        String path = shadowOf(report).peekNextStartedActivity().getStringExtra("path");
        assertArrayEquals(PDF, Files.readAllBytes(new File(path).toPath()));
        next(report, LookPDFActivity.class);
        RecyclerView reportPhotos = report.findViewById(R.id.ry_photo);
        // The seeded report has one image, so exactly one child is bound.
        await(() -> reportPhotos.getChildCount() == 1);
        reportPhotos.getChildAt(0).performClick();
        // getNextStartedActivity also removes the intent from the queue.
        assertEquals(LookImageActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());

        selectTab(finished, 2);
        await(() -> shownList(finished).getChildCount() > 0);
        shownList(finished).getChildAt(0).findViewById(R.id.tv_opendetails).performClick();
        FinishSendBackExpressTaskDetailsActivity sendBack = next(finished, FinishSendBackExpressTaskDetailsActivity.class);
        await(() -> screenText(sendBack).contains("JD3000000003"));
        String shown = screenText(sendBack);
        assertTrue(shown.contains("王收件"));
        assertTrue(shown.contains("京东物流"));
        assertTrue(shown.contains("郑质检"));
        // functionStatus 0 is shown as "no" on the radio.
        assertFalse(((MyRadioView) sendBack.findViewById(R.id.radio_function)).isChooseYes());
        // Two items for the two seeded photos, courierNumberImg and productImg.
        assertEquals(2, ((RecyclerView) sendBack.findViewById(R.id.rv_photo)).getAdapter().getItemCount());
    }

    /**
     * A parcel sent to institution 2 is flagged when its waybill is entered and refused on submit,
     * leaving the screen open and storing nothing.
     */
    @Test
    public void aParcelForAnotherInstitutionCannotBeReceived() throws IOException {
        sendParcel("ZT2000000002", "XB0003", 2, 0);
        ReceiveExpressTaskActivity receive = tile(login(QA_PHONE, PASSWORD), 0, ReceiveExpressTaskActivity.class);
        MyEditView waybill = receive.findViewById(R.id.tv_expresscode);
        // Focus is placed on the waybill before typing and then moved to the box code input; the
        // ownership warning appears after that focus change.
        waybill.getInputView().requestFocus();
        waybill.getInputView().setText("ZT2000000002");
        receive.findViewById(R.id.tv_boxcode).findViewById(R.id.et_input).requestFocus();
        awaitToast("当前快递不属于您所属的检测机构");
        type(receive, R.id.tv_boxcode, "XB0003");
        pick(receive, R.id.select_expresscompanyname, "中通快递");
        RecyclerView grid = receive.findViewById(R.id.rv_photo);
        for (int i = 0; i < 4; i++) {
            shoot(grid, i, "other" + i);
        }
        receive.findViewById(R.id.bt_expresscommit).performClick();
        // Even with every field and all four photos filled, the submit is refused with a different
        // message from the earlier warning.
        awaitToast("当前快递不属于您所属的公司,无法接收成功。");
        assertFalse(receive.isFinishing());
        assertTrue(stored("qcReceives").isEmpty());
    }

    /**
     * Each of the three forms refuses to submit with too few photos, or with no report and no
     * photos, and no table gains a row.
     */
    @Test
    public void eachFormNeedsItsPhotosOrReport() throws IOException {
        sendParcel("SF1000000001", "XB0001", 1, 1);
        Activity home = login(QA_PHONE, PASSWORD);
        ReceiveExpressTaskActivity receive = tile(home, 0, ReceiveExpressTaskActivity.class);
        scanInto(receive, R.id.tv_expresscode, "SF1000000001");
        type(receive, R.id.tv_boxcode, "XB0001");
        pick(receive, R.id.select_expresscompanyname, "顺丰速运");
        RecyclerView grid = receive.findViewById(R.id.rv_photo);
        // Only slots 0 to 2 are shot, leaving the fourth slot empty.
        for (int i = 0; i < 3; i++) {
            shoot(grid, i, "receive" + i);
        }
        receive.findViewById(R.id.bt_expresscommit).performClick();
        awaitToast("选择图片不能为空");

        CreateQaTaskActivity create = tile(home, 1, CreateQaTaskActivity.class);
        type(create, R.id.et_boxcode, "XB0001");
        // Typed rather than scanned, and neither a PDF nor a photo is added.
        type(create, R.id.et_serial, "SN70010001");
        create.findViewById(R.id.bt_create_report).performClick();
        awaitToast("请上传一份质检报告或相关图片。");

        SendBackExpressTaskActivity send = tile(home, 2, SendBackExpressTaskActivity.class);
        type(send, R.id.myeditview_receive_person, "王收件");
        type(send, R.id.tv_boxcode, "XB0001");
        type(send, R.id.tv_goodserial, "SN70010001");
        type(send, R.id.tv_expresscode, "JD3000000003");
        pick(send, R.id.select_expresscompanyname, "京东物流");
        // Only the first of the two send-back photos is shot.
        shoot(send.findViewById(R.id.rv_photo), 0, "waybill");
        send.findViewById(R.id.bt_expresscommit).performClick();
        awaitToast("选择图片不能为空");

        // Gives any late request a second to land before asserting that all three tables are still
        // empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(stored("qcReceives").isEmpty() && stored("qcReports").isEmpty() && stored("qcSendBacks").isEmpty());
    }

    /**
     * After a send-back fails because the backend is down, the back key still closes the screen.
     */
    @Test
    public void backWorksAgainAfterAFailedSendBack() throws IOException {
        SendBackExpressTaskActivity send = tile(login(QA_PHONE, PASSWORD), 2, SendBackExpressTaskActivity.class);
        fillSendBack(send);
        // Stopping the backend makes the submit fail instead of storing a row.
        backend.stop();
        send.findViewById(R.id.bt_expresscommit).performClick();
        awaitToast("创建失败，请稍后重试。");
        // A new backend on port 0, which lets the system choose a free port; the field is
        // reassigned so code that uses it later sees a running instance.
        backend = Backend.start(0);
        // The screen must finish, so the failed request left nothing blocking back.
        send.onBackPressed();
        assertTrue(send.isFinishing());
    }

    /**
     * Records with one shared create time arrive over two pages; the second page joins the
     * existing date group, and a further load adds nothing.
     */
    @Test
    public void laterPagesJoinTheDateGroupsAndPagingEnds() {
        // Thirty receives YT0000 to YT0029, all with the same create time, with ids from nextId.
        for (int i = 0; i < 30; i++) {
            backend.store.table("qcReceives").add(new JSONObject().fluentPut("id", String.valueOf(backend.store.nextId()))
                    .fluentPut("courierNum", String.format("YT%04d", i)).fluentPut("courierCompany", "圆通速递")
                    .fluentPut("boxCode", "XB0004").fluentPut("sendBack", 0).fluentPut("senderId", "4")
                    .fluentPut("userId", QA_ID).fluentPut("createTime", "2024-06-01 10:00:00"));
        }
        // Twenty-five send-backs JD0000 to JD0024 with the same create time.
        for (int i = 0; i < 25; i++) {
            backend.store.table("qcSendBacks").add(new JSONObject().fluentPut("id", String.valueOf(backend.store.nextId()))
                    .fluentPut("boxCode", "XB0001").fluentPut("sn", "SN70010001").fluentPut("newCourierNum", String.format("JD%04d", i))
                    .fluentPut("courierCompany", "京东物流").fluentPut("receiveUser", "王收件").fluentPut("functionStatus", 1)
                    .fluentPut("userId", QA_ID).fluentPut("createTime", "2024-06-01 10:00:00"));
        }
        QaFinishTaskActivity finished = finishedWork(login(QA_PHONE, PASSWORD));
        // receive rows start expanded: the 20 tasks of page 1 are 100 rows, more than the 30 tasks
        await(() -> tasks(shownList(finished)) == 20);
        // The first scroll to the end loads page 2, bringing the count to 30.
        scrollToEnd(finished);
        await(() -> tasks(shownList(finished)) == 30);
        // A second scroll finds no further page, so the count stays 30.
        scrollToEnd(finished);
        assertEquals(30, tasks(shownList(finished)));
        // All 30 tasks share one date, so page 2 must join the existing group rather than start a
        // new header.
        assertEquals(1, dateHeaders(shownList(finished)));

        // send-back rows: the last of page 1 expanded, then page 2
        selectTab(finished, 2);
        await(() -> tasks(shownList(finished)) == 20);
        RecyclerView list = shownList(finished);
        // Brings the 20th task, the last one on page 1, into view so its row can be tapped.
        list.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        // With newest first, page 1 holds JD0024 down to JD0005, so JD0005 is its last task;
        // tapping it expands it.
        row(list, "快递单号：JD0005").performClick();
        // More than 21 items means the expansion added child rows beyond the 20 task rows and any
        // footer.
        await(() -> list.getAdapter().getItemCount() > 21);
        scrollToEnd(finished);
        await(() -> tasks(shownList(finished)) == 25);
        scrollToEnd(finished);
        assertEquals(25, tasks(shownList(finished)));
        assertEquals(1, dateHeaders(shownList(finished)));
    }

    /**
     * Scrolls to the last item and runs the looper for half a second so the load-more callback and
     * its reply are handled.
     */
    private static void scrollToEnd(QaFinishTaskActivity finished) {
        RecyclerView list = shownList(finished);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Keeps only the nodes that carry DATE1, which the tests use to tell task rows from the child
     * rows of expanded tasks.
     */
    private static List<MyBaseExpandNode> taskRows(RecyclerView list) {
        List<MyBaseExpandNode> rows = new ArrayList<>();
        // The adapter must be a BaseQuickAdapter whose data are MyBaseExpandNode items; anything
        // else fails with a ClassCastException.
        for (Object o : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            if (((MyBaseExpandNode) o).getField(ExpandNodeFields.DATE1) != null) {
                rows.add((MyBaseExpandNode) o);
            }
        }
        return rows;
    }

    /**
     * Number of task rows now held by the adapter, expanded or not.
     */
    private static int tasks(RecyclerView list) {
        return taskRows(list).size();
    }

    /**
     * Counts task rows that also carry DATE; the tests expect only the first task of each date
     * group to hold it, so 30 tasks with one date give 1.
     */
    private static int dateHeaders(RecyclerView list) {
        int n = 0;
        for (MyBaseExpandNode row : taskRows(list)) {
            n += row.getField(ExpandNodeFields.DATE) != null ? 1 : 0;
        }
        return n;
    }
}
