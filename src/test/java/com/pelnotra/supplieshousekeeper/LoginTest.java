/*
 * Checks that login sends each role to its own home activity and that a refused login keeps the
 * user on the login screen. A table pairs test phone numbers with the expected home class. The
 * inherited login helper signs in with the shared PASSWORD and returns the activity that was
 * started. Login state lives in global configuration and shared preferences, so after the loop it
 * holds the last account in the table. The refusal test fills the form by hand with a known phone
 * and a wrong password, waits for the server's message, and checks that nothing navigates away.
 */
package com.pelnotra.supplieshousekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelnotra.supplieshousekeeper.activitys.LoginActivity;
import com.pelnotra.supplieshousekeeper.activitys.admin.TransferAndRepairAdminMapActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.BuilderMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.driver.DriverMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.entityadmin.EntityAdminMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.prepare.PrepareGoodMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.qa.QaCheckMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.repairman.RepairManMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.send.SendGoodMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.supperadmin.SupperAdminMapActivity;
import com.pelnotra.supplieshousekeeper.activitys.transfer.TransferMainActivity;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.util.file.SharedPreferencesUitl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void eachRoleLandsOnItsHome() {
        // Each row is {phone, expected home class}. Two different accounts, 13800000009 and
        // 13800000011, both land on TransferAndRepairAdminMapActivity.
        Object[][] table = {
                {"13800000000", SupperAdminMapActivity.class},
                {"13800000001", PrepareGoodMainActivity.class},
                {"13800000002", SendGoodMainActivity.class},
                {"13800000003", EntityAdminMainActivity.class},
                {"13800000004", DriverMainActivity.class},
                {"13800000005", BuilderMainActivity.class},
                {"13800000006", QaCheckMainActivity.class},
                {"13800000008", TransferMainActivity.class},
                {"13800000009", TransferAndRepairAdminMapActivity.class},
                {"13800000010", RepairManMainActivity.class},
                {"13800000011", TransferAndRepairAdminMapActivity.class},
        };
        for (Object[] row : table) {
            Activity home = login((String) row[0], PASSWORD);
            // The phone number is the assertion message, so a failure names the account. The two
            // classes are compared by name.
            assertEquals(row[0].toString(), ((Class<?>) row[1]).getName(), home.getClass().getName());
        }
        // the login state the other screens read is that of the last user
        assertEquals("11", Supplies.getConfiguration(GlobalConfigKeys.ROLE));
        // The login token saved by the last login must also be non-empty, in addition to the role
        // read above.
        assertFalse(SharedPreferencesUitl.getLoginToken().isEmpty());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() {
        // The activity is built directly rather than through the login helper, so the fields can
        // be filled with a valid phone and a wrong password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000005");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.bt_login).performClick();
        // The refusal arrives asynchronously. The toast must show the server's message text
        // exactly.
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The activity is not finishing and started nothing, so the user stays on the login page.
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
