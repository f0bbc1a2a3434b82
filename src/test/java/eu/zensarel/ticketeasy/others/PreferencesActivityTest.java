/*
 * Checks the preferences screen for two kinds of holders. A signed-in holder sees the card number,
 * profile and phone number, links to the password and about screens, a notification switch that
 * follows the system setting, and a token update that rewrites the device file. A holder known
 * only by the phone number installed with is asked to complete the profile and cannot change that
 * number. readQuietly lets a wait poll a file without throwing.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.others.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.Const;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Test
    public void signedInHolderSeesCardProfileAndSettings() throws Exception {
        signedIn();
        ActivityController<PreferencesActivity> controller = fromMoreTab(R.id.txt_preferences, PreferencesActivity.class);
        PreferencesActivity prefs = controller.get();
        waitUntil(() -> text(prefs, R.id.birthdate_user).equals("Né(e) le 14/07/1990"));
        String serial = new HMPServiceManagement(app()).getSerialNumber(Const.serviceID);
        // The serial number is read in hexadecimal and shown in decimal, so Long.parseLong with
        // radix 16 rebuilds the expected text.
        assertEquals("Numéro de carte : " + Long.parseLong(serial, 16), text(prefs, R.id.card_information));
        assertEquals("+33612345678", text(prefs, R.id.phone_number_info));
        assertEquals("Marie Durand", text(prefs, R.id.firstName_name));
        assertEquals(EMAIL, text(prefs, R.id.email_user));
        assertFalse(shown(prefs, R.id.complete_profile));

        prefs.findViewById(R.id.bloc_password).performClick();
        assertStarted(ChangementMdpActivity.class);
        prefs.findViewById(R.id.apropos).performClick();
        assertStarted(AproposActivity.class);

        Switch notifications = prefs.findViewById(R.id.sw_notifications);
        assertTrue(notifications.isChecked());
        // Tapping the switch opens the system's notification settings for this package instead of
        // changing the value itself.
        notifications.performClick();
        Intent settings = nextStarted();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app().getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // Notifications are turned off in the shadow NotificationManager, and the lifecycle is run
        // again so the switch shows the new system state.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> !notifications.isChecked());

        File device = new File(app().getFilesDir(), "hmp/device.json");
        // The device file's content is kept before the tap; the wait ends when a later read
        // differs, which shows the token update rewrote it.
        String before = new String(Files.readAllBytes(device.toPath()));
        prefs.findViewById(R.id.updateToken).performClick();
        waitUntil(() -> !before.equals(readQuietly(device)));
    }

    @Test
    public void phoneOnlyHolderCompletesProfileAndSetsPhoneOnce() {
        deviceReady();
        installed();
        PreferencesActivity prefs = open(PreferencesActivity.class);
        // Without a full profile, the complete-profile entry is shown and the user information
        // block is hidden.
        assertTrue(shown(prefs, R.id.complete_profile));
        assertFalse(shown(prefs, R.id.fl_userInformation));
        prefs.findViewById(R.id.complete_profile).performClick();
        assertStarted(MyAccountActivity.class);
        // The installation set the number: it can't be changed any more.
        prefs.findViewById(R.id.fl_phone_number).performClick();
        assertEquals(prefs.getString(R.string.info_cannot_set_phonenumber), ShadowToast.getTextOfLatestToast());
        // Refusing the phone change must start no further activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Returns an empty string instead of throwing when the file can't be read, so a polling lambda
     * can call it freely.
     */
    static String readQuietly(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
