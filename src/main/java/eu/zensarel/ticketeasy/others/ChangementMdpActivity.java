/*
 * Changes the user's password. Clicking updateData runs one AsyncTask through three phases. First,
 * onPreExecute locks both fields and the button and shows the progress bar. Next, doInBackground
 * reads the stored UserInformation from HMPServiceInstallation, puts the new password into it and
 * sends it along with the old password. Last, onPostExecute unlocks the controls and picks among
 * four outcomes, restarting at PreferencesActivity in a fresh task on success. Separately,
 * dispatchTouchEvent clears focus and hides the keyboard when a touch lands outside the focused
 * field.
 */
package eu.zensarel.ticketeasy.others;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;
import com.android.digimobee.hcemobeepass.HMPTypes.UpdateInformationReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;
import eu.zensarel.ticketeasy.types.UIUtils;

public class ChangementMdpActivity extends BaseActivity{

    /**
     * Created in onCreate before initValues runs, since the click task relies on it.
     */
    HMPServiceInstallation hmpServiceInstallation;

    EditText editTextOldPassword, editTextNewPassword;
    ProgressBar progressBar;
    Toolbar toolbar;
    TextView updateData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_password_modif);

            toolbar = findViewById(R.id.toolbar);
            // Found through the toolbar, so onPreExecute and onPostExecute toggle the bar inside
            // the toolbar.
            progressBar = toolbar.findViewById(R.id.progressBar);

            hmpServiceInstallation = new HMPServiceInstallation(this);

            setSupportActionBar(toolbar);

            initValues();
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    void initValues(){
        try {
            editTextOldPassword = findViewById(R.id.editTextOldPassword);
            editTextNewPassword = findViewById(R.id.editTextNewPassword);

            updateData = findViewById(R.id.updateData);

            // Pairs each hint label with its field through UIUtils.setOnFocusChangeEditText.
            UIUtils.setOnFocusChangeEditText((TextView) findViewById(R.id.hint_oldPassword), editTextOldPassword);
            UIUtils.setOnFocusChangeEditText((TextView) findViewById(R.id.hint_newPassword), editTextNewPassword);

            updateData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A fresh task is built per click, since an AsyncTask instance can be
                        // executed only once.
                        new AsyncTask<Void, Void, UpdateInformationReturnedData>() {

                            @Override
                            protected void onPreExecute() {
                                try {
                                    super.onPreExecute();

                                    // onPreExecute runs synchronously inside execute, so the
                                    // button is disabled before this click handler returns and a
                                    // second tap cannot start another task.
                                    updateData.setClickable(false);
                                    updateData.setEnabled(false);

                                    editTextNewPassword.setEnabled(false);
                                    editTextOldPassword.setEnabled(false);

                                    editTextNewPassword.setClickable(false);
                                    editTextOldPassword.setClickable(false);

                                    // Hides the keyboard for both fields, since either one may
                                    // hold focus when the button is pressed.
                                    UIUtils.hideKeyboard(editTextNewPassword, ChangementMdpActivity.this);
                                    UIUtils.hideKeyboard(editTextOldPassword, ChangementMdpActivity.this);

                                    // The greyed drawable marks the locked state; onPostExecute
                                    // puts the pink one back.
                                    updateData.setBackground(getDrawable(R.drawable.box_shadow_color_tint_focusabled));

                                    progressBar.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
                                }
                            }

                            @Override
                            protected UpdateInformationReturnedData doInBackground(Void... params) {
                                try {
                                    // Starts from the stored profile, so only the password field
                                    // is changed; its email is also passed as a separate argument.
                                    UserInformation userInfo = hmpServiceInstallation.getUserInformation();
                                    // Reads the field text on the worker thread; both fields were
                                    // disabled in onPreExecute, so the user cannot edit them at
                                    // this point.
                                    userInfo.password = editTextNewPassword.getText().toString();

                                    // The old password travels as its own argument, while userInfo
                                    // carries the new one.
                                    return hmpServiceInstallation.updateUserInformation(Const.serviceID, Const.language,
                                            userInfo.email, editTextOldPassword.getText().toString(), userInfo);
                                } catch (Exception e) {
                                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                                }
                                // Any failure yields null. onPostExecute re-enables the controls
                                // and shows the error page for it.
                                return null;
                            }

                            @Override
                            protected void onPostExecute(final UpdateInformationReturnedData data) {
                                try {
                                    super.onPostExecute(data);

                                    // The controls are restored before branching, so every
                                    // outcome, errors included, leaves the form usable again.
                                    progressBar.setVisibility(View.GONE);

                                    updateData.setClickable(true);
                                    updateData.setEnabled(true);

                                    editTextNewPassword.setEnabled(true);
                                    editTextOldPassword.setEnabled(true);

                                    editTextNewPassword.setClickable(true);
                                    editTextOldPassword.setClickable(true);

                                    updateData.setBackground(getDrawable(R.drawable.box_shadow_color_pink));

                                    if (data == null) {
                                        CustomAlert.showErrorMessage(ChangementMdpActivity.this, null, Const.A_RETRY);
                                    } else if (data.executionData.executionCode != 0) {
                                        CustomAlert.showErrorMessage(ChangementMdpActivity.this, data.executionData,
                                                Const.A_RETRY);
                                    } else {
                                        // Either result being nonzero enters this branch, but the
                                        // message is built from connectionResult alone. Example:
                                        // connectionResult 0 with informationUpdateResult 2 still
                                        // shows an error, with the text for connectionResult 0, on
                                        // the old-password field.
                                        if (data.connectionResult != 0 || data.informationUpdateResult != 0) {
                                            editTextOldPassword.setError(UIUtils.getConnectionError(ChangementMdpActivity.this,
                                                    data.connectionResult));
                                        } else {
                                            // CLEAR_TASK with NEW_TASK removes every activity of
                                            // the current task before PreferencesActivity starts,
                                            // so back from there cannot return to this form.
                                            startActivity(new Intent(ChangementMdpActivity.this,
                                                    PreferencesActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                    }
                                } catch (Exception e) {
                                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                                }
                            }
                        }.execute();
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
                    }
                }
            });
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Only ACTION_DOWN is examined, so the check runs once at the start of each gesture.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    Rect r = new Rect();
                    // The field's visible bounds in global coordinates are compared with the
                    // event's raw coordinates. Example: a field at (40,300)-(1040,420) and a touch
                    // at (500,700) gives a point outside, so focus is cleared and the keyboard
                    // hidden.
                    v.getGlobalVisibleRect(r);
                    if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        v.clearFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager
                                .hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
            // The event is still dispatched after the keyboard is hidden, so the touched view
            // receives it as usual.
            return super.dispatchTouchEvent(ev);
        } catch(Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // On an exception the event is reported as not consumed.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_history, menu);

            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                // Sets the title and the Up arrow; Up clicks come back as android.R.id.home.
                supportActionBar.setTitle(getResources().getString(R.string.change_password_title));
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            return super.onCreateOptionsMenu(menu);
        } catch(Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            // Returning true keeps the menu shown even when setup failed.
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Handle item selection
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Up behaves as the back key does.
                onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            return true;
        }
    }

}
