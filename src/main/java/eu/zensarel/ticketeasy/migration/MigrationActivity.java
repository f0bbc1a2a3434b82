/*
 * Shows a migration notice whose wording depends on an int passed in the launching intent. Both
 * buttons only send the user somewhere else: one goes to MainActivity, the other opens the FAQ
 * address from MigrationHelper in a viewer.
 */
package eu.zensarel.ticketeasy.migration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MigrationActivity extends AppCompatActivity {
    /**
     * Source-only marker placed on the type field; it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MigrationActivityType {}

    /**
     * The values in use are 0, 1 and 3.
     */
    public static final int GLOBAL = 0;
    public static final int FEATURE_DISABLED = 1;
    public static final int APP_LAUNCH = 3;
    /**
     * Key of the intent extra that onCreate reads to choose the type.
     */
    public static String MIGRATION_EXTRA_TYPE_KEY = "migration_type";

    /**
     * Stays GLOBAL when the intent carries no such extra.
     */
    private @MigrationActivityType int migrationActivityType = GLOBAL;

    private TextView titleTextView;
    private TextView descriptionTextView;
    private Button understoodButton;
    private Button moreInfoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration);
        titleTextView = findViewById(R.id.title_textview);
        descriptionTextView = findViewById(R.id.description_textview);
        understoodButton = findViewById(R.id.understood_button);
        moreInfoButton = findViewById(R.id.more_info_button);

        // For example, an extra of 1 selects the feature-disabled texts below, while 0, 3 or any
        // other value falls through to the general migration texts.
        if (getIntent() != null && getIntent().hasExtra(MIGRATION_EXTRA_TYPE_KEY)) {
            migrationActivityType = getIntent().getIntExtra(MIGRATION_EXTRA_TYPE_KEY, GLOBAL);
        }

        new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        if (migrationActivityType == FEATURE_DISABLED) {
            titleTextView.setText(R.string.migration_feature_disabled_title);
            descriptionTextView.setText(getString(R.string.migration_feature_disabled_description));
        } else {
            titleTextView.setText(R.string.migration_title);
            descriptionTextView.setText(getString(R.string.migration_description));
        }

        // Listeners are attached only when the layout actually contains the button.
        if (understoodButton != null) {
            understoodButton.setOnClickListener(view -> onUnderstoodButtonClicked());
        }

        if (moreInfoButton != null) {
            moreInfoButton.setOnClickListener(view -> onMoreInfoButtonClicked());
        }
    }

    private void onUnderstoodButtonClicked() {
        // Every type ends the same way: MainActivity opens and this screen finishes, so Back does
        // not return to the notice.
        if (migrationActivityType == GLOBAL || migrationActivityType == FEATURE_DISABLED) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void onMoreInfoButtonClicked() {
        // An ACTION_VIEW intent lets whichever app handles the URL open the FAQ.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MigrationHelper.getInstance().getMigrationFaqUrl()));
        startActivity(browserIntent);
    }
}
