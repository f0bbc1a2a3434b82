/*
 * Login screen that runs a two-stage account connection through the HMP service library. The
 * floating button runs connectUser on a background task, and a zero result swaps the first step
 * panel for a second step that offers either to get the account or to decline. Getting the account
 * shows a loading panel and runs confirmUserConnection with the same credentials. A zero execution
 * code leads to finishInstall, whose button clears the task and opens either the migration screen
 * or the main screen. The int field index holds the stage (0 for credentials, 1 after connection,
 * 22 during confirmation), and onBackPressed and the button listener both read it.
 */
package eu.zensarel.ticketeasy.others;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.ServiceInformationReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserConnectionConfirmationReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserConnectionReturnedData;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.SplashActivity;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.migration.MigrationActivity;
import eu.zensarel.ticketeasy.migration.MigrationHelper;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;
import eu.zensarel.ticketeasy.types.UIUtils;

import mbanje.kurt.fabbutton.FabButton;

/**
 * Every lifecycle method, listener and task step catches its own exceptions and passes them to
 * ExceptionExtensionKt.toTreat with a type tag, so a failure is reported there instead of reaching
 * the framework.
 */
public class LoginActivity extends BaseActivity {
    FabButton floatingActionButton;
    EditText editTextEmail, editTextPassword;
    Toolbar toolbar;
    TextView create_account, txtGetAccount, txtNoThanks, forgetPassword;
    ProgressBar progressBar;
    /**
     * Stage marker: 0 while entering credentials, 1 after connectUser returns 0 (set by index++),
     * back to 0 when back is pressed at stage 1, and 22 once the confirmation starts. No path in
     * this class leaves 22.
     */
    int index = 0;
    HMPServiceInstallation hmpServiceInstallation;
    HMPServiceManagement hmpServiceManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The same check runs again in onRestart, because onCreate does not run again when a
            // stopped activity comes back.
            Const.checkNFC(this);
            setContentView(R.layout.activity_login);
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            progressBar = toolbar.findViewById(R.id.progressBar);


            hmpServiceInstallation = new HMPServiceInstallation(this);
            hmpServiceManagement = new HMPServiceManagement(this);
            floatingActionButton = findViewById(R.id.floatingAction_next);

            txtGetAccount = findViewById(R.id.getAccount);
            forgetPassword = findViewById(R.id.forgetPassword);
            txtNoThanks = findViewById(R.id.back);

            // Stores the serial number for Const.serviceID in SplashActivity's static field
            // through a new HMPServiceManagement instance, separate from the one kept in the field
            // above.
            SplashActivity.calypso_number = new HMPServiceManagement(this).getSerialNumber(Const.serviceID);

            editTextEmail = findViewById(R.id.editTextEmail);
            editTextPassword = findViewById(R.id.editTextPassword);
            create_account = findViewById(R.id.create_account);

            UIUtils.setOnFocusChangeEditText((TextView) findViewById(R.id.hint_mail), editTextEmail);
            UIUtils.setOnFocusChangeEditText((TextView) findViewById(R.id.hint_password), editTextPassword);

            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Login starts only at stage 0. At stage 1 the button is hidden. At stage
                        // 22 a click does nothing. While a login runs, showProgressBar(true) makes
                        // the button non-clickable, so a second task is not started.
                        if (index == 0) {

                            asyckTaskLogin();
                        }
                    }
                    catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
                    }
                }
            });

            // This listener is set whether or not migration is running. When the link stays
            // visible, the branch below sets an identical one again.
            create_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
                    }
                    catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
                    }
                }
            });

            // While migration step 0 is in progress, the link to create an account is hidden, so
            // only an existing account can be used.
            if (MigrationHelper.getInstance().isStep0InProgress()) {
                create_account.setVisibility(View.GONE);
            } else {

                create_account.setVisibility(View.VISIBLE);

                create_account.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
                        }
                        catch (Exception e) {
                            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
                        }
                    }
                });

            }

            forgetPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The service information is fetched on the UI thread inside the click.
                        ServiceInformationReturnedData serviceInformationReturnedData = hmpServiceManagement
                                .getServiceInformation(Const.serviceID, Const.language);
                        // The browser opens only when the call returns code 0 and a reset URL is
                        // present. Any other case ends silently, with no message to the user.
                        if (serviceInformationReturnedData.executionData.executionCode == 0) {
                            if (serviceInformationReturnedData.urlUserPasswordReinitialization != null) {
                                Uri uri = Uri.parse(serviceInformationReturnedData.urlUserPasswordReinitialization);
                                if (uri != null) {
                                    startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
                    }
                }
            });

            txtGetAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Hides the second step choices and the decline link, retitles the bar and
                        // removes the up arrow, so the only visible content is the loading panel
                        // shown below.
                        findViewById(R.id.second_step).setVisibility(View.GONE);
                        txtGetAccount.setVisibility(View.GONE);
                        txtNoThanks.setVisibility(View.GONE);
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setTitle(getResources().getString(R.string.get_your_account));
                            actionBar.setDisplayHomeAsUpEnabled(false);
                        }
                        // Stage 22 makes onBackPressed ignore back and makes the floating button
                        // do nothing while the confirmation runs.
                        index = 22;

                        FrameLayout frameLayout = findViewById(R.id.item_chargement);
                        frameLayout.setVisibility(View.VISIBLE);
                        frameLayout.findViewById(R.id.loadingDots).setVisibility(View.VISIBLE);
                        ((TextView) frameLayout.findViewById(R.id.title)).setText(getString(R.string.loading_subscription));
                        ((TextView) frameLayout.findViewById(R.id.info)).setText(getString(R.string.loading_info_subscription));

                        // The confirmation reads the email and password fields again. The first
                        // step panel is hidden at this point, so they still hold the credentials
                        // accepted by connectUser.
                        asyncTaskConfirmUser();

                    }
                    catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
                    }
                }
            });

            txtNoThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onBackPressed();
                    }
                    catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    /**
     * Switches the floating button between busy and idle. In the busy state, showProgress(true) is
     * paired with a disabled tint and clicks turned off, and the idle state undoes all three.
     */
    void showProgressBar(boolean show) {
        try {
            if (show) {
                floatingActionButton.showProgress(true);
                floatingActionButton.setClickable(false);
                floatingActionButton.setFocusable(false);
                floatingActionButton.setColor(getResources().getColor(R.color.tint_disable));

            } else {
                floatingActionButton.showProgress(false);
                floatingActionButton.setClickable(true);
                floatingActionButton.setFocusable(true);
                floatingActionButton.setColor(getResources().getColor(R.color.tint_enable));

            }
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Sets the title to the login text and enables the up arrow. The get-account click
            // later changes both for the confirmation stage.
            this.getMenuInflater().inflate(R.menu.menu_history, menu);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(this.getResources().getString(R.string.log_in));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            return super.onCreateOptionsMenu(menu);
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // Reached only after an exception in the block above. It reports the menu as handled even
        // though inflation may not have finished.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // The up arrow goes through onBackPressed, so it follows the same stage rules
                    // as the system back button, including being ignored at stage 22.
                    onBackPressed();
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            // At stage 1 back does not leave the screen. It restores the credential panel and
            // floating button and hides the second step choices. The index then returns to 0, so
            // the button can start a new login.
            if (index == 1) {
                floatingActionButton.setVisibility(View.VISIBLE);
                txtGetAccount.setVisibility(View.GONE);
                txtNoThanks.setVisibility(View.GONE);
                findViewById(R.id.first_step).setVisibility(View.VISIBLE);
                findViewById(R.id.second_step).setVisibility(View.GONE);
                index--;

            } else if (index == 22) {
                // back is ignored while the account confirmation is running
            } else {
                // At stage 0, and at any value other than 1 or 22, the default behaviour runs and
                // the activity handles back as usual.
                super.onBackPressed();
            }
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Runs connectUser off the UI thread. onPreExecute locks both fields and the button and clears
     * any earlier email error. onPostExecute unlocks them on every outcome before it looks at the
     * result.
     */
    void asyckTaskLogin() {
        try {
            AsyncTask<Void, Void, UserConnectionReturnedData> asycktask = new AsyncTask<Void, Void, UserConnectionReturnedData>() {
                @Override
                protected void onPreExecute() {
                    try {
                        super.onPreExecute();
                        showProgressBar(true);
                        editTextEmail.setError(null);
                        editTextEmail.setClickable(false);
                        editTextEmail.setEnabled(false);
                        editTextPassword.setClickable(false);
                        editTextPassword.setEnabled(false);
                    }
                    catch (Exception e) {
                        // this here is the anonymous AsyncTask, so the reported class name is the
                        // task's and not LoginActivity.
                        ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                protected UserConnectionReturnedData doInBackground(Void... voids) {
                    try {
                        // Any exception from the call ends in the null return below, which
                        // onPostExecute treats the same as no answer from the service.
                        return hmpServiceInstallation.connectUser(Const.serviceID, Const.language, editTextEmail.getText().toString(), (editTextPassword.getText().toString()));

                    }
                    catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(UserConnectionReturnedData userConnectionReturnedData) {
                    try {
                        super.onPostExecute(userConnectionReturnedData);
                        // The controls are unlocked before the result is examined, so a failed
                        // attempt leaves the form ready for a new try.
                        showProgressBar(false);
                        editTextEmail.setClickable(true);
                        editTextEmail.setEnabled(true);
                        editTextPassword.setClickable(true);
                        editTextPassword.setEnabled(true);
                        // Result code 0 means the credentials were accepted. Any other code is
                        // turned into a message on the email field; no result shows the error page.
                        if (userConnectionReturnedData == null) {
                            // A null result shows the error dialog with the retry action and no
                            // execution data. The form stays at stage 0.
                            CustomAlert.showErrorMessage(LoginActivity.this, null, Const.A_RETRY);
                        } else if (userConnectionReturnedData.connectionResult == 0) {
                            // On success the credential panel, button and keyboard are hidden, and
                            // the choice between getting the account and declining takes their
                            // place.
                            findViewById(R.id.first_step).setVisibility(View.GONE);
                            floatingActionButton.setVisibility(View.GONE);
                            UIUtils.hideKeyboard(editTextEmail, LoginActivity.this);
                            UIUtils.hideKeyboard(editTextPassword, LoginActivity.this);
                            txtGetAccount.setVisibility(View.VISIBLE);
                            txtNoThanks.setVisibility(View.VISIBLE);
                            findViewById(R.id.second_step).setVisibility(View.VISIBLE);
                            // Login runs only at stage 0, so this always moves the index from 0 to
                            // 1.
                            index++;
                        } else editTextEmail.setError(UIUtils.getConnectionError(LoginActivity.this, userConnectionReturnedData.connectionResult));
                    }
                    catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            };
            asycktask.execute();
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }
    }

    /**
     * Runs confirmUserConnection off the UI thread and only updates the screen when the call
     * finishes. The loading panel is already shown by the get-account click, so onPreExecute has
     * nothing to set up.
     */
    void asyncTaskConfirmUser() {
        try {
            AsyncTask<Void, Void, UserConnectionConfirmationReturnedData> asycktask = new AsyncTask<Void, Void, UserConnectionConfirmationReturnedData>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected UserConnectionConfirmationReturnedData doInBackground(Void... voids) {
                    try {
                        // As in the login task, an exception here becomes a null result for
                        // onPostExecute.
                        return hmpServiceInstallation.confirmUserConnection(Const.serviceID, Const.language, editTextEmail.getText().toString(), (editTextPassword.getText().toString()));
                    }
                    catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(UserConnectionConfirmationReturnedData userConnectionConfirmationReturnedData) {
                    try {
                        super.onPostExecute(userConnectionConfirmationReturnedData);
                        // On failure, or with no result, the error dialog offers a retry, but index
                        // stays 22 and the loading panel stays visible, so back remains ignored.
                        if (userConnectionConfirmationReturnedData == null) {
                            CustomAlert.showErrorMessage(LoginActivity.this, null, Const.A_RETRY);
                        } else if (userConnectionConfirmationReturnedData.executionCode.executionCode == 0) {
                            // Only execution code 0 completes the installation. Null and non-zero
                            // codes both show the retry dialog, and a non-zero code passes its
                            // execution data to the dialog.
                            finishInstall();
                        } else {

                            CustomAlert.showErrorMessage(LoginActivity.this, userConnectionConfirmationReturnedData.executionCode, Const.A_RETRY);
                        }
                    }
                    catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            };
            asycktask.execute();
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }
    }

    /**
     * Turns the loading panel into a completion panel. It plays the check animation, hides the
     * loading dots, replaces the title and info text, and shows a next button that leaves the
     * login flow.
     */
    void finishInstall() {
        try {
            // The activity-level lookup returns the first view in the hierarchy with this id. The
            // panel's own title view is set explicitly below.
            TextView titre = findViewById(R.id.title);
            titre.setText(getResources().getString(R.string.finally_installation_title));
            FrameLayout frameLayout = findViewById(R.id.item_chargement);
            LottieAnimationView lottieAnimationView = frameLayout.findViewById(R.id.img_gif_check);
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.setAnimation(R.raw.check);
            // A repeat count of 0 plays the check animation once, and it then rests on its last
            // frame.
            lottieAnimationView.setRepeatCount(0);
            lottieAnimationView.playAnimation();
            frameLayout.findViewById(R.id.loadingDots).setVisibility(View.GONE);
            ((TextView) frameLayout.findViewById(R.id.title)).setText(getString(R.string.finally_installation_title));
            ((TextView) frameLayout.findViewById(R.id.info)).setText(getString(R.string.finally_subscription_body));
            Button ok = frameLayout.findViewById(R.id.button_action);
            ok.setVisibility(View.VISIBLE);
            ok.setText(getString(R.string.next));
            ok.setOnClickListener(view -> {
                Intent main;
                // The migration state is read when next is pressed, not when the panel is built.
                // With step 0 in progress, the migration screen opens with the disabled-feature
                // type.
                if (MigrationHelper.getInstance().isStep0InProgress()) {
                    main = new Intent(this, MigrationActivity.class);
                    main.putExtra(MigrationActivity.MIGRATION_EXTRA_TYPE_KEY, MigrationActivity.FEATURE_DISABLED);
                } else {
                    main = new Intent(this, MainActivity.class);
                }
                // NEW_TASK together with CLEAR_TASK starts the next screen in a fresh task. Back
                // from there cannot return to this login screen or to anything before it.
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(main);
            });
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * On a touch down outside the focused EditText, this removes focus and hides the soft
     * keyboard. The event is still passed on, so the touched view gets it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    // The raw event coordinates and getGlobalVisibleRect both use screen
                    // coordinates, so the two can be compared directly.
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        v.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // Returned only after an exception, in which case the event is reported as not consumed.
        return false;
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Dismisses the shared CustomAlert dialog if it is showing, then clears the static
            // reference in every case. A later error dialog therefore starts from null, even after
            // a task result arrives while this screen is paused.
            if (CustomAlert.dialog != null) {
                if (CustomAlert.dialog.isShowing()) {
                    CustomAlert.dialog.dismiss();
                }
            }
            CustomAlert.dialog = null;
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    /**
     * onCreate does not run again when the activity returns from the stopped state, so the NFC
     * check is repeated here.
     */
    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            Const.checkNFC(this);
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }
}
