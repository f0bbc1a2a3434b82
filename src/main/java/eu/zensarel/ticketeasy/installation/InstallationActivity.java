/*
 * Runs a first-time install screen. It starts the SSE install task on open and takes a phone
 * number with CGV consent. It asks the server whether that number already has an account, lets the
 * user log in if so, registers the user and installs the service, then hands off to the home or
 * migration screen. Task results come back through the three OnReceive callbacks, which start the
 * next task. The number and login lookups run on plain threads and post back with runOnUiThread.
 * index records the sub-screen so onBackPressed can step back, and acceptConnect and
 * confirmConnect carry the login choice into registration.
 */
package eu.zensarel.ticketeasy.installation;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPSSEManagement;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.CheckExistingUserReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.ReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.ServiceInformationReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserConnectionReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;
import com.android.digimobee.hcemobeepass.HMPTypes.UserRegistrationReturnedData;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.rilixtech.CountryCodePicker;

import eu.zensarel.ticketeasy.AsyncTaskManager;
import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.migration.MigrationActivity;
import eu.zensarel.ticketeasy.migration.MigrationHelper;
import eu.zensarel.ticketeasy.others.CGVActivity;
import eu.zensarel.ticketeasy.others.RGPDActivity;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;
import eu.zensarel.ticketeasy.types.UIUtils;

import mbanje.kurt.fabbutton.FabButton;

import static com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt.toTreat;

/**
 * InstallationActivity manages the origin installation (new install) of the Application.
 * It's divided in three steps of the installation:
 * - Step 1: Register user
 * - Step 2: Install the SSE and the service.
 * - Step 3: Finally, explain to user.
 */
public class InstallationActivity extends BaseActivity implements AsyncTaskManager.InstallSSEActivity.OnReceiveInstallSSE,
        AsyncTaskManager.InstallService.OnReceiveInstallService, AsyncTaskManager.RegisterUser.OnReceiveRegisterUser {

    /**
     * Used for the stored-user lookup, the existing-user check, both login requests and the SSE,
     * register and install tasks; created once in onCreate.
     */
    HMPServiceInstallation hmpServiceInstallation;
    /**
     * Shown only while the getAccount login request runs; the floating button shows its own
     * progress through showProgressBar.
     */
    ProgressBar progressBar;
    LinearLayout viewRecognize;
    ScrollView loginView;
    EditText editTextEmail, editTextPassword;
    EditText phoneEditText;
    /**
     * Sub-screen marker read by onBackPressed: 0 is the phone step, 1 the login form for a known
     * number, 2 a sent login attempt, 3 registration under way, where back does nothing.
     */
    int index = 0;
    /**
     * Written on a worker thread in the phone step and read on the UI thread in what that thread
     * posts once it is written.
     */
    CheckExistingUserReturnedData checkExistingUserReturnedData;
    /**
     * Visible only on the login sub-screens; tapping it goes through onBackPressed.
     */
    ImageView back;
    TextView forgetPassword, getAccount, backAccount;
    /**
     * Written by the worker thread behind the login form's button and again by the ConnectUser
     * task's result; each time it is read on the UI thread right after that write.
     */
    UserConnectionReturnedData userConnectionReturnedData;
    /**
     * Set to true only when getAccount is tapped, before the connection result is known, and
     * passed to RegisterUser; nothing here sets it back to false.
     */
    boolean acceptConnect = false;
    /**
     * Set only when the ConnectUser task returns execution code 0, and passed to RegisterUser with
     * acceptConnect.
     */
    boolean confirmConnect = false;
    /**
     * The floating next button. setPhoneNumber and showPreventLoginView each replace its click
     * listener, so the action it runs is whichever of them ran last.
     */
    FabButton loading_layout;
    CountryCodePicker countryCodePicker;
    /**
     * Read once in onCreate. Non-null means a user was registered before, so onCreate skips the
     * phone step and onPostInstallSSE starts the service install. asyncTaskRegisterUser builds its
     * own local UserInformation and leaves this field unchanged.
     */
    UserInformation userInformation;
    /**
     * cb_CGV gates the next button on the phone step; cb_infoSMS becomes the last UserInformation
     * argument and stays locked until the picker reports a valid number.
     */
    CheckBox cb_CGV, cb_infoSMS;
    /**
     * Notice panel shown after a successful login check, with getAccount and backAccount as its
     * two choices.
     */
    LinearLayout preventToGetAccount;
    TextView rgpd_txt;
    /**
     * Passed only to the SSE install task.
     */
    HMPSSEManagement hmpsseManagement;

    /**
     * Install SSE, continue onPostInstallSSE
     *
     * @param savedInstanceState - Bundle
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.install_sse);
            // Calls the Application's trim hook directly at the strongest level, so the
            // Application and the callbacks it forwards to release what they hold.
            getApplication().onTrimMemory(TRIM_MEMORY_COMPLETE);
            progressBar = this.findViewById(R.id.progressBar);
            hmpServiceInstallation = new HMPServiceInstallation(this);
            hmpsseManagement = new HMPSSEManagement(this);

            loading_layout = this.findViewById(R.id.floatingAction_next);
            viewRecognize = this.findViewById(R.id.viewRecognize);
            preventToGetAccount = findViewById(R.id.prevent);
            loginView = this.findViewById(R.id.loginView);
            getAccount = this.findViewById(R.id.getAccount);
            backAccount = this.findViewById(R.id.backAccount);
            forgetPassword = this.findViewById(R.id.forgetPassword);
            rgpd_txt = this.findViewById(R.id.rgpd_txt);

            editTextEmail = this.findViewById(R.id.editTextEmail);
            editTextPassword = this.findViewById(R.id.editTextPassword);
            phoneEditText = this.findViewById(R.id.phoneEditText);

            countryCodePicker = this.findViewById(R.id.countryCodePicker);
            // Ties the picker to the phone field; isValid and getRegisteredPhoneNumberTextView
            // used later read the number through it.
            countryCodePicker.registerPhoneNumberTextView(phoneEditText);

            back = this.findViewById(R.id.back);
            back.setOnClickListener(v -> onBackPressed());
            cb_CGV = this.findViewById(R.id.cb_CGV);
            cb_infoSMS = this.findViewById(R.id.cb_infoSMS);

            // The SMS-information box starts locked; the validity listener below unlocks it while
            // the number is valid and locks it again when it stops being valid.
            cb_infoSMS.setEnabled(false);
            cb_infoSMS.setClickable(false);


            // A stored user means registration happened on an earlier run. The phone step is
            // skipped and the loading card shown at once, and the chain goes on from
            // onPostInstallSSE, which then starts InstallService.
            userInformation = hmpServiceInstallation.getUserInformation();
            if (userInformation != null) {
                AsyncTaskManager.InstallSSEActivity installSSEActivity = new AsyncTaskManager.InstallSSEActivity(this, hmpsseManagement, hmpServiceInstallation);
                installSSEActivity.execute();
                showLoadingLayout();
                return;
            }

            // New user: the phone step is built and the SSE install runs in the background
            // meanwhile. Its callback only checks for errors, because userInformation is null
            // here; the service install waits for onPostRegisterUser.
            setPhoneNumber();
            AsyncTaskManager.InstallSSEActivity installSSEActivity = new AsyncTaskManager.InstallSSEActivity(this, hmpsseManagement, hmpServiceInstallation);
            installSSEActivity.execute();
            // Tint the phone hint according to the field focus
            TextView title = this.findViewById(R.id.hint_phone);
            title.setTextColor(phoneEditText.isFocused() ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlackOpacity54));
            phoneEditText.setOnFocusChangeListener((view, hasFocus) -> {
                TextView title1 = this.findViewById(R.id.hint_phone);
                title1.setTextColor(hasFocus ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlackOpacity54));
            });
            // The SMS box follows the current validity. A box ticked earlier stays ticked but
            // cannot be changed while the number is invalid.
            countryCodePicker.setPhoneNumberInputValidityListener((ccp, isValidNumber) -> {
                        cb_infoSMS.setEnabled(countryCodePicker.isValid());
                        cb_infoSMS.setClickable(countryCodePicker.isValid());
                    }
            );
        } catch (Exception ex) {
            // Any failure during setup is reported as ACTIVITY_LAUNCH; view fields assigned after
            // the failing line stay null.
            toTreat(ex, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    /**
     * setEnabledToContinue update the visualisation for checkbox and button
     *
     * @param enable     boolean show is next button for fab will enable or disable.
     * @param enableBox boolean show is cgv checkbox will enable or disable.
     */
    void setEnabledToContinue(boolean enable, boolean enableBox) {
        try {
            // The two flags are independent. Every caller in this class passes true for the box,
            // so only the button's state really changes here.
            cb_CGV.setEnabled(enableBox);
            cb_CGV.setClickable(enableBox);
            loading_layout.setEnabled(enable);
            int color;
            // The colour is set alongside setEnabled so the button also looks enabled or disabled.
            if (enable) {
                color = getResources().getColor(R.color.tint_enable);
            } else {
                color = getResources().getColor(R.color.tint_disable);
            }
            loading_layout.setColor(color);
        } catch (Exception ex) {
            toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    /**
     * InstallationActivity
     * step 1
     * show view Entrer le numero de telephone
     * contain phone informatiion and CGV
     */
    void setPhoneNumber() {
        try {
            // Runs again from the lookup's failure path and from onBackPressed at index 1. Each
            // run re-attaches the listeners below, replacing the earlier ones on the same views.
            TextView title = this.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.edit_your_phone_number));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    UIUtils.hideKeyboard(phoneEditText, InstallationActivity.this);
                    startActivity(new Intent(InstallationActivity.this, RGPDActivity.class));
                }
            };
            UIUtils.makeLinks(rgpd_txt, new String[]{getString(R.string.data_protection_policy)}, new ClickableSpan[]{clickableSpan});
            // The button is shown but starts inert. setOnClickListener below makes it clickable
            // again, yet it stays disabled until the CGV box is checked.
            loading_layout.setVisibility(View.VISIBLE);
            loading_layout.setClickable(false);
            loading_layout.setEnabled(false);
            TextView txt_cgv = this.findViewById(R.id.info_cgv);
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    UIUtils.hideKeyboard(phoneEditText, InstallationActivity.this);
                    startActivity(new Intent(InstallationActivity.this,
                            CGVActivity.class));
                }
            };
            UIUtils.makeLinks(txt_cgv, new String[]{getString(R.string.cgu_cgv)}, new ClickableSpan[]{clickableSpan1});
            // The phone panel is shown again because the button's handler hides it before a
            // lookup.
            this.findViewById(R.id.perso_phone).setVisibility(View.VISIBLE);
            /*
               step 1
               Trigger method after pushing button (next)
               go to Check Existing User Or Not method (checkExistingUser())
             */
            loading_layout.setOnClickListener(v -> {
                try {
                    UIUtils.hideSoftKeyboard(this);
                    // Only a non-empty number is validated. An empty field passes, and the lookup
                    // is sent with whatever UIUtils.getCompletePhoneNumber builds from it.
                    if (countryCodePicker.getRegisteredPhoneNumberTextView() != null &&
                            countryCodePicker.getRegisteredPhoneNumberTextView().getText().length() > 0) {
                        if (!countryCodePicker.isValid()) {
                            phoneEditText.setError(getString(R.string.ko_invalid_phone_number));
                            return;
                        }
                    }

                    // The phone panel and button are hidden before the lookup, so no second tap
                    // can start another lookup while one runs.
                    TextView title1 = this.findViewById(R.id.title);
                    title1.setText(getResources().getString(R.string.welcome));
                    loading_layout.setVisibility(View.GONE);
                    this.findViewById(R.id.perso_phone).setVisibility(View.GONE);
                    // Also disables the button through setEnabledToContinue(false, true).
                    showProgressBar(true);
                    Thread thread = new Thread(() -> {
                        try {
                            // Only the service ID and the number built from the field and picker
                            // carry data; the second and third arguments are empty strings.
                            checkExistingUserReturnedData = hmpServiceInstallation.checkExistingUser(
                                    Const.serviceID,
                                    "",
                                    "",
                                    UIUtils.getCompletePhoneNumber(this.phoneEditText, countryCodePicker)
                            );
                        } catch (Exception ex) {
                            // On an exception the field is not assigned, and the posted step below
                            // still runs.
                            toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        }
                        // The answer is read on the UI thread once the lookup is over; the UI
                        // thread does not wait for it.
                        runOnUiThread(() -> {
                            try {
                                showProgressBar(false);
                                // A failed lookup returns to the phone step with the error.
                                if (checkExistingUserReturnedData == null) {
                                    // setPhoneNumber brings back the phone panel and button, then
                                    // takes the button state from the CGV box again.
                                    setPhoneNumber();
                                    phoneEditText.setError(getString(R.string.error_unknown));
                                    return;
                                }

                                if (checkExistingUserReturnedData.isExisting) { //If the user exists, phone number have already been used.
                                    // index 1 lets back return to the phone step.
                                    index = 1;
                                    showPreventLoginView();
                                    return;
                                }
                                // show view Du quoi vous preyenir
                                showLoadingLayout();
                                // New number: registration starts at once, with the email and
                                // password fields as they are and the login flags as they stand.
                                asyncTaskRegisterUser();
                            } catch (Exception ex) {
                                toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                            }
                        });
                    });
                    thread.start();
                } catch (Exception ex) {
                    toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
            });

            txt_cgv.setOnClickListener(v -> {
                Intent cgvIntent = new Intent(this, CGVActivity.class);
                startActivity(cgvIntent);
            });

            // Restores the enabled state when the step is rebuilt with the box already ticked,
            // since the change listener fires only on later changes.
            if (cb_CGV.isChecked()) setEnabledToContinue(true, true);

            cb_CGV.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    setEnabledToContinue(true, true);
                } else {
                    setEnabledToContinue(false, true);
                }
            });
        } catch (Exception ex) {
            toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }


    /** showLoadingLayout
     * show view Du quoi vous preyenir
     */
    void showLoadingLayout() {
        try {
            // Shared by the stored-user start, new registrations and every login branch. It swaps
            // the phone panel for the loading card, whose content stays until onPostInstallService
            // replaces it.
            TextView title = this.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.welcome));
            loading_layout.setVisibility(View.GONE);
            this.findViewById(R.id.perso_phone).setVisibility(View.GONE);
            this.findViewById(R.id.card_load).setVisibility(View.VISIBLE);
            FrameLayout item = this.findViewById(R.id.item_chargement);
            item.findViewById(R.id.button_action).setVisibility(View.VISIBLE);
            ((Button) item.findViewById(R.id.button_action)).setText(getResources().getText(R.string.prevent_me_when_finish));
            // The button hides itself, then sends the whole task to the background with
            // moveTaskToBack(true), so it is gone when the user returns.
            item.findViewById(R.id.button_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.findViewById(R.id.button_action).setClickable(false);
                    item.findViewById(R.id.button_action).setVisibility(View.GONE);
                    moveTaskToBack(true);
                }
            });
            // Dots replace the image while work runs; onPostInstallService hides the dots and
            // plays the check animation.
            item.findViewById(R.id.img).setVisibility(View.GONE);
            item.findViewById(R.id.loadingDots).setVisibility(View.VISIBLE);
            ((TextView) item.findViewById(R.id.title)).setText(getString(R.string.loading));
            ((TextView) item.findViewById(R.id.info)).setText(getString(R.string.loading_info));
        } catch (Exception ema) {
            toTreat(ema, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }


    /**
     * Show and hide progress bar on floating action loading button
     *
     * @param show boolean, show or hide progress bar.
     */
    void showProgressBar(boolean show) {
        try {
            // Disables the button while progress shows and enables it again afterwards; the CGV
            // box stays enabled either way.
            loading_layout.showProgress(show);
            setEnabledToContinue(!show, true);
        } catch (Exception ema) {
            toTreat(ema, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }


    /**
     * method display the login view when the phone number is already registered
     */
    void showPreventLoginView() {
        try {
            // Reached only when the number already has an account.
            getApplication().onTrimMemory(TRIM_MEMORY_UI_HIDDEN);

            back.setVisibility(View.VISIBLE);
            viewRecognize.setVisibility(View.GONE);
            hidePreventLoginView();
            loginView.setVisibility(View.VISIBLE);
            findViewById(R.id.frameLayoutMain).setBackgroundResource(R.mipmap.bg);
            loading_layout.setVisibility(View.VISIBLE);
            // The login button is enabled at once, whatever the CGV box holds. Toggling the box
            // still changes it, because the phone step's listener on the box remains.
            setEnabledToContinue(true, true);
            TextView title = this.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.log_in));
            // Replaces the phone-step listener, so from now on the button sends a login check
            // instead of a number lookup.
            loading_layout.setOnClickListener(v -> {
                try {
                    // index 2 is set as soon as the attempt starts, so back during or after it
                    // returns to the login form.
                    index = 2;
                    this.showProgressBar(true);
                    UIUtils.hideSoftKeyboard(this);
                    // Connects on a worker thread, which hands userConnectionReturnedData to the
                    // UI thread for the checks below; the UI thread does not wait for it.
                    Thread thread = new Thread(() -> {
                        // The credentials are read from the fields on this worker thread when the
                        // call is made; the argument after the service ID is an empty string.
                        userConnectionReturnedData =
                                hmpServiceInstallation.connectUser(Const.serviceID,
                                        "",
                                        editTextEmail.getText().toString(),
                                        editTextPassword.getText().toString());
                        runOnUiThread(() -> {
                            try {
                                showProgressBar(false);

                                // Only a non-zero connectionResult stops here, with the
                                // UIUtils.getConnectionError text on the email field. A null
                                // result goes on to the notice panel the same way as a success.
                                if (userConnectionReturnedData != null) {
                                    if (userConnectionReturnedData.connectionResult != 0) {

                                        editTextEmail.setError(UIUtils.getConnectionError(this, userConnectionReturnedData.connectionResult));
                                        return;
                                    }
                                }
                                UIUtils.hideKeyboard(editTextEmail, this);
                                UIUtils.hideKeyboard(editTextPassword, this);
                                loginView.setVisibility(View.GONE);
                                findViewById(R.id.frameLayoutMain).setBackgroundResource(R.mipmap.bg);
                                // After the check the notice panel is shown; getAccount and
                                // backAccount decide how registration goes on.
                                preventToGetAccount.setVisibility(View.VISIBLE);
                                loading_layout.setVisibility(View.GONE);
                                getAccount.setVisibility(View.VISIBLE);
                                getAccount.setText(R.string.i_understand);
                                backAccount.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                            }
                        });
                    });
                    thread.start();
                } catch (Exception e) {
                    toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
            });

            // Uses the account: the credentials are sent again through the ConnectUser task, and
            // registration follows only on its success.
            getAccount.setText(getString(R.string.i_understand));
            getAccount.setOnClickListener(v -> {
                try {
                    // Set before the request, so it stays true even if the connection then fails.
                    acceptConnect = true;
                    progressBar.setVisibility(View.VISIBLE);
                    // The rest runs on the connection's result, in onPostExecute.
                    AsyncTaskManager.ConnectUser connectUser = new AsyncTaskManager.ConnectUser(this, hmpServiceInstallation, editTextEmail.getText().toString(), editTextPassword.getText().toString()) {
                        @Override
                        protected void onPostExecute(UserConnectionReturnedData result) {
                            try {
                                userConnectionReturnedData = result;
                                progressBar.setVisibility(View.GONE);
                                // A non-zero execution code shows an error with Const.A_CLOSE_APP
                                // and leaves the screen as it is.
                                if (userConnectionReturnedData.executionCode.executionCode != 0) {
                                    ReturnedData data = userConnectionReturnedData.executionCode;
                                    CustomAlert.showErrorMessage(InstallationActivity.this, data, Const.A_CLOSE_APP);
                                    return;
                                }
                                getApplication().onTrimMemory(TRIM_MEMORY_UI_HIDDEN);
                                confirmConnect = true;
                                // From index 3, back does nothing.
                                index = 3;
                                back.setVisibility(View.GONE);
                                preventToGetAccount.setVisibility(View.GONE);
                                getAccount.setVisibility(View.GONE);
                                backAccount.setVisibility(View.GONE);
                                loginView.setVisibility(View.GONE);
                                findViewById(R.id.frameLayoutMain).setBackgroundResource(R.mipmap.bg);
                                showLoadingLayout();
                                // Registration gets the typed email and password, with
                                // acceptConnect and confirmConnect both true.
                                asyncTaskRegisterUser();
                            } catch (Exception e) {
                                toTreat(e, InstallationActivity.class.getSimpleName(), ExceptionType.UNKNOWN);
                            }
                        }
                    };
                    connectUser.execute();
                } catch (Exception e) {
                    toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
            });

            forgetPassword.setOnClickListener(v -> {
                try {
                    // Fetches the service information on the UI thread and opens its password
                    // reset URL with ACTION_VIEW. A non-zero execution code does nothing visible.
                    HMPServiceManagement hmpServiceManagement = new HMPServiceManagement(this);
                    ServiceInformationReturnedData data = hmpServiceManagement.getServiceInformation(Const.serviceID, Const.language);
                    if (data.executionData.executionCode == 0) {
                        startActivity(new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(data.urlUserPasswordReinitialization)));
                    }
                } catch (Exception e) {
                    toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
            });

            // Skips the login: registration runs with whatever the email and password fields hold.
            // acceptConnect and confirmConnect are false unless getAccount was tapped earlier.
            findViewById(R.id.continue_without_connection).setOnClickListener(v -> {
                try {

                    back.setVisibility(View.GONE);
                    index = 3;
                    getAccount.setVisibility(View.GONE);
                    backAccount.setVisibility(View.GONE);
                    loginView.setVisibility(View.GONE);
                    findViewById(R.id.frameLayoutMain).setBackgroundResource(R.mipmap.bg);
                    UIUtils.hideKeyboard(editTextEmail, this);
                    UIUtils.hideKeyboard(editTextPassword, this);
                    showLoadingLayout();
                    asyncTaskRegisterUser();
                } catch (Exception e) {
                    toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
            });


            // Declines the account from the notice panel. It works like continuing without
            // connection, but the login form and keyboards were already hidden when the panel
            // appeared.
            backAccount.setOnClickListener(v -> {
                try {
                    index = 3;
                    back.setVisibility(View.GONE);
                    preventToGetAccount.setVisibility(View.GONE);
                    getAccount.setVisibility(View.GONE);
                    backAccount.setVisibility(View.GONE);
                    showLoadingLayout();
                    asyncTaskRegisterUser();

                } catch (Exception e) {
                    toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
            });
        }catch (Exception e){
            toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }

    }


    /**
     * method to hide Prevent method login UI
     */
    void hidePreventLoginView() {
        try {
            // Hides the recognition view and both notice choices; callers that need it hide
            // preventToGetAccount themselves.
            viewRecognize.setVisibility(View.GONE);
            getAccount.setVisibility(View.GONE);
            backAccount.setVisibility(View.GONE);
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }


    /**
     * method to manage Register User on background Thread
     * step 1
     */
    void asyncTaskRegisterUser() {
        try {
            // Builds a fresh UserInformation from the current fields on each call, so the retry in
            // onPostRegisterUser sends the cleared credentials. The local variable shadows the
            // field of the same name.
            UserInformation userInformation = new UserInformation("", "", null, UIUtils.getCompletePhoneNumber(this.phoneEditText, countryCodePicker), editTextEmail.getText().toString(), editTextPassword.getText().toString(), cb_infoSMS.isChecked());
            // acceptConnect and confirmConnect are passed as they stand at this moment; each
            // registration gets a new HMPServiceManagement.
            AsyncTaskManager.RegisterUser registerUser = new AsyncTaskManager.RegisterUser(this, new HMPServiceManagement(this), hmpServiceInstallation, userInformation, acceptConnect, confirmConnect);
            registerUser.execute();
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }


    /**
     * Activity Override Method
     */
    @Override
    public void onPause() {
       try {
           super.onPause();
           // CustomAlert.dialog is a shared static field. Any showing dialog is dismissed and the
           // reference cleared, so onDestroy dismisses only a dialog stored after the last pause.
           if (CustomAlert.dialog != null && CustomAlert.dialog.isShowing()) {
               CustomAlert.dialog.dismiss();
           }
           CustomAlert.dialog = null;
       }catch (Exception e){
           toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
       }
    }


    /**
     * Activity Override Method
     */
    @Override
    protected void onDestroy() {
          try {
              super.onDestroy();
              // The reference is not cleared here, unlike in onPause.
              if (CustomAlert.dialog != null) {
                  CustomAlert.dialog.dismiss();
              }
          }catch (Exception e){
              toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
          }
    }


    /**
     * Activity Override Method
     */
    @Override
    protected void onRestart() {
    try {
        super.onRestart();
        // cancelAll clears every notification this app has posted when the user returns after the
        // activity was stopped, for example after the loading card's button sent the task to the
        // back.
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }catch (Exception e){
        toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
    }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Activity Override Method
     */
    @Override
    public void onBackPressed() {
        try {
            // super is never called, so back never leaves this screen; only indexes 1 and 2 change
            // anything.
            if (index == 1) {
                back.setVisibility(View.GONE);
                loginView.setVisibility(View.GONE);
                findViewById(R.id.frameLayoutMain).setBackgroundResource(R.mipmap.bg);
                preventToGetAccount.setVisibility(View.GONE);
                hidePreventLoginView();
                // Rebuilds the phone step, whose listener replaces the login listener on the
                // button; index goes from 1 to 0.
                setPhoneNumber();
                index--;

            } else if (index == 2) {
                // From the notice panel back to the login form: index goes from 2 to 1, and the
                // button shows again, still wired to the login check.
                hidePreventLoginView();
                loginView.setVisibility(View.VISIBLE);
                findViewById(R.id.frameLayoutMain).setBackgroundResource(R.mipmap.bg);
                preventToGetAccount.setVisibility(View.GONE);
                loading_layout.setVisibility(View.VISIBLE);
                index--;
            }
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }

    }


    /**
     * Activity Override Method
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // A press outside the focused EditText clears its focus and hides the keyboard, and
            // the event is still passed on. Tapping the next button while typing the phone number
            // both hides the keyboard and clicks the button.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        v.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
            return super.dispatchTouchEvent( ev );
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            // On an exception the touch is reported as not handled.
            return false;
        }
    }


    /**
     * Activity Override Method
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

    }


    /**
     * method trigger after installSSE on background Thread and return ReturnedData
     *
     * @param data ReturnedData
     */
    @Override
    public void onPostInstallSSE(ReturnedData data) {
        try {
            // Codes 0 and 16 both count as success here; any other code shows an error with
            // Const.A_CLOSE_APP.
            if (data.executionCode != 0 && data.executionCode != 16) {
                CustomAlert.showErrorMessage(this, data, Const.A_CLOSE_APP);
                return;
            }
            // Only a user stored at launch moves on to the service install from here; for a new
            // user, onPostRegisterUser starts InstallService instead.
            if (userInformation != null) {
                AsyncTaskManager.InstallService service = new AsyncTaskManager.InstallService(this, hmpServiceInstallation);
                service.execute();
            }
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }


    /**
     * method trigger after InstallService on background Thread and return ReturnedData
     *
     * @param data ReturnedData
     */
    @Override
    public void onPostInstallService(ReturnedData data) {
        try {
            // UIUtils.showNotificationNew is called on both outcomes, with false before the error
            // alert and true on success.
            if (data.executionCode != 0) {
                UIUtils.showNotificationNew(this, false);
                CustomAlert.showErrorMessage(this, data, Const.A_CLOSE_APP);
                return;
            }
            UIUtils.showNotificationNew(this, true);
            TextView title = this.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.finally_installation_title));
            // Final step: the loading card is reused in place for the completion message.
            findViewById(R.id.floatingAction_next).setVisibility(View.GONE);
            findViewById(R.id.perso_phone).setVisibility(View.GONE);
            FrameLayout item = findViewById(R.id.item_chargement);
            item.findViewById(R.id.img).setVisibility(View.GONE);
            item.findViewById(R.id.loadingDots).setVisibility(View.GONE);
            // The check animation is reset, loaded from R.raw.check and played once, since
            // setRepeatCount(0) adds no repeats.
            item.findViewById(R.id.img_gif_check).setVisibility(View.VISIBLE);
            ((LottieAnimationView) item.findViewById(R.id.img_gif_check)).cancelAnimation();
            ((LottieAnimationView) item.findViewById(R.id.img_gif_check)).setAnimation(R.raw.check);
            ((LottieAnimationView) item.findViewById(R.id.img_gif_check)).setRepeatCount(0);
            ((LottieAnimationView) item.findViewById(R.id.img_gif_check)).playAnimation();
            ((TextView) item.findViewById(R.id.title)).setText(getString(R.string.finally_installation_title));
            ((TextView) item.findViewById(R.id.info)).setText(getString(R.string.finally_installation_text));
            item.findViewById(R.id.button_action).setVisibility(View.VISIBLE);
            ((Button) item.findViewById(R.id.button_action)).setText(getString(R.string.next));
            final InstallationActivity activity = this;
            item.findViewById(R.id.button_action).setOnClickListener(v -> {
                Intent intent;
                // Opens MigrationActivity with APP_LAUNCH while MigrationHelper reports step 0 in
                // progress, otherwise MainActivity.
                if (MigrationHelper.getInstance().isStep0InProgress()) {
                    intent = new Intent(
                            this, MigrationActivity.class);
                    intent.putExtra(MigrationActivity.MIGRATION_EXTRA_TYPE_KEY, MigrationActivity.APP_LAUNCH);
                } else {
                    intent = new Intent(activity, MainActivity.class);
                }
                // NEW_TASK with CLEAR_TASK empties the task, so back from the next screen cannot
                // return to installation.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            });
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }

    }


    /**
     * method to continue installation and make service install
     * step 2
     *
     * @param data UserRegistrationReturnedData - return UserRegistrationReturnedData
     */
    @Override
    public void onPostRegisterUser(UserRegistrationReturnedData data) {
        try {
            // Failure is a non-zero execution code or a non-zero registrationResult; only
            // executionData reaches the error alert.
            if (data.executionData.executionCode != 0 || data.registrationResult != 0) {
                // A failure with the credentials already empty shows an error with
                // Const.A_CLOSE_APP, as the retry below would send the same request again.
                if (editTextEmail.getText().length() == 0 && editTextPassword.getText().length() == 0) {
                    CustomAlert.showErrorMessage(this, data.executionData, Const.A_CLOSE_APP);
                    return;
                }
                // On any other failure the email and password are cleared and registration is sent
                // again once. The retry carries the phone number and SMS choice with empty
                // credentials.
                editTextEmail.getText().clear();
                editTextPassword.getText().clear();
                asyncTaskRegisterUser();
                return;
            }
            // Success: InstallService starts from the registration result, and
            // onPostInstallService ends the flow.
            AsyncTaskManager.InstallService service = new AsyncTaskManager.InstallService(this, hmpServiceInstallation);
            service.execute();
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

}
