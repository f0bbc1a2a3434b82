/*
 * Wraps every layout passed to setContentView(int) in a full-screen vertical LinearLayout. While
 * migration step 0 is in progress, a tappable banner is placed above the layout, and tapping it
 * opens MigrationActivity in GLOBAL mode.
 */
package eu.zensarel.ticketeasy;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import eu.zensarel.ticketeasy.migration.MigrationActivity;
import eu.zensarel.ticketeasy.migration.MigrationHelper;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout fullLayout = new LinearLayout(this);
        fullLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        fullLayout.setOrientation(LinearLayout.VERTICAL);

        // The check runs only when the layout is set, so the banner does not appear or disappear
        // later unless setContentView is called again.
        if(MigrationHelper.getInstance().isStep0InProgress()) {
            View view = LayoutInflater.from(this).inflate(R.layout.banner_migration, null);
            fullLayout.addView(view);
            view.setOnClickListener(v -> {
                Intent intent = new Intent(BaseActivity.this, MigrationActivity.class);
                intent.putExtra(MigrationActivity.MIGRATION_EXTRA_TYPE_KEY, MigrationActivity.GLOBAL);
                startActivity(intent);
            });
        }

        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        // A weight of 1 gives the screen layout all the height the banner leaves free.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        fullLayout.addView(view);

        super.setContentView(fullLayout);
    }

}
