package eu.zensarel.ticketeasy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.PowerManager;

import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPSSEManagement;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;

import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import eu.zensarel.ticketeasy.types.Const;

/** The host's part in tests: the device, the system's answers, the looper; and card states made through the SDK. */
public final class AppTestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device with NFC, turned on or off. */
    public static void nfc(boolean on) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(app()));
        adapter.setEnabled(on);
    }

    /** NFC on, storage granted and battery optimisation already off: the splash goes straight on. */
    public static void deviceReady() {
        nfc(true);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
    }

    /** Runs the main looper (and lets background tasks finish) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted() {
        Intent[] next = {null};
        waitUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen with the intent its caller sends. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup().get();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public interface Edit {
        void apply(JSONObject state) throws Exception;
    }

    /** The replacement's stored state: hmp/server.json (the back office) or hmp/device.json (the phone). */
    public static JSONObject state(String file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(app().getFilesDir(), "hmp/" + file).toPath()), StandardCharsets.UTF_8));
    }

    public static void edit(String file, Edit edit) throws Exception {
        JSONObject json = state(file);
        edit.apply(json);
        Files.write(new File(app().getFilesDir(), "hmp/" + file).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void assertStarted(Class<? extends Activity> expected) {
        Intent intent = nextStarted();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache; each test has its own data
     * folder, so a receipt test starts with that cache empty (on a device the folder never moves).
     */
    public static void freshFileProvider() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The service list fetched once from the server, as a first start does. */
    public static HMPSSEManagement serviceListFetched() {
        HMPSSEManagement sse = new HMPSSEManagement(app());
        sse.setCredentials(Const.LOGIN, Const.PASSWORD, Const.PASSPHRASE, Const.language, "2.4.0");
        sse.getServiceList(1, Const.language);
        return sse;
    }

    /** A phone-only holder with the card and the service installed, as the installation screen leaves it. */
    public static void installed() {
        HMPSSEManagement sse = serviceListFetched();
        sse.installSSE(Const.serviceID, Const.language);
        new HMPServiceManagement(app()).registerUser(Const.serviceID, "", false, false,
                new UserInformation("", "", null, "+33612345678", "", "", false));
        new HMPServiceInstallation(app()).installService(Const.serviceID, Const.language);
    }
}
