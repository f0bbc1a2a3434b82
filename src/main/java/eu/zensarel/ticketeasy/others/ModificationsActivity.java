/*
 * Lets the user change the stored phone number. A country-code picker is bound to the phone field.
 * The validate button either marks the field with an error when the picker judges the number
 * invalid, or passes the full number built by UIUtils to setPhoneNumber and leaves. Touch, menu,
 * pause and restart handling matches the sign-in screen, and each method reports exceptions
 * through toTreat instead of throwing them.
 */
package eu.zensarel.ticketeasy.others;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.rilixtech.CountryCodePicker;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;
import eu.zensarel.ticketeasy.types.UIUtils;

public class ModificationsActivity extends BaseActivity {
    HMPServiceManagement hmpServiceManagement;
    AppCompatEditText phoneEditText;
    CountryCodePicker countryCodePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_modifications);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            hmpServiceManagement = new HMPServiceManagement(this);

            phoneEditText = findViewById(R.id.phoneEditText);
            countryCodePicker = findViewById(R.id.countryCodePicker);
            // Links the field to the picker, so isValid below checks the typed number against the
            // selected country.
            countryCodePicker.registerPhoneNumberTextView(phoneEditText);

            findViewById(R.id.validation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!countryCodePicker.isValid()) phoneEditText.setError(getString(R.string.ko_invalid_phone_number_update));
                        else {
                            // The number is saved only after validation passes. If the save
                            // throws, onBackPressed is skipped and the screen stays open with the
                            // error reported.
                            hmpServiceManagement.setPhoneNumber(UIUtils.getCompletePhoneNumber(phoneEditText, countryCodePicker));
                            onBackPressed();
                        }
                    }
                    catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, ModificationsActivity.this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Hides the keyboard and clears focus when a touch-down lands outside the focused
                // text field; the event is still dispatched normally.
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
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
        // Reached only after an exception; false reports the event as not consumed.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            this.getMenuInflater().inflate(R.menu.menu_history, menu);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Title and up arrow are set when the menu is created, not in onCreate.
                actionBar.setTitle(this.getResources().getString(R.string.modifications_phone_number));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            return super.onCreateOptionsMenu(menu);
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // The up arrow goes through onBackPressed, so it also hides the keyboard
                    // before closing.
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
            // Hides the keyboard before leaving so it does not stay open over the previous screen.
            UIUtils.hideSoftKeyboard(this);
            super.onBackPressed();
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Dismisses any showing dialog held in CustomAlert's static field and clears the field
            // when this screen pauses.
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

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            // Repeats the NFC check when the activity returns from being stopped.
            Const.checkNFC(this);
        }
        catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, this.getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }
}
