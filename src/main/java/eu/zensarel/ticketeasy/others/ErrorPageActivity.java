/*
 * Shows an error page whose title, message and button behaviour come from the intent extras
 * "error_title", "error_txt" and "error_action". onCreate fills the text fields, then setEvent
 * attaches the button handler. A click on the close action finishes this activity, the retry
 * action starts MainActivity, and any other value behaves like the back key.
 */
package eu.zensarel.ticketeasy.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.types.Const;

public class ErrorPageActivity extends BaseActivity {

    TextView txt_titleError, txt_error;
    Button actionButton;
    /**
     * Action code read from the extras; setEvent's handler compares it against Const.A_CLOSE_APP
     * and Const.A_RETRY.
     */
    String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_error);
            initValues();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                txt_error.setText(bundle.getString("error_txt"));
                txt_titleError.setText(bundle.getString("error_title"));
                // Without extras, action stays null. A click then throws inside the
                // listener and is caught, so the button does nothing.
                action = bundle.getString("error_action");
            }
            // Must run after initValues, which looks up actionButton.
            setEvent();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    void initValues() {
        try {
            txt_titleError = findViewById(R.id.txt_title);
            txt_error = findViewById(R.id.txt_error);
            actionButton = findViewById(R.id.button);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    void setEvent() {
        try {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // action is the receiver of equals, so a null action throws before either
                        // comparison completes.
                        if (action.equals(Const.A_CLOSE_APP)) {
                            // finish ends only this activity.
                            finish();
                        } else if (action.equals(Const.A_RETRY)) {
                            // Retry opens MainActivity with a plain intent and no added flags.
                            Intent intent = new Intent(ErrorPageActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            onBackPressed();
                        }
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
