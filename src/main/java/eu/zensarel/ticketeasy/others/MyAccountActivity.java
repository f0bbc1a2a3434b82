/*
 * Shows an account screen with a login entry that opens LoginActivity and a create-account entry
 * that opens CreateAccountActivity. The create-account entry is hidden while MigrationHelper
 * reports step 0 in progress. The toolbar shows the my_account title and an up arrow that acts
 * like Back, and every pause dismisses and clears the shared CustomAlert.dialog. Apart from
 * onPrepareOptionsMenu, each lifecycle and click handler catches its own exceptions and hands them
 * to ExceptionExtensionKt.toTreat with the class name and an ExceptionType, so they never
 * propagate.
 */
package eu.zensarel.ticketeasy.others;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.migration.MigrationHelper;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;

public class MyAccountActivity extends BaseActivity {

    Toolbar toolbar;
    ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Const.checkNFC runs before the layout is set and again in onRestart, so it is
            // repeated each time the screen is created or comes back from being stopped.
            Const.checkNFC(this);
            setContentView(R.layout.activity_my_account);
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The progress bar is looked up inside the toolbar view, not the whole layout.
            progressBar = toolbar.findViewById(R.id.progressBar);

            findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(MyAccountActivity.this, LoginActivity.class));
                    }catch (Exception e){
                        // Inside the anonymous listener, getClass() is the listener's class, not
                        // the activity, so the reported name differs from the one used by the
                        // outer catch blocks.
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });

            TextView textCreateAccount = findViewById(R.id.create_account);
            // The migration state is read only here in onCreate, so a later change shows only once
            // the activity is recreated.
            boolean isStep0 = MigrationHelper.getInstance().isStep0InProgress();
            if(isStep0){
                textCreateAccount.setVisibility(View.GONE);
            }else{
                textCreateAccount.setVisibility(View.VISIBLE);
                // The click listener is attached only in this branch, so a hidden entry never gets
                // one; the id lookup returns the same view as textCreateAccount.
                findViewById(R.id.create_account).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            startActivity(new Intent(MyAccountActivity.this, CreateAccountActivity.class));
                        }catch (Exception e){
                            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        }
                    }
                });
            }
        }catch (Exception e){
            // One catch covers all of onCreate, so a failure partway through, for example in
            // setContentView, skips every later step, including the listeners.
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            // This overload does nothing but forward to super inside the same exception wrapper.
            super.onCreate(savedInstanceState, persistentState);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_history, menu);
            ActionBar actionBar = getSupportActionBar();
            // With no support action bar the menu is still inflated, but the title and up arrow
            // are not set.
            if ((actionBar != null)) {
                actionBar.setTitle(getResources().getString(R.string.my_account));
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
            // android.R.id.home is the up arrow enabled in onCreateOptionsMenu, so it goes back to
            // the previous screen rather than starting a parent activity.
            if (item.getItemId() == android.R.id.home) {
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
    public void onPause() {
        try {
            super.onPause();
            // CustomAlert.dialog is a static shared field, so a dialog still showing is closed
            // here before the screen is left paused.
            if ((CustomAlert.dialog != null) && CustomAlert.dialog.isShowing())
                CustomAlert.dialog.dismiss();
            // The reference is cleared even when no dialog was showing, so after any pause the
            // field is null.
            CustomAlert.dialog = null;
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            Const.checkNFC(this);
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }
}
