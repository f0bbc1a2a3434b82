/*
 * Shows a hosted payment page in a WebView and passes the first navigation that page attempts on
 * to the post-payment screen. onCreate reads the tariff, discounted tariff, redirect URL and
 * payment method from the intent extras, installs the WebView client, then loads the URL. Every
 * navigation is routed to buildPaymentRequest, which acts only once because of the send flag. It
 * either goes back or starts PostPaymentActivity in a fresh task with the same extras plus the
 * navigated URL. The options menu title shows the price of whichever tariff was supplied.
 */
package eu.zensarel.ticketeasy.payment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.digimobee.hcemobeepass.HMPTypes.Tariff;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffWithDiscount;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.CustomAlert;

import java.text.DecimalFormat;

public class OgoneView extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;

    public String redirect_url = "";
    public String paymentMethodId;
    public Tariff tariff;
    TariffWithDiscount tariffWithDiscount;
    /**
     * Set on the first call to buildPaymentRequest and never reset here, so only the first
     * intercepted navigation is acted on; later ones are still blocked but ignored.
     */
    boolean send = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_flex_check_out);
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.findViewById(R.id.icone_paiement).setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            progressBar = toolbar.findViewById(R.id.progressBar);
            Bundle extras = getIntent().getExtras();
            // Without extras, webView stays null and no page is loaded.
            if (extras != null) {
                tariffWithDiscount = (TariffWithDiscount) getIntent().getSerializableExtra("tariffWithDiscount");
                redirect_url = extras.getString("redirect_url");
                paymentMethodId = extras.getString("paymentMethodId");
                tariff = (Tariff) getIntent().getSerializableExtra("tariff");

                // Load URL in Webview
                webView = findViewById(R.id.webViewPayment);
                // The client is installed before loadUrl so that the first redirect the page makes
                // is already intercepted.
                webviewEventListener();
                webView.loadUrl(redirect_url);
            }
        } catch (Exception e) {
            // Failures are handed to toTreat instead of crashing the launch.
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }

    }

    void webviewEventListener() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);


            }


            // Returning true stops the WebView from loading the URL itself, so each link or
            // redirect the page attempts ends here instead of being displayed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Log.d("shouldOverride1", "url = " + url);
                    buildPaymentRequest(url);
                } catch (Exception e) {
                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
                return true;
            }


            // Newer variant of the callback above, with the same behaviour of consuming every
            // navigation.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    Log.d("shouldOverride2", "url = " + request.getUrl().toString());
                    view.getHitTestResult();
                    buildPaymentRequest(request.getUrl().toString());
                } catch (Exception e) {
                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
                return true;

            }


            @Override
            public void onPageFinished(WebView view, String url) {
            }

        });

    }

    public void buildPaymentRequest(String urlRequest) {
        try {
            // Guards against several redirects arriving in quick succession and each starting a
            // post-payment screen.
            if (!send) {
                send = true;
                // A URL containing this marker returns to the previous screen without starting
                // PostPaymentActivity.
                if (urlRequest.contains("Alias.Status=3")){
                    onBackPressed();
                }  else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tariffWithDiscount", tariffWithDiscount);
                    bundle.putSerializable("tariff", tariff);
                    bundle.putString("redirect_url", urlRequest);
                    bundle.putString("paymentMethodId", paymentMethodId);
                    // Copied from the launching intent; it stays null if no coupon was passed.
                    bundle.putString("couponCode", getIntent().getStringExtra("couponCode"));
                    Intent intent = new Intent(OgoneView.this, PostPaymentActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes this payment screen from the back
                    // stack, so back from PostPaymentActivity cannot reopen the payment page.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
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
                // A plain tariff takes priority over the discounted one. For a price of 12.5,
                // "#.00" gives "12.50", which is then followed by the payment text and a space in
                // front and the currency with no space after. The "#.00" pattern prints 0.5 as
                // ".50", whereas the "0.00" pattern below gives "0.50".
                if (tariff != null){
                    actionBar.setTitle(this.getResources().getString(R.string.payment) + " " + new DecimalFormat("#.00").format(tariff.price) + tariff.currency );
                }
                else if(tariffWithDiscount != null){
                    actionBar.setTitle(this.getResources().getString(R.string.payment) + " "   + new DecimalFormat("0.00").format(tariffWithDiscount.discount.discountedPrice) + tariffWithDiscount.tariff.currency);
                }
                // The up arrow is enabled even when neither tariff is set and the title stays
                // unchanged.
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            //noinspection SimplifiableIfStatement
            if (id == android.R.id.home) {
                // The toolbar up arrow behaves exactly like the system back button.
                onBackPressed();
                return true;
            }

            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // Reached only after an exception, and still reports the item as handled.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Dismiss before close parent class
            if (CustomAlert.dialog != null && CustomAlert.dialog.isShowing()) {
                CustomAlert.dialog.dismiss();

            }
            // Cleared even when nothing was showing, so the next screen never finds a stale dialog
            // reference.
            CustomAlert.dialog = null;
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }

    }

}
