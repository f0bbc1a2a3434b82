/*
 * Shows the about screen: two version lines, a link to the terms screen, and two sub pages
 * (personal data and mentions) that replace the main list in place. The index field and the
 * visibility of linearLayoutMain, linearLayoutMainMentions and webview together record which page
 * is open. Each handler that opens a sub page sets index to 1 and hides the main list, and
 * onBackPressed reverses that. The personal-data page fetches a URL through HMPServiceManagement
 * on a background task and loads it into the web view. onCreate must run initValues before
 * setLayout, since setLayout reads the views that initValues looks up.
 */
package eu.zensarel.ticketeasy.others;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.ServiceInformationReturnedData;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;

public class AproposActivity extends BaseActivity {

    /**
     * Created in initValues and used off the main thread by the personal-data task.
     */
    HMPServiceManagement hmpServiceManagement;
    Toolbar toolbar;

    ProgressBar progressBar;

    /**
     * linearLayoutMain holds the main list; linearLayoutMainMentions is the mentions page shown in
     * its place.
     */
    LinearLayout linearLayoutMain, linearLayoutMainMentions;
    /**
     * Hosts the personal-data page, which stays hidden until a fetched URL has been loaded into
     * it.
     */
    WebView webview;
    // 1 while a sub page (personal data or mentions) is displayed
    int index = 0;

    TextView
            txt_version,
            info_cgv,
            info_personal_data,
            mentions,
            txt_versionMention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // super.onCreate sits inside the try, so a failure there is reported through toTreat
            // like any other launch error.
            super.onCreate(savedInstanceState);
            Const.checkNFC(this);
            setContentView(R.layout.activity_apropos);

            // Order matters: setLayout dereferences the fields assigned here, so swapping the
            // calls would throw on the first setText.
            initValues();
            setLayout();
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    public void initValues(){
        try {
            hmpServiceManagement = new HMPServiceManagement(this);

            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Looked up inside the toolbar rather than the whole layout, so the id must exist in
            // the toolbar's own view tree.
            progressBar = toolbar.findViewById(R.id.progressBar);

            txt_version = findViewById(R.id.txt_version);

            info_cgv = findViewById(R.id.info_cgv);
            info_personal_data = findViewById(R.id.info_personal_data);
            mentions = findViewById(R.id.mentions);

            txt_versionMention = findViewById(R.id.txt_versionMention);
            webview = findViewById(R.id.webview);
            // The personal-data page is HTTPS; its HTTP sub-resources are never loaded into it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            linearLayoutMain = findViewById(R.id.linearLayoutMain);
            linearLayoutMainMentions = findViewById(R.id.linearLayoutMainMentions);
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    public void setLayout(){
        try {
            // Both version lines use this package's versionName as read from PackageManager. If
            // getPackageInfo throws NameNotFoundException, the catch below is reached before any
            // click listener is set.
            txt_version.setText("By EXAMPLE TRANSIT - Version "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            txt_versionMention.setText("By EXAMPLE TRANSIT - Version "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

            info_cgv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The terms page is its own activity, so back from it returns here with the
                    // same page still shown.
                    startActivity(new Intent(AproposActivity.this, CGVActivity.class));
                }
            });

            info_personal_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks a sub page as open before the fetch returns, so pressing back during
                    // the fetch already restores the main list.
                    index = 1;
                    getSupportActionBar().setTitle(R.string.personal_data);
                    // Only the main list is hidden here; the web view stays hidden until the fetch
                    // succeeds, so the area below the toolbar is empty while the request runs.
                    linearLayoutMain.setVisibility(View.GONE);

                    // Each click starts a new task, so two quick taps issue two requests and two
                    // loadUrl calls.
                    new AsyncTask<Void, Void, ServiceInformationReturnedData>(){
                        @Override
                        protected ServiceInformationReturnedData doInBackground(Void... params) {
                            try {
                                // Runs on a worker thread; any exception is reported and turned
                                // into null before onPostExecute sees it.
                                return hmpServiceManagement.getServiceInformation(Const.serviceID,
                                        Const.language);
                            } catch (Exception e) {
                                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(ServiceInformationReturnedData serviceInformationReturnedData) {
                            super.onPostExecute(serviceInformationReturnedData);

                            // null covers both a thrown exception and a null result from the
                            // service; either way the retry error is shown and the web view stays
                            // hidden.
                            if (serviceInformationReturnedData == null) {
                                CustomAlert.showErrorMessage(AproposActivity.this, null, Const.A_RETRY);
                                return;
                            }
                            // The URL is loaded even if the user has left the page in the
                            // meantime; only the web view's visibility depends on index.
                            webview.loadUrl(serviceInformationReturnedData.RGPDPayload);
                            // Shown only while the personal-data page is still the one open.
                            if (index == 1 && linearLayoutMainMentions.getVisibility() != View.VISIBLE)
                                webview.setVisibility(View.VISIBLE);
                        }
                    }.execute();
                }
            });

            mentions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same flag as the personal-data page, so one branch in onBackPressed
                    // closes either sub page.
                    index = 1;
                    getSupportActionBar().setTitle(R.string.mentions);
                    linearLayoutMain.setVisibility(View.GONE);
                    // Also hides the web view, so only the mentions panel shows, whichever page
                    // was open before.
                    webview.setVisibility(View.GONE);
                    linearLayoutMainMentions.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // With a sub page open, back returns to the main list and resets the title, and the
            // return skips super.onBackPressed. Example: open mentions and press back, and the
            // main list shows with index 0; press back again, and the call goes on to
            // super.onBackPressed.
            if(index == 1){
                linearLayoutMainMentions.setVisibility(View.GONE);
                webview.setVisibility(View.GONE);
                linearLayoutMain.setVisibility(View.VISIBLE);

                index = 0;
                getSupportActionBar().setTitle(getResources().getString(R.string.a_propos));
                return;
            }
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // Reached when index is 0, or when the reset above throws, so an error there still lets
        // back proceed.
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_history, menu);

            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(getResources().getString(R.string.a_propos));
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            return super.onCreateOptionsMenu(menu);
        } catch(Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            // Returning true keeps the menu displayed even when inflation or title setup failed.
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Up is routed through onBackPressed, so it first closes an open sub page, as the
                // back key does.
                onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // CustomAlert.dialog is a shared static field; it is dismissed if it is showing and
            // then set to null, so a later alert starts from null.
            if(CustomAlert.dialog != null) {
                if(CustomAlert.dialog.isShowing()) CustomAlert.dialog.dismiss();
            }
            CustomAlert.dialog = null;
        }catch (Exception ex){
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // Repeats the check run in onCreate, so returning to this activity from another one
            // runs the NFC check again.
            Const.checkNFC(this);
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }
}
