/*
 * Drives the app's shared screens end to end under Robolectric against the test backend from
 * AppTestBase: registration, the personal page, the profile and QR pages, feedback and the privacy
 * policy. Each test starts from a LoginActivity or a login, clicks views, follows each started
 * activity with next, then checks toasts, popups, loaded URLs and the rows the backend stored. The
 * static helpers find popup list rows by their visible text, so a choice can be made without
 * knowing adapter positions. waitUntil covers the steps whose results arrive asynchronously.
 */
package com.pelnotra.supplieshousekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.activitys.DownQrCodeActivity;
import com.pelnotra.supplieshousekeeper.activitys.FeedBackActivity;
import com.pelnotra.supplieshousekeeper.activitys.LoginActivity;
import com.pelnotra.supplieshousekeeper.activitys.PersonInfoActivity;
import com.pelnotra.supplieshousekeeper.activitys.PrivacyPolicyActivity;
import com.pelnotra.supplieshousekeeper.activitys.RegisterActivity;
import com.pelnotra.supplieshousekeeper.activitys.UserActivity;
import com.pelnotra.supplieshousekeeper.activitys.driver.DriverMainActivity;
import com.pelnotra.supplieshousekeeper.ui.edit.MyClickEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.MyEditView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

public class CommonScreensTest extends AppTestBase {

    /** Taps the row of the popup list (id) that shows the given text, once the list has it. */
    private static void pickRow(int listId, String text) {
        // The popup list fills asynchronously, so this polls until a child with the text exists;
        // the row is then looked up again because the lambda's result is not kept.
        waitUntil(() -> row((RecyclerView) popupView(listId), text) != null);
        row((RecyclerView) popupView(listId), text).performClick();
    }

    /**
     * Only children currently attached to the RecyclerView are searched, so a row outside the
     * laid-out range is not found; the first match wins and null means none.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search: a TextView matches when its text equals the target character by
     * character (contentEquals also accepts styled text), and a ViewGroup matches when any
     * descendant does.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Logs in with the shared test password, taps the personal-page entry on the home screen and
     * returns the UserActivity it starts; the phone must belong to a seeded account.
     */
    private UserActivity myPage(String phone) {
        Activity home = login(phone, PASSWORD);
        home.findViewById(R.id.rl_preson).performClick();
        return next(home, UserActivity.class);
    }

    private static void assertOpensLoginWithTaskCleared(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull(intent);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking keeps only the two bits, so extra flags are tolerated: NEW_TASK | CLEAR_TASK |
        // CLEAR_TOP passes, while NEW_TASK alone leaves 0x10000000 and fails, meaning the login
        // screen would not replace the back stack.
        assertEquals(flags, intent.getFlags() & flags);
        next(from, LoginActivity.class);
    }

    @Test
    public void registrationRefusesABadIdCardAndSendsAGoodOne() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        ((MyClickEditView) register.findViewById(R.id.et_role)).getInputTextView().performClick();
        pickRow(R.id.ry_content, "运输司机");
        ((MyClickEditView) register.findViewById(R.id.myclickeditview_suoshucompany)).getInputTextView().performClick();
        pickRow(R.id.rv_serach, "顺达运输有限公司");
        ((MyClickEditView) register.findViewById(R.id.myclickeditview_servicecompany)).getInputTextView().performClick();
        pickRow(R.id.rv_serach, "北岭供电服务公司");
        MyEditView plate = register.findViewById(R.id.et_carcode);
        // Choosing the driver role must reveal the plate field, so its visibility is checked
        // before it is filled.
        assertEquals(View.VISIBLE, plate.getVisibility());
        ((MyEditView) register.findViewById(R.id.et_name)).setInputText("韩新司机");
        ((MyEditView) register.findViewById(R.id.et_phone)).setInputText("13912345678");
        plate.setInputText("苏B54321");
        MyEditView idCard = register.findViewById(R.id.et_id);
        // The row count is taken before submitting so the later check proves exactly one user was
        // added.
        int users = backend.store.table("users").size();

        // The rejected and accepted numbers differ only in their last character, so this step
        // shows a wrong final digit is caught and nothing is sent.
        idCard.setInputText("320106199506120027");
        register.findViewById(R.id.bt_commit).performClick();
        assertEquals("身份证号格式异常请重新输入", ShadowToast.getTextOfLatestToast());

        idCard.setInputText("320106199506120026");
        register.findViewById(R.id.bt_commit).performClick();
        // The success toast appears only after the request round trip, hence the wait rather than
        // a direct assertion.
        waitUntil(() -> "注册请求发送成功请等待管理员审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(users + 1, backend.store.table("users").size());
        JSONObject user = backend.store.find("users", "phone", "13912345678");
        assertEquals("韩新司机", user.getString("name"));
        // The driver role picked in the list is stored as the code 4.
        assertEquals("4", user.getString("role"));
        assertEquals("320106199506120026", user.getString("idCard"));
        assertEquals("苏B54321", user.getString("plateNum"));
        assertEquals("顺达运输有限公司", user.getString("subordinateCompany"));
        assertEquals("北岭供电服务公司", user.getString("serviceCompany"));

        // Logging in with the new phone must land on the driver home screen, showing the stored
        // role decides where login leads.
        assertEquals(DriverMainActivity.class, login("13912345678", PASSWORD).getClass());
    }

    @Test
    public void myPageShowsTheNameAndLogoutReturnsToLogin() {
        UserActivity my = myPage("13800000006");
        assertEquals("郑质检", ((TextView) my.findViewById(R.id.content_name)).getText().toString());
        my.findViewById(R.id.bt_logout).performClick();
        assertEquals("是否确认退出登录？", ((TextView) popupView(R.id.tv_confirm_text)).getText().toString());
        // Confirming the popup is what triggers the logout; the intent check below then expects
        // the login screen in a cleared task.
        confirmPopup();
        assertOpensLoginWithTaskCleared(my);
    }

    @Test
    public void personalQrPageShowsTheProfileAndLogsOut() {
        UserActivity my = myPage("13800000004");
        my.findViewById(R.id.rl_name).performClick();
        PersonInfoActivity info = next(my, PersonInfoActivity.class);
        String text = screenText(info);
        // Every profile field, including id card, role, both companies and plate, must appear
        // somewhere in the screen's collected text.
        for (String shown : new String[]{"周司机", "13800000004", "440103199205050050", "运输司机", "顺达运输有限公司", "江南电网运维公司", "浙A12345"}) {
            assertTrue(shown, text.contains(shown));
        }
        ImageView qr = info.findViewById(R.id.iv_personqrcode);
        // The QR image is set after the page opens, so the test waits for a drawable before
        // logging out.
        waitUntil(() -> qr.getDrawable() != null);
        info.findViewById(R.id.bt_logout).performClick();
        confirmPopup();
        assertOpensLoginWithTaskCleared(info);

        my.findViewById(R.id.rl_qrcode).performClick();
        DownQrCodeActivity download = next(my, DownQrCodeActivity.class);
        // Unlike the profile page, the download page must show its QR image as soon as it is set
        // up, with no wait.
        assertNotNull(((ImageView) download.findViewById(R.id.iv_qrcode)).getDrawable());
    }

    @Test
    public void feedbackIsSentAndEmptyFeedbackRefused() {
        UserActivity my = myPage("13800000005");
        my.findViewById(R.id.rl_feedback).performClick();
        FeedBackActivity feedback = next(my, FeedBackActivity.class);
        // With both fields empty the submit is refused by a toast and the page stays open.
        feedback.findViewById(R.id.tv_operate).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback)).setText("扫码页面偶尔卡顿");
        ((EditText) feedback.findViewById(R.id.contact)).setText("13800000005");
        feedback.findViewById(R.id.tv_operate).performClick();
        // The page finishes only after a successful send, so isFinishing marks completion.
        waitUntil(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.store.table("feedbacks").size());
        JSONObject stored = backend.store.table("feedbacks").getJSONObject(0);
        // The stored userId must be the id of the logged-in account; the form itself has no field
        // for it.
        assertEquals("6", stored.getString("userId"));
        assertEquals("扫码页面偶尔卡顿", stored.getString("content"));
        assertEquals("13800000005", stored.getString("contact"));
    }

    @Test
    public void privacyPageAndDialogLoadFromTheBackend() throws Exception {
        // Checks the backend serves the policy page itself before the screens are pointed at it.
        assertTrue(new String(fetch("/wuziguanjia/index.html"), StandardCharsets.UTF_8).contains("隐私政策"));
        // the dialog shows at the first start until the user agrees
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DialogFragment dialog = (DialogFragment) login.getFragmentManager().findFragmentByTag("PrivacyDialogFragment");
        // The dialog's WebView must load the same path under apiBase.
        assertEquals(apiBase() + "/wuziguanjia/index.html", shadowOf((WebView) dialog.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
        dialog.getView().findViewById(R.id.agree).performClick();
        // Agreeing dismisses the dialog; the removal may be deferred, so the test waits for the
        // fragment to disappear.
        waitUntil(() -> login.getFragmentManager().findFragmentByTag("PrivacyDialogFragment") == null);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh LoginActivity shows no dialog, so the agreement outlives the first activity
        // instance.
        assertNull(again.getFragmentManager().findFragmentByTag("PrivacyDialogFragment"));

        UserActivity my = myPage("13800000003");
        my.findViewById(R.id.rl_privacy).performClick();
        PrivacyPolicyActivity page = next(my, PrivacyPolicyActivity.class);
        // The privacy entry on the personal page loads the same backend URL as the first-start
        // dialog.
        assertEquals(apiBase() + "/wuziguanjia/index.html", shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }
}
