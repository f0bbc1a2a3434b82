/*
 * Robolectric tests that drive the installation screen from phone entry through optional account
 * login to service installation, and check the views, the stored user, the notification and the
 * next screen started. Each test prepares the phone's service state, calls start(), and then uses
 * helpers that all read the activity kept in the field a. Taps on Next start lookups that answer
 * later, so answered() waits for Next to come back enabled before anything is checked.
 * holdInstallation() blocks the serial executor so the loading card can be seen while registration
 * and installation are queued. waitInstalled() then waits for the finished card and checks the
 * service list.
 */
package eu.zensarel.ticketeasy.installation;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPSSEManagement;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.ServiceInformationReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.SplashActivity;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.migration.MigrationActivity;
import eu.zensarel.ticketeasy.others.CGVActivity;
import eu.zensarel.ticketeasy.others.ErrorPageActivity;
import eu.zensarel.ticketeasy.others.RGPDActivity;
import eu.zensarel.ticketeasy.types.Const;

@RunWith(RobolectricTestRunner.class)
public class InstallationActivityTest {

    /**
     * After PHONE is typed, the stored user is expected to hold the number as "+33612345678".
     */
    private static final String PHONE = "06 12 34 56 78", EMAIL = "lea.martin@example.org", PASSWORD = "Tram2024";

    /**
     * Set only by start(), so start() must run before any view helper that reads it.
     */
    private InstallationActivity a;

    /** The screen as the splash opens it once the service list is on the phone. */
    private InstallationActivity start() {
        // setup() runs the activity through create, start and resume, so the screen is already
        // laid out when tests read it.
        return a = Robolectric.buildActivity(InstallationActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up inside the item_chargement card, so an id such as title finds the card's
     * title and not the screen title read by text().
     */
    private String cardText(int id) {
        return ((TextView) card().findViewById(id)).getText().toString();
    }

    private View card() {
        return a.findViewById(R.id.item_chargement);
    }

    /** Phone step: the number typed, the terms ticked, next tapped and its answer shown. */
    private void phoneStep(String number) {
        type(R.id.phoneEditText, number);
        click(R.id.cb_CGV);
        click(R.id.floatingAction_next);
        answered();
    }

    /** The login view of a known number, the e-mail and password typed, next tapped and its answer shown. */
    private void logIn(String email, String password) {
        type(R.id.editTextEmail, email);
        type(R.id.editTextPassword, password);
        click(R.id.floatingAction_next);
        answered();
    }

    /** Next is enabled again once the lookup it started has answered. */
    private void answered() {
        // This wait only means anything because Next is disabled while the lookup runs; if it
        // stayed enabled, the wait would return before the answer arrived.
        waitUntil(() -> a.findViewById(R.id.floatingAction_next).isEnabled());
    }

    /** Keeps the registration and installation, which run on AsyncTask's serial executor, waiting until released (10 s at most). */
    private static CountDownLatch holdInstallation() {
        CountDownLatch hold = new CountDownLatch(1);
        // This blocking task is queued first, so the registration and installation tasks queued
        // after it on the same serial executor cannot run until the latch is released.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                // The result of await is ignored, so if nobody counts down, the executor resumes
                // on its own after 10 s instead of hanging the run.
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return hold;
    }

    private void waitInstalled() {
        waitUntil(() -> cardText(R.id.title).equals(a.getString(R.string.finally_installation_title)));
        // Beyond the card text, the first service in the stored list must report status 2; an
        // empty list would fail here with an index error.
        assertEquals(2, new HMPSSEManagement(app()).getServiceList(0, Const.language).serviceList[0].status);
    }

    private static Notification notification() {
        // Takes the first posted notification and throws if none has been posted.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    /** An account made on another phone with this number: the server keeps it, this phone knows nothing of it. */
    private static void accountMadeElsewhere() {
        // Registers with the same EMAIL and PASSWORD that the login tests type later.
        new HMPServiceManagement(app()).registerUser(Const.serviceID, "", false, false,
                new UserInformation("Léa", "Martin", null, "+33612345678", EMAIL, PASSWORD, false));
        // Deleting the device file makes this phone forget the registration, while the server side
        // keeps the account; the assert also proves the file existed.
        assertTrue(new File(app().getFilesDir(), "hmp/device.json").delete());
        serviceListFetched();
    }

    private static UserInformation user() {
        // Returns null before any registration, as the invalid-number test expects.
        return new HMPServiceInstallation(app()).getUserInformation();
    }

    @Test
    public void newUserRegistersInstallsAndOpensMigration() {
        serviceListFetched();
        start();
        assertEquals(a.getString(R.string.edit_your_phone_number), text(R.id.title));
        // The SMS opt-in stays disabled until a number has been typed.
        assertFalse(a.findViewById(R.id.cb_infoSMS).isEnabled());
        type(R.id.phoneEditText, PHONE);
        assertTrue(a.findViewById(R.id.cb_infoSMS).isEnabled());
        click(R.id.cb_infoSMS);
        // Ticking SMS alone does not enable Next; the terms box must also be ticked, as the next
        // two lines show.
        assertFalse(a.findViewById(R.id.floatingAction_next).isEnabled());
        click(R.id.cb_CGV);
        assertTrue(a.findViewById(R.id.floatingAction_next).isEnabled());
        // Taken before the tap so that the registration and installation queue behind the blocker.
        CountDownLatch installation = holdInstallation();
        click(R.id.floatingAction_next);
        // The tap returns at once: the number lookup answers afterwards.
        assertEquals(View.GONE, a.findViewById(R.id.card_load).getVisibility());
        answered();
        // While the installation is held, the card shows the loading title and text.
        assertEquals(a.getString(R.string.loading), cardText(R.id.title));
        assertEquals(a.getString(R.string.loading_info), cardText(R.id.info));
        installation.countDown();

        waitInstalled();
        assertEquals(a.getString(R.string.finally_installation_title), text(R.id.title));
        assertEquals(a.getString(R.string.finally_installation_text), cardText(R.id.info));
        LottieAnimationView check = card().findViewById(R.id.img_gif_check);
        assertEquals(View.VISIBLE, check.getVisibility());
        waitUntil(() -> check.getComposition() != null);
        // A repeat count of 0 means the check animation plays once.
        assertEquals(0, check.getRepeatCount());
        // The typed national number is stored in international form, and the ticked SMS box is
        // stored as the opt-in.
        assertEquals("+33612345678", user().phoneNumber);
        assertTrue(user().smsOptIn);
        Notification n = notification();
        assertEquals("notify_001", n.getChannelId());
        assertEquals(a.getString(R.string.finally_installation_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("TicketEasy est installée : vous pouvez acheter vos titres.", n.extras.getString(Notification.EXTRA_TEXT));

        assertEquals(a.getString(R.string.next), cardText(R.id.button_action));
        click(R.id.button_action);
        Intent next = nextStarted();
        assertEquals(MigrationActivity.class.getName(), next.getComponent().getClassName());
        // The migration screen is opened with type 3 and with flags that clear the task.
        assertEquals(3, next.getIntExtra(MigrationActivity.MIGRATION_EXTRA_TYPE_KEY, 0));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertNull("one tap starts one screen", shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void invalidNumberStaysOnThePhoneStep() {
        serviceListFetched();
        start();
        type(R.id.phoneEditText, PHONE);
        assertTrue(a.findViewById(R.id.cb_infoSMS).isEnabled());
        // A number is typed first so the SMS box is enabled; phoneStep then replaces it with "12",
        // and the rejection must disable the box again.
        phoneStep("12");
        assertFalse(a.findViewById(R.id.cb_infoSMS).isEnabled());
        assertEquals(a.getString(R.string.ko_invalid_phone_number), ((EditText) a.findViewById(R.id.phoneEditText)).getError().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.perso_phone).getVisibility());
        // Nothing is registered, so the SDK still has no user.
        assertNull(user());
    }

    @Test
    public void knownNumberLogsInWithTheAccountAndInstalls() {
        accountMadeElsewhere();
        start();
        phoneStep(PHONE);
        assertEquals(a.getString(R.string.log_in), text(R.id.title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginView).getVisibility());
        // connectionResult 1 unknown e-mail, 2 wrong password, 3 malformed e-mail: the error on the e-mail field.
        String[][] wrong = {{"nobody@example.org", PASSWORD}, {EMAIL, "tram2024"}, {"lea.martin", PASSWORD}};
        int[] errors = {R.string.ko_connection_1, R.string.ko_connection_2, R.string.ko_connection_3};
        for (int i = 0; i < 3; i++) {
            logIn(wrong[i][0], wrong[i][1]);
            assertEquals(a.getString(errors[i]), ((EditText) a.findViewById(R.id.editTextEmail)).getError().toString());
            assertEquals(View.VISIBLE, a.findViewById(R.id.loginView).getVisibility());
        }
        logIn(EMAIL, PASSWORD);
        // A correct login shows the prevent panel, and its getAccount button must be tapped before
        // installation starts.
        assertEquals(View.VISIBLE, a.findViewById(R.id.prevent).getVisibility());
        assertEquals(a.getString(R.string.i_understand), text(R.id.getAccount));
        click(R.id.getAccount);
        waitInstalled();
        assertEquals(EMAIL, user().email);
        // Installing with the account leaves the service online.
        assertTrue(new HMPServiceManagement(app()).getIsOnline());
    }

    @Test
    public void refusedRegistrationIsRetriedWithThePhoneOnly() {
        accountMadeElsewhere();
        start();
        phoneStep(PHONE);
        logIn(EMAIL, PASSWORD);
        // backAccount leaves the account path; installation then goes ahead phone-only, with the
        // login fields cleared, no e-mail stored and the service offline.
        click(R.id.backAccount);
        waitInstalled();
        assertEquals("", text(R.id.editTextEmail));
        assertEquals("", text(R.id.editTextPassword));
        assertEquals("", user().email);
        assertFalse(new HMPServiceManagement(app()).getIsOnline());
    }

    @Test
    public void registrationTheServerKeepsRefusingEndsOnTheError() throws Exception {
        serviceListFetched();
        start();
        // Waits until start-up work has obtained a serial number, so that only the later
        // registration meets the broken server.
        waitUntil(() -> new HMPServiceManagement(app()).getSerialNumber(Const.serviceID) != null);
        // The server stops answering.
        Files.write(new File(app().getFilesDir(), "hmp/server.json").toPath(), "down".getBytes());
        phoneStep(PHONE);
        Intent error = nextStarted();
        assertEquals(ErrorPageActivity.class.getName(), error.getComponent().getClassName());
        // The error page is told to close the app.
        assertEquals(Const.A_CLOSE_APP, error.getStringExtra("error_action"));
    }

    @Test
    public void loginViewResetsThePasswordOrGoesOnWithoutAccount() {
        accountMadeElsewhere();
        start();
        phoneStep(PHONE);
        // Forgot-password opens a browser view of the reset address while the login view stays up.
        click(R.id.forgetPassword);
        Intent reset = nextStarted();
        assertEquals(Intent.ACTION_VIEW, reset.getAction());
        assertEquals("https://compte.ticketeasy.example/mot-de-passe-oublie", reset.getDataString());

        // Continuing without an account hides the login view and installs with the phone number
        // alone.
        click(R.id.continue_without_connection);
        assertEquals(View.GONE, a.findViewById(R.id.loginView).getVisibility());
        waitInstalled();
        assertEquals("", user().email);
        assertEquals("+33612345678", user().phoneNumber);
    }

    @Test
    public void storedUserKeepsItsCardAndInstallsTheService() {
        HMPSSEManagement sse = serviceListFetched();
        // The card is installed and a phone-only user is registered before the screen opens; a
        // second installSSE then returns execution code 16.
        sse.installSSE(Const.serviceID, Const.language);
        String serial = new HMPServiceManagement(app()).getSerialNumber(Const.serviceID);
        new HMPServiceManagement(app()).registerUser(Const.serviceID, "", false, false,
                new UserInformation("", "", null, "+33612345678", "", "", false));
        assertEquals(16, sse.installSSE(Const.serviceID, Const.language).executionCode);
        start();
        // With a user already stored, the phone panel is hidden and installation starts by itself.
        assertEquals(View.GONE, a.findViewById(R.id.perso_phone).getVisibility());
        waitInstalled();
        // The card installed beforehand is kept: its serial number is unchanged.
        assertEquals(serial, new HMPServiceManagement(app()).getSerialNumber(Const.serviceID));
        assertEquals(a.getString(R.string.finally_installation_title), notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void termsLinksOpenTheirPagesFromTheServiceInformation() {
        serviceListFetched();
        start();
        ServiceInformationReturnedData info = new HMPServiceManagement(app()).getServiceInformation(Const.serviceID, Const.language);
        // Each link must open its own screen, which loads the payload that the service information
        // gives for it.
        assertEquals(info.RGPDPayload, linkedPage(R.id.rgpd_txt, R.string.data_protection_policy, RGPDActivity.class));
        assertEquals(info.TandCPayload, linkedPage(R.id.info_cgv, R.string.cgu_cgv, CGVActivity.class));
    }

    /** Taps the link on its words, opens the screen it starts and returns the address its WebView loads. */
    private String linkedPage(int textId, int words, Class<? extends android.app.Activity> screen) {
        TextView view = a.findViewById(textId);
        Spanned text = (Spanned) view.getText();
        // Finds the first occurrence of the linked words; the span is taken on their first
        // character.
        int at = text.toString().indexOf(a.getString(words));
        ClickableSpan[] links = text.getSpans(at, at + 1, ClickableSpan.class);
        // Exactly one clickable span must cover those words.
        assertEquals(1, links.length);
        links[0].onClick(view);
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The target screen is built from the intent the link started, so the page it loads comes
        // from the extras it actually received.
        WebView web = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void preventMeWhenFinishedSendsTheAppBackAndNotifies() throws Exception {
        serviceListFetched();
        start();
        CountDownLatch installation = holdInstallation();
        phoneStep(PHONE);
        // While installation is held, the card offers to notify the user when it is done.
        assertEquals(a.getString(R.string.prevent_me_when_finish), cardText(R.id.button_action));
        click(R.id.button_action);
        // After the tap, the button hides and the app moves to the background.
        assertEquals(View.GONE, card().findViewById(R.id.button_action).getVisibility());
        assertTrue(shadowOf(a).isTaskMovedToBack());
        installation.countDown();

        waitInstalled();
        // Tapping the finished notification reopens the app at the splash.
        notification().contentIntent.send();
        assertStarted(SplashActivity.class);
    }

    @Test
    public void splashAfterInstallationGoesThroughMigrationToMain() {
        // After installation, a fresh splash routes to migration type 3, and its understood button
        // leads to the home screen.
        deviceReady();
        serviceListFetched();
        start();
        phoneStep(PHONE);
        waitInstalled();

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent migration = nextStarted();
        assertEquals(MigrationActivity.class.getName(), migration.getComponent().getClassName());
        assertEquals(3, migration.getIntExtra(MigrationActivity.MIGRATION_EXTRA_TYPE_KEY, 0));
        MigrationActivity m = Robolectric.buildActivity(MigrationActivity.class, migration).setup().get();
        assertEquals(m.getString(R.string.migration_title), ((TextView) m.findViewById(R.id.title_textview)).getText().toString());
        m.findViewById(R.id.understood_button).performClick();
        assertStarted(MainActivity.class);
    }
}
