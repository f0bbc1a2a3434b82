/*
 * Robolectric tests of the password-change screen for a signed-in account. A helper types the old
 * and new passwords and taps update. The tests then check, through SDK logins, which password the
 * account accepts, and on success that the preferences screen reopens as a new task.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.others.AccountTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.Const;

@RunWith(RobolectricTestRunner.class)
public class ChangementMdpActivityTest {

    /**
     * Opens the screen, fills both fields and taps update; it returns without waiting for the
     * answer.
     */
    private ChangementMdpActivity change(String oldPassword, String newPassword) {
        ChangementMdpActivity screen = open(ChangementMdpActivity.class);
        type(screen, R.id.editTextOldPassword, oldPassword);
        type(screen, R.id.editTextNewPassword, newPassword);
        screen.findViewById(R.id.updateData).performClick();
        return screen;
    }

    @Test
    public void newPasswordIsSetAndPreferencesReopen() {
        signedIn();
        change(PASSWORD, "Bus-2025");
        Intent preferences = nextStarted();
        assertEquals(PreferencesActivity.class.getName(), preferences.getComponent().getClassName());
        // Preferences is reopened as the root of a new, cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, preferences.getFlags());
        HMPServiceInstallation sdk = new HMPServiceInstallation(app());
        // The new password now logs in with result 0, and the old one gets result 2, the same
        // result whose message the wrong-password test expects.
        assertEquals(0, sdk.connectUser(Const.serviceID, Const.language, EMAIL, "Bus-2025").connectionResult);
        assertEquals(2, sdk.connectUser(Const.serviceID, Const.language, EMAIL, PASSWORD).connectionResult);
    }

    @Test
    public void wrongOldPasswordMarksTheField() {
        signedIn();
        ChangementMdpActivity screen = change("not-my-password", "Bus-2025");
        EditText old = screen.findViewById(R.id.editTextOldPassword);
        // The check answers later, so the test waits for the error to be set.
        waitUntil(() -> old.getError() != null);
        assertEquals(screen.getString(R.string.ko_connection_2), old.getError().toString());
        // The field stays enabled for another try, and the account keeps its original password.
        assertTrue(old.isEnabled());
        assertEquals(0, new HMPServiceInstallation(app()).connectUser(Const.serviceID, Const.language, EMAIL, PASSWORD).connectionResult);
    }
}
