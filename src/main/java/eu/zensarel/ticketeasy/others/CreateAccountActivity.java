/*
 * Lets a user sign up from a form of first name, name, e-mail and password. A click on the create
 * button disables it, shows the toolbar's progress bar and starts the
 * AsyncTaskManager.RegisterUser task with the form data. The result comes back in
 * onPostRegisterUser, the callback of the listener interface this activity implements, which
 * restores the controls and then either shows an error with a retry action or confirms and closes.
 * The toolbar also serves as the action bar, whose title and up arrow are set when the options
 * menu is built.
 */
package eu.zensarel.ticketeasy.others;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.ReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;
import com.android.digimobee.hcemobeepass.HMPTypes.UserRegistrationReturnedData;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.AsyncTaskManager;
import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;
import eu.zensarel.ticketeasy.types.UIUtils;

/**
 * Creates an account (first name, name, e-mail, password) for the user of this device.
 */
public class CreateAccountActivity extends BaseActivity implements AsyncTaskManager.RegisterUser.OnReceiveRegisterUser {

    Toolbar toolbar;
    ProgressBar progressBar;
    /**
     * Read only when the button is clicked, so their text at that moment is what gets registered.
     */
    EditText editTextFirstName, editTextName, editTextEmail, editTextPassword;
    View createAccountButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_create_account);
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            progressBar = toolbar.findViewById(R.id.progressBar);
            editTextFirstName = findViewById(R.id.editTextFirstName);
            editTextName = findViewById(R.id.editTextName);
            editTextEmail = findViewById(R.id.editTextEmail);
            editTextPassword = findViewById(R.id.editTextPassword);
            createAccountButton = findViewById(R.id.create_account_button);
            createAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Stays disabled until onPostRegisterUser re-enables it, so a second click
                        // cannot start a second registration while one is running.
                        createAccountButton.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        // Names and e-mail are trimmed but the password is taken as typed, so its
                        // leading or trailing spaces count. The birth date is left null, the phone
                        // empty and the last flag false.
                        UserInformation userInformation = new UserInformation(editTextFirstName.getText().toString().trim(), editTextName.getText().toString().trim(), null, "", editTextEmail.getText().toString().trim(), editTextPassword.getText().toString(), false);
                        new AsyncTaskManager.RegisterUser(CreateAccountActivity.this, new HMPServiceManagement(CreateAccountActivity.this), new HMPServiceInstallation(CreateAccountActivity.this), userInformation, false, false).execute();
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    @Override
    public void onPostRegisterUser(UserRegistrationReturnedData data) {
        try {
            progressBar.setVisibility(View.GONE);
            createAccountButton.setEnabled(true);
            // Two levels of failure are checked in order. A non-zero executionCode means the call
            // itself failed, and its ReturnedData is shown as is. Only when the call succeeded is
            // registrationResult looked at; a non-zero value there is wrapped into a ReturnedData
            // whose message UIUtils.getRegistrationError picks for that code.
            if (data.executionData.executionCode != 0) {
                CustomAlert.showErrorMessage(this, data.executionData, Const.A_RETRY);
            } else if (data.registrationResult != 0) {
                CustomAlert.showErrorMessage(this, new ReturnedData(data.registrationResult, 0, UIUtils.getRegistrationError(this, data.registrationResult)), Const.A_RETRY);
            } else {
                Toast.makeText(this, R.string.account_created, Toast.LENGTH_LONG).show();
                // On success the screen closes, returning to the one that opened it.
                finish();
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_history, menu);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.create_account);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // Returns true even after a caught exception, so the menu is still shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
