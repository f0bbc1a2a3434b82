/*
 * Builds the "more" screen: onCreateView inflates the layout into root, onViewCreated sets fonts,
 * and onResume wires the navigation links and shows either the logged-in or the logged-out panel.
 * The logged-in panel appears when the service is online and the stored first name is not empty;
 * it shows the holder's name and starts a background task that fetches holder information and, on
 * success, fills the profile type line. onPause cancels that task, and every method after
 * onCreateView reaches views through root.
 */
package eu.zensarel.ticketeasy.home;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.InfoElementListReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.coupons.CheckCouponActivity;
import eu.zensarel.ticketeasy.migration.MigrationHelper;
import eu.zensarel.ticketeasy.others.ControleActivity;
import eu.zensarel.ticketeasy.others.HistoriqueActivity;
import eu.zensarel.ticketeasy.others.LoginActivity;
import eu.zensarel.ticketeasy.others.MyAccountActivity;
import eu.zensarel.ticketeasy.others.PreferencesActivity;
import eu.zensarel.ticketeasy.others.SupportActivity;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class PlusFragment extends Fragment {
    /**
     * Set only in onCreateView; later lookups go through it rather than through the view argument.
     */
    private View root;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            root = inflater.inflate(R.layout.fragment_plus, container, false);
            return root;
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
        // Fallback when inflation fails; root then stays null, so later lookups throw and are
        // passed to toTreat.
        return new LinearLayout(getContext());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // The title gets the light font and the other labels the regular one; a missing view
            // throws and stops the remaining calls.
            super.onViewCreated(view, savedInstanceState);
            ((TextView) root.findViewById(R.id.topTitleText)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd_light));
            ((TextView) root.findViewById(R.id.txt_txt_controle)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd));
            ((TextView) root.findViewById(R.id.txt_txt_site)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd));
            ((TextView) root.findViewById(R.id.txt_txt_faq)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd));
            ((TextView) root.findViewById(R.id.txt_txt_historique)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd));
            ((TextView) root.findViewById(R.id.txt_txt_preferences)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd));
            ((TextView) root.findViewById(R.id.txt_name_firstName)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd));
            ((TextView) root.findViewById(R.id.txt_without_logging)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd));
            ((TextView) root.findViewById(R.id.my_account)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd));
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Created anew on each resume and read by the background task.
     */
    HMPServiceManagement hmpServiceManagement;
    /**
     * Kept so onPause can cancel it.
     */
    AsyncTask<Void, Void, InfoElementListReturnedData> asyncTaskGetHolderInformation;

    void asyncTaskHolderInformation() {
        try {
            asyncTaskGetHolderInformation = new AsyncTask<Void, Void, InfoElementListReturnedData>() {
                @Override
                protected InfoElementListReturnedData doInBackground(Void... params) {
                    try {
                        // Runs on a worker thread; an exception is handed to toTreat and yields
                        // null.
                        return hmpServiceManagement.getHolderInformation(Const.serviceID);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(InfoElementListReturnedData infoElementListData) {
                    try {
                        super.onPostExecute(infoElementListData);
                        View profile_type;
                        // Execution code 0 counts as success and the profile_type view must exist;
                        // the text comes from UIUtils.getStringTypeFromDate, not from the returned
                        // data. A null result throws on field access and is passed to toTreat.
                        if (infoElementListData.executionData.executionCode == 0
                                && (profile_type = root.findViewById(R.id.profile_type)) != null)
                            ((TextView) profile_type).setText(UIUtils.getStringTypeFromDate(getActivity()));
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
                    }
                }
            }.execute();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }
    }

    @Override
    public void onResume() {
        // super runs outside the try, so a failure there is not passed to toTreat.
        super.onResume();
        try {
            // Listeners are set again on every resume, replacing the previous ones.
            root.findViewById(R.id.txt_controle).setOnClickListener(v -> {
                try {
                    startActivity(new Intent(getContext(), ControleActivity.class));
                } catch (Exception e) {
                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
            });
            root.findViewById(R.id.txt_historique).setOnClickListener(v -> {
                try {
                    startActivity(new Intent(getContext(), HistoriqueActivity.class));
                } catch (Exception e) {
                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
            });
            root.findViewById(R.id.txt_preferences).setOnClickListener(v -> {
                try {
                    startActivity(new Intent(getContext(), PreferencesActivity.class));
                } catch (Exception e) {
                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
            });
            root.findViewById(R.id.txt_faq).setOnClickListener(v -> {
                try {
                    startActivity(new Intent(getContext(), SupportActivity.class));
                } catch (Exception e) {
                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
            });
            root.findViewById(R.id.txt_site).setOnClickListener(v -> {
                try {
                    // Opens the external app when its launch intent exists, otherwise its store
                    // page through a market URI; both get FLAG_ACTIVITY_NEW_TASK so they start in
                    // their own task.
                    Intent intent = (root.getContext()).getPackageManager().getLaunchIntentForPackage("fr.tisseo.android");
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        intent = new Intent("android.intent.action.VIEW");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=fr.tisseo.android"));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
            });
            root.findViewById(R.id.coupons).setOnClickListener(v -> {
                startActivity(new Intent(root.getContext(), CheckCouponActivity.class));
            });
            // Both service objects are created on every resume, so the online state and user
            // details are read fresh each time.
            hmpServiceManagement = new HMPServiceManagement(getContext());
            UserInformation userInformation = (new HMPServiceInstallation(getContext())).getUserInformation();
            // A null first name throws here and skips both branches, so the panels keep their
            // layout visibility.
            if (hmpServiceManagement.getIsOnline() && !userInformation.firstName.isEmpty()) {
                asyncTaskHolderInformation();
                // The name line capitalises only each part's first letter, so first name "ab" and
                // name "cd" show as "Ab Cd".
                root.findViewById(R.id.with_logging).setVisibility(View.VISIBLE);
                root.findViewById(R.id.without_logging).setVisibility(View.GONE);
                ((TextView) root.findViewById(R.id.txt_name_firstName)).setText(StringUtils.capitalize(userInformation.firstName) + " " + StringUtils.capitalize(userInformation.name));

            } else {
                root.findViewById(R.id.with_logging).setVisibility(View.GONE);
                root.findViewById(R.id.without_logging).setVisibility(View.VISIBLE);
                // Only the logged-out panel gets this listener.
                root.findViewById(R.id.my_account).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // While migration step 0 is in progress the login screen opens;
                            // otherwise the account screen does.
                            if (MigrationHelper.getInstance().isStep0InProgress()) {
                                startActivity(new Intent(getContext(), LoginActivity.class));
                            } else
                                startActivity(new Intent(getContext(), MyAccountActivity.class));
                        } catch (Exception e) {
                            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        }
                    }
                });
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    private String holderProfileNumber;



    @Override
    public void onPause() {
        try {
            // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask does not run
            // onPostExecute, so no view is touched after the pause.
            if (asyncTaskGetHolderInformation != null)
                asyncTaskGetHolderInformation.cancel(true);
            super.onPause();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }

    }
}
