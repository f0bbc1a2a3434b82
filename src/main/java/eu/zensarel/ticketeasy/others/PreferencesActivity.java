/*
 * Builds a preferences screen with these parts: a notification switch, the card number taken from
 * the service serial, either account details or a complete-profile prompt, and links to about,
 * password change and a token update. onCreate has to call initValues first, because that method
 * binds the view fields and creates hmpServiceManagement, which getSerialNumber, setLayout and
 * both background tasks then use. Two AsyncTasks read the phone number and the holder information
 * off the main thread and fill their views in onPostExecute. They start in onCreate and again in
 * onResume and onRestart, so the data is reloaded each time the screen comes back to the
 * foreground. All tasks share the toolbar progressBar: each one shows it when it starts and hides
 * it when it finishes, so the first task to finish hides it even while another is still running.
 */
package eu.zensarel.ticketeasy.others;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.InfoElement;
import com.android.digimobee.hcemobeepass.HMPTypes.InfoElementListReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.SplashActivity;
import eu.zensarel.ticketeasy.types.Const;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PreferencesActivity extends BaseActivity {

    /**
     * Visible only when the phone-number task returns a non-empty string.
     */
    TextView txt_phone_number;

    /**
     * Null until initValues creates it, so every later use depends on initValues having run first.
     */
    HMPServiceManagement hmpServiceManagement;

    ProgressBar progressBar;

    Switch notifications;

    /**
     * fl_userInformation contains the name, email and birth-date views; bloc_password and
     * fl_userInformation are shown only in setLayout's account branch.
     */
    FrameLayout fl_userInformation, bloc_password;

    TextView complete_profile, firstName_name, email_user, birthdate_user;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Const.checkNFC(this);
            setContentView(R.layout.activity_preferences);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // A single progress bar inside the toolbar, shared by every AsyncTask on this screen.
            progressBar = toolbar.findViewById(R.id.progressBar);
            initValues();
            // The result is written to the static SplashActivity.calypso_number, so other screens
            // can read it, and each onCreate replaces it.
            SplashActivity.calypso_number = hmpServiceManagement.getSerialNumber(Const.serviceID);
            // The serial is parsed as hexadecimal: "1A" gives 26, shown as the number_card text, a
            // space, then 26. A non-hex string, or a value above the long range, throws
            // NumberFormatException, and the outer catch then skips setLayout and both tasks.
            if (SplashActivity.calypso_number != null)
                ((TextView) findViewById(R.id.card_information)).setText(getResources().getString(R.string.number_card) + " " + Long.parseLong(SplashActivity.calypso_number, 16));
            setLayout();
            asyncTaskPhoneNumber();
            asyncTaskHolderInformation();
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }

    }

    /**
     * Loads the stored phone number in the background and, when done, sets the phone row's
     * visibility, text and click behaviour.
     */
    void asyncTaskPhoneNumber() {
        try {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    try{
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        // User information is read from a new HMPServiceInstallation for the null
                        // check and again, from another instance, for the value.
                        if (new HMPServiceInstallation(PreferencesActivity.this).getUserInformation() != null)
                            return new HMPServiceInstallation(PreferencesActivity.this).getUserInformation().phoneNumber;
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }

                    // The empty string means no number, both when no user information is stored
                    // and when reading it throws.
                    return "";
                }

                @Override
                protected void onPostExecute(final String phoneNumber) {
                    try{
                        super.onPostExecute(phoneNumber);
                        progressBar.setVisibility(View.GONE);
                        if (phoneNumber.isEmpty()) {
                            txt_phone_number.setVisibility(View.GONE);
                        } else {
                            txt_phone_number.setVisibility(View.VISIBLE);
                            txt_phone_number.setText(phoneNumber);
                        }

                        // The listener is replaced each time this task finishes and captures that
                        // run's phoneNumber. An empty number opens ModificationsActivity so one
                        // can be entered; a stored number only shows the
                        // info_cannot_set_phonenumber toast.
                        findViewById(R.id.fl_phone_number).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if(phoneNumber.isEmpty()) {
                                        startActivity(new Intent(PreferencesActivity.this, ModificationsActivity.class));
                                    } else {
                                        Toast.makeText(PreferencesActivity.this,getString(R.string.info_cannot_set_phonenumber),Toast.LENGTH_LONG).show();
                                    }
                                }catch (Exception e){
                                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                                }
                            }
                        });
                    }catch (Exception e){
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            }.execute();
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }
    }

    /**
     * Loads the holder's information elements in the background and fills the birth-date view from
     * them.
     */
    void asyncTaskHolderInformation(){
        try {
            new AsyncTask<Void, Void, InfoElementListReturnedData>() {
                @Override
                protected void onPreExecute() {
                    try{
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                protected InfoElementListReturnedData doInBackground(Void... voids) {
                    try {
                        // On an exception this task's result is null, not an empty list.
                        return hmpServiceManagement.getHolderInformation(Const.serviceID);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(final InfoElementListReturnedData holderInformation) {
                    try{
                        super.onPostExecute(holderInformation);
                        progressBar.setVisibility(View.GONE);
                        // Only executionCode 0 updates the views. If the result is null, the field
                        // access throws and the outer catch reports it, leaving the birth date
                        // unchanged, though the progress bar is already hidden.
                        if(holderInformation.executionData.executionCode == 0){
                            for(InfoElement infoElement : holderInformation.infoElementList){
                                // Only the holderBirthDate label is handled; any other label is
                                // skipped.
                                switch (infoElement.label){
                                    case "holderBirthDate":
                                        if(infoElement.value != null){
                                            try {
                                                // The date is parsed and re-formatted with the same
                                                // fixed-locale pattern, which normalises the text:
                                                // "5/3/1990" becomes "05/03/1990". Because
                                                // SimpleDateFormat is lenient by default,
                                                // "32/01/2000" rolls over to "01/02/2000".
                                                Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).parse(infoElement.value);

                                                birthdate_user.setText(getString(R.string.born_on,new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(date)));
                                            } catch (ParseException e) {
                                                // An unparsable date only prints a stack trace: the
                                                // birth-date text keeps its previous value and the
                                                // loop continues.
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    }catch (Exception e){
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            }.execute();
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Looks up the view fields and creates hmpServiceManagement; the user-information views are
     * searched inside fl_userInformation.
     */
    void initValues() {
        try {
            notifications = findViewById(R.id.sw_notifications);
            hmpServiceManagement = new HMPServiceManagement(this);
            txt_phone_number = findViewById(R.id.phone_number_info);

            complete_profile = findViewById(R.id.complete_profile);
            fl_userInformation = findViewById(R.id.fl_userInformation);
            bloc_password = findViewById(R.id.bloc_password);

            firstName_name = fl_userInformation.findViewById(R.id.firstName_name);
            email_user = fl_userInformation.findViewById(R.id.email_user);
            birthdate_user = fl_userInformation.findViewById(R.id.birthdate_user);
        }catch (Exception e){
            // A failure leaves the fields not yet assigned as null, and later calls that use them
            // then fail in their own catch blocks.
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Runs from onCreate and from onRestart, resetting visibility, texts and all click listeners
     * each time.
     */
    void setLayout() {
        try {
            // The switch mirrors the system notification setting and is re-read whenever setLayout
            // runs again.
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                notifications.setChecked(true);
            } else {
                notifications.setChecked(false);
            }

            notifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping the switch opens the system settings instead of changing
                        // anything in the app; the new state shows once onRestart calls setLayout
                        // on return.
                        manageNotification();
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });

            // Null while no user information is stored yet.
            UserInformation userInformation = new HMPServiceInstallation(this).getUserInformation();
            // Account details appear only when the service reports online, user information is
            // stored and firstName is non-empty; any other case shows the complete_profile prompt,
            // which opens MyAccountActivity.
            if((hmpServiceManagement.getIsOnline()) && userInformation != null && (!userInformation.firstName.isEmpty())){
                complete_profile.setVisibility(View.GONE);
                fl_userInformation.setVisibility(View.VISIBLE);
                bloc_password.setVisibility(View.VISIBLE);
                bloc_password.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            startActivity(new Intent(PreferencesActivity.this, ChangementMdpActivity.class));
                        }catch (Exception e){
                            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        }
                    }
                });
                // StringUtils.capitalize upper-cases only the first character, so "x" and "y" give
                // "X Y". A null name comes back as null and is concatenated as the text "null".
                firstName_name.setText(StringUtils.capitalize(userInformation.firstName) + " " + StringUtils.capitalize(userInformation.name));
                email_user.setText(userInformation.email);

                // The account border follows the account block: visible here, gone in the other
                // branch.
                findViewById(R.id.border_account).setVisibility(View.VISIBLE);
            }else{
                complete_profile.setVisibility(View.VISIBLE);
                fl_userInformation.setVisibility(View.GONE);
                bloc_password.setVisibility(View.GONE);
                findViewById(R.id.border_account).setVisibility(View.GONE);
                complete_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            startActivity(new Intent(PreferencesActivity.this, MyAccountActivity.class));
                        }catch (Exception e){
                            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        }
                    }
                });
            }

            findViewById(R.id.apropos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(PreferencesActivity.this, AproposActivity.class));
                    }catch (Exception e){
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });

            // Starts a background updateToken with Const.serviceID and Const.language; the only
            // visible effect is the progress bar, with no result shown.
            findViewById(R.id.updateToken).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AsyncTask<Void, Void, Void>(){
                        @Override
                        protected void onPreExecute() {
                            try{
                                super.onPreExecute();
                                progressBar.setVisibility(View.VISIBLE);
                            }catch (Exception e){
                                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                            }
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {

                            try {
                                hmpServiceManagement.updateToken(Const.serviceID, Const.language);
                            }catch (Exception e){
                                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            try{
                                super.onPostExecute(aVoid);
                                progressBar.setVisibility(View.GONE);
                            }catch (Exception e){
                                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                            }
                        }
                    }.execute();
                }
            });
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }

    }

    /**
     * Changes the process-wide default Locale, which affects later formatting everywhere in the
     * app, and the locale of the resources.
     */
    public void setLocale_forstartup(String lang) {
        try {
            // Locale.setDefault changes the JVM-wide default before the resources are updated.
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            // Editing a copy of the current configuration leaves the live Configuration object
            // unchanged until updateConfiguration applies the copy.
            Configuration configuration = new Configuration(getBaseContext().getResources().getConfiguration());
            configuration.setLocale(locale);
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }

    }

    /**
     * Opens the system notification settings page for this app.
     */
    void manageNotification(){
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // The platform reads app_package and app_uid on older Android versions and
            // android.provider.extra.APP_PACKAGE on newer ones, so all three are sent.
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            startActivity(intent);
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Same menu resource as the account screen; only the title differs.
            getMenuInflater().inflate(R.menu.menu_history, menu);
            ActionBar actionBar = getSupportActionBar();
            if ((actionBar != null)) {
                actionBar.setTitle(getResources().getString(R.string.preferences));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            return super.onCreateOptionsMenu(menu);
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // Returning true after an exception still lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // The up arrow enabled in onCreateOptionsMenu behaves like the Back button.
                onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // After an exception the item is still reported as handled.
        return true;
    }

    @Override
    protected void onRestart() {
        try {
            // The layout and both tasks are refreshed before super.onRestart. Android calls
            // onResume after onRestart, so each return from the stopped state starts both tasks
            // twice.
            setLayout();
            asyncTaskPhoneNumber();
            asyncTaskHolderInformation();
            super.onRestart();
            // Const.checkNFC repeats the check made in onCreate.
            Const.checkNFC(this);
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    protected void onResume() {
        try {
            // onResume also runs right after onCreate, so on first display each task is started
            // twice, once from each method.
            asyncTaskPhoneNumber();
            asyncTaskHolderInformation();
            super.onResume();
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }
}
