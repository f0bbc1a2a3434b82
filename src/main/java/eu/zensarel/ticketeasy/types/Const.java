package eu.zensarel.ticketeasy.types;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.widget.Toast;

import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import java.util.concurrent.TimeUnit;

import eu.zensarel.ticketeasy.R;

/**
 * Values shared by the screens: the ticketing service, the SDK credentials, the error actions and
 * the NFC check.
 */
public class Const {

    public static final int serviceID = 1;
    public static final String language = "fr";

    public static final String LOGIN = "ticketeasy-android";
    public static final String PASSWORD = "ticketeasy-app-password";
    public static final String PASSPHRASE = "ticketeasy-app-passphrase";

    public static final String helpscoutToken = "ticketeasy-faq";
    public static final String helpscoutPassword = "ticketeasy-faq-password";

    /** A pass stays shown one day and four hours past its validity end date. */
    public static final long END_SERVICE_DATEMILLIS = TimeUnit.DAYS.toMillis(1) + TimeUnit.HOURS.toMillis(4);

    /** Error page action: the button closes the app. */
    public static final String A_CLOSE_APP = "A_CLOSE_APP";
    /** Error page action: the button opens the home screen again. */
    public static final String A_RETRY = "A_RETRY";

    /**
     * Checks that the device has NFC and that it is on. Otherwise asks the user to turn it on and
     * opens the NFC settings.
     *
     * @return true when NFC can't be used, so the caller must not go on.
     */
    public static boolean checkNFC(Activity activity) {
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
            if (adapter != null && adapter.isEnabled()) {
                return false;
            }
            Toast.makeText(activity, R.string.nfc_disabled, Toast.LENGTH_LONG).show();
            activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, Const.class.getSimpleName(), ExceptionType.UNKNOWN);
        }
        return true;
    }
}
