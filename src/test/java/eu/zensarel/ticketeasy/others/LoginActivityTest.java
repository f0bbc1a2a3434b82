/*
 * Checks the login screen used to bring back an account from a former phone. logIn fills in the
 * email and password and taps next. A correct login moves from the first step to the second.
 * There, getAccount installs the account, the service goes online, and the screen leads on to the
 * migration. Refused credentials keep the first step and put the matching message on the email
 * field.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.others.AccountTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.migration.MigrationActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Both fields are typed before the next button is tapped, because the login reads them at
     * click time.
     */
    private static void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.floatingAction_next).performClick();
    }

    @Test
    public void accountIsRecoveredOnThisPhoneThenMigrationGoesOn() {
        accountOnFormerPhone();
        LoginActivity login = open(LoginActivity.class);
        // For an account kept on a former phone, the create-account entry is hidden; forgotten
        // passwords are sent to a web page in the browser.
        assertFalse(shown(login, R.id.create_account));
        login.findViewById(R.id.forgetPassword).performClick();
        Intent reset = nextStarted();
        assertEquals(Intent.ACTION_VIEW, reset.getAction());
        assertEquals("https://compte.ticketeasy.example/mot-de-passe-oublie", reset.getDataString());

        logIn(login, EMAIL, PASSWORD);
        waitUntil(() -> shown(login, R.id.second_step));
        assertFalse(shown(login, R.id.first_step));
        // Passing the credentials check does not yet put the service online; that happens only
        // after getAccount is tapped and the installation panel completes.
        assertFalse(new HMPServiceManagement(app()).getIsOnline());
        login.findViewById(R.id.getAccount).performClick();
        FrameLayout panel = login.findViewById(R.id.item_chargement);
        // The action button appears only when the installation in the loading panel has ended,
        // with the check image and the "Installation terminée" title.
        waitUntil(() -> shown(login, R.id.button_action));
        assertTrue(shown(login, R.id.img_gif_check));
        assertEquals("Installation terminée", ((TextView) panel.findViewById(R.id.title)).getText().toString());
        assertTrue(new HMPServiceManagement(app()).getIsOnline());
        assertEquals("Suivant", text(login, R.id.button_action));
        login.findViewById(R.id.button_action).performClick();
        Intent next = nextStarted();
        assertEquals(MigrationActivity.class.getName(), next.getComponent().getClassName());
        // Migration type 1 is the one started after logging in. The new-task and clear-task flags
        // leave the migration as the only screen in the task.
        assertEquals(1, next.getIntExtra(MigrationActivity.MIGRATION_EXTRA_TYPE_KEY, -1));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void refusedCredentialsMarkTheEmailField() {
        accountOnFormerPhone();
        LoginActivity login = open(LoginActivity.class);
        EditText email = login.findViewById(R.id.editTextEmail);
        // The three attempts are an unknown email, a wrong password and a malformed email;
        // messages[i] is the error the email field must show for credentials[i].
        String[][] credentials = {{"paul@example.fr", PASSWORD}, {EMAIL, "wrong"}, {"marie.durand", PASSWORD}};
        int[] messages = {R.string.ko_connection_1, R.string.ko_connection_2, R.string.ko_connection_3};
        for (int i = 0; i < messages.length; i++) {
            logIn(login, credentials[i][0], credentials[i][1]);
            String message = login.getString(messages[i]);
            // The message is read into a local variable so the lambda can capture it; the wait
            // ends only when the email field's error equals that exact text.
            waitUntil(() -> email.getError() != null && email.getError().toString().equals(message));
            assertTrue(shown(login, R.id.first_step));
        }
        // After three refused logins, the service must still be offline.
        assertFalse(new HMPServiceManagement(app()).getIsOnline());
    }
}
