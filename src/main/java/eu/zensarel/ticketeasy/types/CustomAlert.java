package eu.zensarel.ticketeasy.types;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.android.digimobee.hcemobeepass.HMPTypes.ReturnedData;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.others.ErrorPageActivity;

/**
 * Holds the one alert on screen and shows errors on the error page.
 */
public class CustomAlert {

    public static Dialog dialog;

    /**
     * Opens the error page with the message of returnedData and the action of its button
     * (Const.A_CLOSE_APP or Const.A_RETRY). For A_CLOSE_APP the page is the only screen left, so
     * closing it closes the app.
     */
    public static void showErrorMessage(Activity activity, ReturnedData returnedData, String action) {
        try {
            String message = returnedData == null ? null : returnedData.message;
            Intent intent = new Intent(activity, ErrorPageActivity.class)
                    .putExtra("error_title", activity.getString(R.string.error_title))
                    .putExtra("error_txt", message != null && !message.isEmpty() ? message : activity.getString(R.string.error_unknown))
                    .putExtra("error_action", action);
            if (Const.A_CLOSE_APP.equals(action)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, CustomAlert.class.getSimpleName(), ExceptionType.UNKNOWN);
        }
    }
}
