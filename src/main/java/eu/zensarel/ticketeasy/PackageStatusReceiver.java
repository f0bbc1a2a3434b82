/*
 * On a first-launch broadcast, this receiver connects to the Play install referrer service. When
 * setup finishes, it reads the referrer details, logs the referrer string and closes the
 * connection. It is both the receiver and the connection listener. onReceive stores the client in
 * a field, and the setup callback reads that field later, so the callback depends on onReceive
 * having run first on this instance. Any response other than OK is only logged.
 */
package eu.zensarel.ticketeasy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Because it is its own listener, startConnection(this) sends the connection results back to the
 * callbacks below.
 */
public class PackageStatusReceiver extends BroadcastReceiver implements
        InstallReferrerStateListener {

    protected static final String LOG_TAG = "PackageStatusReceiver";

    /**
     * Set in onReceive and read by onInstallReferrerSetupFinished; it stays null until a matching
     * broadcast arrives.
     */
    private InstallReferrerClient referrerClient;

    public PackageStatusReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The action is null-checked first because an intent may carry none; any other action is
        // ignored and no client is created.
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.PACKAGE_FIRST_LAUNCH")) {
            referrerClient = InstallReferrerClient.newBuilder(context).build();

            // This call is asynchronous: it returns at once, and the outcome arrives later through
            // onInstallReferrerSetupFinished.
            referrerClient.startConnection(this);
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        try {
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    // Connection established
                    Log.d(LOG_TAG, "InstallReferrer Response.OK");

                    try {
                        // Called only after the setup callback reports OK; it throws
                        // RemoteException if the service call fails.
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        String referrerUrl = response.getInstallReferrer();
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                        long appInstallTime = response.getInstallBeginTimestampSeconds();

                        Log.d(LOG_TAG, "InstallReferrer " + referrerUrl);

                        // Disconnecting because we have already retrieved the InstallReferrer
                        // data and we no longer needs the connection
                        referrerClient.endConnection();

                    } catch (RemoteException e) {
                        // A null message becomes the text "null", because string concatenation
                        // converts it.
                        Log.e(LOG_TAG, e.getMessage()+"");
                        // The connection is also closed on failure, so both paths of the OK case
                        // release it.
                        referrerClient.endConnection();
                    }
                    break;
                // Codes other than OK only log a warning; nothing retries and the connection is
                // not ended.
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    // API not available on the current Play Store app
                    Log.w(LOG_TAG, "InstallReferrer Response.FEATURE_NOT_SUPPORTED");
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    // Connection couldn't be established
                    Log.w(LOG_TAG, "InstallReferrer Response.SERVICE_UNAVAILABLE");
                    break;
                case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                    // Usually due wrong initialization
                    Log.w(LOG_TAG, "InstallReferrer Response.DEVELOPER_ERROR");
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                    Log.w(LOG_TAG, "InstallReferrer Response.SERVICE_DISCONNECTED");
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            // Catches any other Exception from the switch, so none escapes this callback.
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }

    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // The disconnect is only logged and nothing reconnects, so a later lookup would need a new
        // startConnection.
        Log.w(LOG_TAG, "InstallReferrer onInstallReferrerServiceDisconnected()");
    }
}
