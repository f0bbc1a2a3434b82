package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.GregorianCalendar;

import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.types.Const;
import standin.faq.DocsServer;

/** Shared steps of the account, preferences, about and FAQ tests. */
final class AccountTestSupport {
    static final String EMAIL = "marie.durand@example.fr", PASSWORD = "Tram-2024";

    /** installed(), then Marie Durand (born 14/07/1990) registers her account on this phone. */
    static void signedIn() {
        deviceReady();
        installed();
        assertEquals(0, new HMPServiceManagement(app()).registerUser(Const.serviceID, Const.language, false, false,
                new UserInformation("marie", "durand", new GregorianCalendar(1990, 6, 14).getTime(), "", EMAIL, PASSWORD, false))
                .registrationResult);
    }

    /** A phone-only holder registered without a phone number, card and service installed. */
    static void installedWithoutPhone() {
        deviceReady();
        serviceListFetched().installSSE(Const.serviceID, Const.language);
        new HMPServiceManagement(app()).registerUser(Const.serviceID, "", false, false, new UserInformation("", "", null, "", "", "", false));
        new HMPServiceInstallation(app()).installService(Const.serviceID, Const.language);
    }

    /** The account made on a former phone; this phone is freshly installed (phone-only holder). */
    static void accountOnFormerPhone() {
        signedIn();
        new File(app().getFilesDir(), "hmp/device.json").delete();
        installed();
    }

    /** Starts the screen with the intent given (as its caller sends it) and runs its first tasks. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitUntil(() -> true);
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen));
    }

    /** Follows the next activity the app starts, which must be screen, and returns its controller. */
    static <T extends Activity> ActivityController<T> follow(Class<T> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        waitUntil(() -> true);
        return controller;
    }

    /** The More tab of the home screen, as the app shows it; tap is the id of one of its rows. */
    static <T extends Activity> ActivityController<T> fromMoreTab(int tap, Class<T> screen) {
        open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("itemId", 4)).findViewById(tap).performClick();
        return follow(screen);
    }


    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Starts the FAQ docs stand-in on a free local port and points the app's setting at it. */
    static DocsServer docs() throws Exception {
        DocsServer docs = new DocsServer(0);
        app().getSharedPreferences(app().getPackageName() + "_prefs", Context.MODE_PRIVATE).edit()
                .putString(DocsServer.SETTING, docs.baseUrl()).commit();
        return docs;
    }
}
