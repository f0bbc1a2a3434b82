/*
 * Shows the terms and conditions page in a web view. onCreate sets up the toolbar, attaches
 * AppWebViewClients with the toolbar's progress bar, and starts a background task that asks
 * HMPServiceManagement for the service information. Its TandCPayload is then loaded as a URL, or
 * the retry error is shown when the result is null. The progress bar is made visible when the
 * client is constructed and hidden when a page finishes loading. The Up arrow is routed to
 * onBackPressed.
 */
package eu.zensarel.ticketeasy.others;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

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

public class CGVActivity extends BaseActivity {

    HMPServiceManagement hmp;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.webview_layout);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            hmp = new HMPServiceManagement(this);

            webView = findViewById(R.id.webview);
            ProgressBar pb = toolbar.findViewById(R.id.progressBar);
            // The client is attached before the task starts, so the first loadUrl already goes
            // through it and its onPageFinished hides the bar.
            webView.setWebViewClient(new AppWebViewClients(pb));

            // The service call runs off the main thread; its result is applied in onPostExecute on
            // the main thread.
            new AsyncTask<Void, Void, ServiceInformationReturnedData>(){
                @Override
                protected ServiceInformationReturnedData doInBackground(Void... params) {
                    try {
                        // A failure here is reported and null is returned; onPostExecute then
                        // shows the error page.
                        return hmp.getServiceInformation(Const.serviceID, Const.language);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(ServiceInformationReturnedData serviceInformationReturnedData) {
                    try {
                        super.onPostExecute(serviceInformationReturnedData);

                        if (serviceInformationReturnedData == null) {
                            CustomAlert.showErrorMessage(CGVActivity.this, null, Const.A_RETRY);
                            return;
                        }
                        // Because loading goes through AppWebViewClients, links inside the terms
                        // page also open in this web view.
                        webView.loadUrl(serviceInformationReturnedData.TandCPayload);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
                    }
                }
            }.execute();
        }catch (Exception e){
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Unlike the other handlers here, this method has no try block, so an exception propagates
        // to its caller.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_history, menu);

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null) {
            // Sets the title and the Up arrow; Up clicks come back to onOptionsItemSelected as
            // android.R.id.home.
            supportActionBar.setTitle(getResources().getString(R.string.cgv));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Handle item selection
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Up does what the back key does for this activity.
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
        try {
            // super.onPause is called first and inside the try, so a failure there also skips the
            // dialog cleanup below.
            super.onPause();

            if(CustomAlert.dialog != null) {
                // check if dialog is currently showing, if so, dismiss it
                if (CustomAlert.dialog.isShowing()) CustomAlert.dialog.dismiss();
            }
            // reset the dialog
            CustomAlert.dialog = null;
        }catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    /**
     * WebViewClient that keeps navigation inside the web view and drives the toolbar progress bar.
     */
    class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            // The bar is shown as soon as the client exists, which covers both the service request
            // and the first page load.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Every link is loaded into the same web view. Returning true tells WebView the
                // load was handled here, so no other app is asked to open it.
                view.loadUrl(url);
            }catch (Exception e){
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // Hidden on every finished page; no method here shows it again, so later link
                // loads run without the bar.
                progressBar.setVisibility(View.GONE);
            }catch (Exception e){
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
            }
        }
    }
}
