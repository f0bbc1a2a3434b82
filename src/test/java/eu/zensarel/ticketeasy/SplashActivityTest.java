/*
 * Drives SplashActivity through its branches. Each test first sets up the device (NFC,
 * permissions, battery exemption) and the SDK's stored state through AppTestSupport, then starts
 * the splash. It then checks what the splash did next: the activity it starts, the dialog it shows
 * or the preference it writes.
 */
package eu.zensarel.ticketeasy;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import eu.zensarel.ticketeasy.installation.InstallationActivity;
import eu.zensarel.ticketeasy.installation.PrefManager;
import eu.zensarel.ticketeasy.installation.WelcomeActivity;
import eu.zensarel.ticketeasy.migration.MigrationActivity;
import eu.zensarel.ticketeasy.others.ErrorPageActivity;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;
import io.easyprefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * setup() takes a new activity instance through its start-up lifecycle, so the splash's launch
     * logic runs. Tests that call this twice are checking the behaviour on a second app start.
     */
    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void firstStartFetchesTheServiceListAndOpensWelcome() {
        deviceReady();
        start();
        assertStarted(WelcomeActivity.class);
        // A fresh HMPSSEManagement is used so that the check reads back what the splash stored
        // rather than the splash's own object.
        assertNotNull(new com.android.digimobee.hcemobeepass.HMPAPI.HMPSSEManagement(app()).getServiceList(0, Const.language).serviceList);
    }

    @Test
    public void installedServicePreparesTheAppAndOpensMigration() {
        deviceReady();
        // installed() leaves the SSE, the user and the service all installed, which is the state
        // the installation screen leaves behind.
        installed();
        start();
        Intent intent = nextStarted();
        assertEquals(MigrationActivity.class.getName(), intent.getComponent().getClassName());
        // An absent extra reads as 0, so this assertion also fails if the splash does not put the
        // migration type on the intent.
        assertEquals(3, intent.getIntExtra(MigrationActivity.MIGRATION_EXTRA_TYPE_KEY, 0));
    }

    @Test
    public void storedServiceNotInstalledOpensWelcomeFirstThenInstallation() {
        deviceReady();
        // The service list is fetched, but nothing is installed yet.
        serviceListFetched();
        start();
        // The first-time flag is still set, so the welcome screen comes first.
        assertStarted(WelcomeActivity.class);

        // Once the first-time flag is cleared, the same stored state takes the second start to the
        // installation screen instead.
        new PrefManager(app()).setFirstTimeLaunch(false);
        start();
        assertStarted(InstallationActivity.class);
    }

    @Test
    public void storedServiceInErrorClosesTheAppOnTheErrorPage() {
        deviceReady();
        serviceListFetched();
        // installService is called here without the installSSE and registerUser steps that
        // installed() runs first.
        new HMPServiceInstallation(app()).installService(Const.serviceID, Const.language);
        new PrefManager(app()).setFirstTimeLaunch(false);
        start();
        Intent intent = nextStarted();
        assertEquals(ErrorPageActivity.class.getName(), intent.getComponent().getClassName());
        // A_CLOSE_APP makes CustomAlert open the error page with new-task and clear-task flags, so
        // closing that page closes the app.
        assertEquals(Const.A_CLOSE_APP, intent.getStringExtra("error_action"));
    }

    @Test
    public void unreadablePhoneDataStopsAtTheSecurityError() throws Exception {
        deviceReady();
        File dir = new File(app().getFilesDir(), "hmp");
        dir.mkdirs();
        // Malformed JSON in hmp/device.json, the phone-side state file, makes the SDK's phone data
        // unreadable.
        Files.write(new File(dir, "device.json").toPath(), "{broken".getBytes());
        start();
        Intent intent = nextStarted();
        assertEquals(ErrorPageActivity.class.getName(), intent.getComponent().getClassName());
        // The test expects the error text to include the support contact rather than a generic
        // message.
        assertTrue(intent.getStringExtra("error_txt").contains("support@ticketapp.example"));
    }

    @Test
    public void nfcOffKeepsTheSplashAndOpensNfcSettings() {
        deviceReady();
        // This overrides the NFC state that deviceReady set on. Const.checkNFC then shows a toast
        // and opens the NFC settings.
        nfc(false);
        installed();
        SplashActivity splash = start();
        assertEquals(Settings.ACTION_NFC_SETTINGS, nextStarted().getAction());
        waitUntil(() -> true);
        // After opening the settings, the splash stays open and starts no further screen.
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void batteryExplainerAcceptOpensTheExemptionRequestOnce() {
        deviceReady();
        // The battery exemption is revoked after deviceReady so that the splash shows its battery
        // explainer.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), false);
        start();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStarted().getAction());
        // Accepting also stores the seen flag through Prefs.
        assertTrue(Prefs.read().content("HAS_ALREADY_SAW_BATTERY_OPTIMISATION_DIALOG", false));
    }

    @Test
    public void batteryExplainerDeclinedStopsAndShowsAgainNextStart() {
        deviceReady();
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), false);
        start();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        // Cancelling counts as declining: no settings request is started.
        first.cancel();
        assertNull(shadowOf(app()).getNextStartedActivity());

        start();
        // The wait also requires a different dialog from the first one, which proves the second
        // start showed the explainer again.
        waitUntil(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    @Test
    public void storageExplainerAcceptRequestsThePermissionsAndDeclineCloses() {
        // Only NFC and the battery exemption are set here; the storage permissions stay ungranted,
        // so the splash shows its storage explainer in CustomAlert.dialog.
        nfc(true);
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        SplashActivity splash = start();
        waitUntil(() -> CustomAlert.dialog != null && CustomAlert.dialog.isShowing());
        // Accepting requests both storage permissions, write first and then read, which is the
        // order the assertion compares.
        CustomAlert.dialog.findViewById(R.id.txt_button_accept).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        SplashActivity second = start();
        waitUntil(() -> CustomAlert.dialog != null && CustomAlert.dialog.isShowing());
        // The decline is tested on a second splash instance, and declining finishes that instance.
        CustomAlert.dialog.findViewById(R.id.txt_button_decline).performClick();
        assertTrue(second.isFinishing());
    }
}
