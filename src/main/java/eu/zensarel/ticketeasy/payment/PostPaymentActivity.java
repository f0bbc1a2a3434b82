/*
 * Shows the outcome of a ticket purchase once payment has finished. It reads the plain tariff, an
 * optional discounted tariff, a coupon code, a redirect URL and a payment method id from the
 * launching Intent. It then loads the purchased tariff on a background AsyncTask, using the coupon
 * variant when a discounted tariff was passed. The returned data selects either the success
 * layout, which fills the ticket details, logs an analytics event and can open a proof of purchase
 * as a PDF, or the error layout. Both layouts send the main button back to the home screen on a
 * cleared task, and exceptions are reported through toTreat instead of being thrown on.
 */
package eu.zensarel.ticketeasy.payment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.LoadTariffReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.PurchasedTariff;
import com.android.digimobee.hcemobeepass.HMPTypes.Tariff;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffWithDiscount;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.google.firebase.analytics.FirebaseAnalytics;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.others.TutoActivity;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.UIUtils;
import eu.zensarel.ticketeasy.types.XML.XMLParser;
import eu.zensarel.ticketeasy.types.XML.XMLTariffDescription;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt.toTreat;

public class PostPaymentActivity extends BaseActivity {
    /**
     * Comes from the "tariff" extra and is read only for the header title when no discounted
     * tariff was passed.
     */
    Tariff tariff;
    /**
     * A non-null value selects the coupon load in onCreate and adds the struck-through old price
     * in setSuccessLayout.
     */
    TariffWithDiscount tariffWithDiscount;
    /**
     * paymentInfo holds the "redirect_url" extra; it and paymentMethodId go to both load calls,
     * while coupon goes only to the coupon load.
     */
    String paymentInfo, paymentMethodId, coupon;
    /**
     * Created in onCreate and used only by asyncGeneratePurchase; the two load tasks each build
     * their own instance.
     */
    HMPServiceManagement hmpServiceManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is reported as ACTIVITY_LAUNCH, and no load task starts after
        // it.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.process_payment);

            hmpServiceManagement = new HMPServiceManagement(this);
            // Replaces the process-wide VM policy with one built with no detections, so VM checks
            // set earlier no longer apply.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

            // Extras that were not passed leave their fields null; callers must pass either
            // tariffWithDiscount or tariff, or reading the name below throws into the catch.
            if (getIntent() != null) {
                tariff = (Tariff) getIntent().getSerializableExtra("tariff");
                tariffWithDiscount = (TariffWithDiscount) getIntent().getSerializableExtra("tariffWithDiscount");
                coupon = getIntent().getStringExtra("couponCode");
                paymentInfo = getIntent().getStringExtra("redirect_url");
                paymentMethodId = getIntent().getStringExtra("paymentMethodId");
            }

            // The discounted case takes its header name from the nested tariff, and the coupon
            // load is chosen over the plain one.
            if (tariffWithDiscount != null) {
                TextView headerTitle = findViewById(R.id.header_processPayment).findViewById(R.id.header_title);
                headerTitle.setText(tariffWithDiscount.tariff.tariffElement.name);
                loadTariffWithCouponAsync();
            } else {
                TextView headerTitle = findViewById(R.id.header_processPayment).findViewById(R.id.header_title);
                headerTitle.setText(tariff.tariffElement.name);

                loadTariffAsync();
            }
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    /**
     * Shows the loading dots and text and hides the action button, then fetches the purchase
     * result off the UI thread.
     */
    void loadTariffAsync() {
        FrameLayout frameLayout = findViewById(R.id.item_chargement);
        frameLayout.findViewById(R.id.loadingDots).setVisibility(View.VISIBLE);
        ((TextView) frameLayout.findViewById(R.id.title)).setText(getString(R.string.txt_info_tariff_loading));

        Button btn = findViewById(R.id.button_action);
        btn.setVisibility(View.GONE);

        AsyncTask<Void, Void, LoadTariffReturnedData> task = new AsyncTask<Void, Void, LoadTariffReturnedData>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected LoadTariffReturnedData doInBackground(Void... v) {
                try {
                    // Runs on a worker thread and passes this activity both as the constructor
                    // context and as the last argument of loadTariff.
                    return new HMPServiceManagement(PostPaymentActivity.this).loadTariff(Const.serviceID, Const.language, paymentMethodId, paymentInfo, PostPaymentActivity.this);
                } catch (final Exception e) {
                    // A thrown exception becomes a null result, which onPostExecute sends to the
                    // error layout.
                    toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(LoadTariffReturnedData returnedData) {
                try {
                    // onPostExecute runs on the UI thread, so it may touch views directly. No
                    // result shows the error layout.
                    if (returnedData != null && returnedData.executionCode == 0) {
                        // Only executionCode 0 counts as success; any other code shows the error
                        // layout, with the returned message.
                        setSuccessLayout(returnedData);
                    } else {
                        setErrorLayout(returnedData);
                    }
                    super.onPostExecute(returnedData);
                } catch (Exception e) {
                    toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                }
            }
        };
        // doInBackground ignores its parameters, so a null varargs array is enough.
        task.execute((Void[]) null);
    }

    /**
     * Same flow as loadTariffAsync, but it calls loadTariffWithCoupon with the coupon code, and
     * the setup itself is wrapped so a missing view is reported.
     */
    void loadTariffWithCouponAsync() {
        try {
            FrameLayout frameLayout = findViewById(R.id.item_chargement);
            frameLayout.findViewById(R.id.loadingDots).setVisibility(View.VISIBLE);
            ((TextView) frameLayout.findViewById(R.id.title)).setText(getString(R.string.txt_info_tariff_loading));

            Button btn = findViewById(R.id.button_action);
            btn.setVisibility(View.GONE);

            AsyncTask<Void, Void, LoadTariffReturnedData> task = new AsyncTask<Void, Void, LoadTariffReturnedData>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected LoadTariffReturnedData doInBackground(Void... v) {
                    try {
                        // coupon comes from the "couponCode" extra and is null when that extra was
                        // not passed.
                        return new HMPServiceManagement(PostPaymentActivity.this).loadTariffWithCoupon(Const.serviceID, Const.language, paymentMethodId, paymentInfo, coupon, PostPaymentActivity.this);
                    } catch (final Exception e) {
                        toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(LoadTariffReturnedData returnedData) {
                    try {
                        if (returnedData != null && returnedData.executionCode == 0) {
                            setSuccessLayout(returnedData);
                        } else {
                            setErrorLayout(returnedData);
                        }
                        super.onPostExecute(returnedData);
                    } catch (Exception e) {
                        toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            };
            task.execute((Void[]) null);
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    void setSuccessLayout(final LoadTariffReturnedData returnedData) {
        try {
            // Shows the success block and hides the error and loading blocks. If an earlier step
            // throws, the later fields and click listeners are not set.
            View linear = findViewById(R.id.incl_success);
            linear.setVisibility(View.VISIBLE);


            TextView titleTarif = findViewById(R.id.header_title);
            // The activity-wide lookup sets the first header_title in the hierarchy to the
            // purchased tariff's name.
            titleTarif.setText(returnedData.purchasedTariff.name);

            ImageView imageView = findViewById(R.id.imageView);
            // The image's drawable must be Animatable; otherwise the cast throws and the rest of
            // the method is skipped.
            Drawable drawable = imageView.getDrawable();
            ((Animatable) drawable).start();

            View failedLayout = findViewById(R.id.incl_error);
            failedLayout.setVisibility(View.GONE);

            View chargementLayout = findViewById(R.id.ll_chargement_titre);
            chargementLayout.setVisibility(View.GONE);

            getSupportActionBar();

            // Add Firebase transaction on each successful payment
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("ticket_name", returnedData.purchasedTariff.name);
            // For example, price 2.5 with currency "EUR" gives "2.50EUR"; DecimalFormat uses the
            // default locale's separator, so it may read "2,50EUR".
            String amount = new DecimalFormat("0.00").format(returnedData.purchasedTariff.price) + returnedData.purchasedTariff.currency;
            bundle.putString("ticket_price", amount);
            mFirebaseAnalytics.logEvent("buy_tickets", bundle);

            // The tariff description is parsed as XML; a null result skips both the profile row
            // and the alerts text.
            XMLTariffDescription xmlTariffDescription = XMLParser.getXMLTariffDescription(returnedData.purchasedTariff.description);

            // Set description
            if (xmlTariffDescription != null && xmlTariffDescription.profilLabel.title != null && !xmlTariffDescription.profilLabel.title.isEmpty()) {
                // The profile row is shown only for a non-empty title; otherwise it keeps its
                // layout default.
                findViewById(R.id.profile_type).setVisibility(View.VISIBLE);
                TextView profileType = findViewById(R.id.txt_profile_type);
                profileType.setText(xmlTariffDescription.profilLabel.title);
            }

            if (xmlTariffDescription != null) {
                TextView alerts = findViewById(R.id.txt_alerts);
                alerts.setText(xmlTariffDescription.asPolicy.text);
            }

            TextView prix = findViewById(R.id.txt_prix);
            // Same format as the analytics value; the coupon branch below may replace it with the
            // free-coupon text.
            prix.setText(new DecimalFormat("0.00").format(returnedData.purchasedTariff.price) + returnedData.purchasedTariff.currency);

            TextView nbTransac = findViewById(R.id.txt_nbTransac);
            nbTransac.setText(String.valueOf(returnedData.purchasedTariff.transactionNumber));

            if (returnedData.purchasedTariff.type == 3) {
                // Type 3: show the subscription profile instead of the remaining tickets
                findViewById(R.id.remainingTicketsBlueContainer).setVisibility(View.GONE);
                findViewById(R.id.remainingTicketsViewTitle).setVisibility(View.GONE);

                findViewById(R.id.txt_subscription_title).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_subscription_value).setVisibility(View.VISIBLE);
                TextView txt_subscription_value = findViewById(R.id.txt_subscription_value);
                // The subscription profile label comes from the alerts XML, not from the
                // description parsed above.
                txt_subscription_value.setText(XMLParser.getXMLTariffAlerts(returnedData.purchasedTariff.alerts).purchaseAlert.profilLabelTitle);


            } else {
                // Both branches set all four views explicitly, so what is visible does not depend
                // on the layout's defaults.
                findViewById(R.id.remainingTicketsBlueContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.remainingTicketsViewTitle).setVisibility(View.VISIBLE);

                findViewById(R.id.txt_subscription_title).setVisibility(View.GONE);
                findViewById(R.id.txt_subscription_value).setVisibility(View.GONE);
                TextView remainingTickets = findViewById(R.id.remainingTicketsBlue);
                remainingTickets.setText(String.valueOf(returnedData.purchasedTariff.numberOfTickets));
            }


            TextView purchaseDate = findViewById(R.id.txt_purchaseDate);
            // The pattern comes from resources, but it is always formatted with the French locale,
            // whatever the device locale.
            purchaseDate.setText(
                    new SimpleDateFormat(getString(R.string.patternDateFormat), Locale.FRANCE)
                            .format(returnedData.purchasedTariff.purchaseDate));

            // For a coupon purchase, a price of 0 shows the free-coupon text, and the pre-discount
            // price is shown struck through, with a space before the currency, for example "3.00
            // EUR".
            if (tariffWithDiscount != null) {
                if (returnedData.purchasedTariff.price == 0)
                    prix.setText(getString(R.string.free_coupon));
                findViewById(R.id.old_price).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.old_price)).setPaintFlags(((TextView) findViewById(R.id.old_price)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ((TextView) findViewById(R.id.old_price)).setText(new DecimalFormat("0.00").format(tariffWithDiscount.tariff.price) + " " + tariffWithDiscount.tariff.currency);
            }

            // Opens MainActivity with NEW_TASK and CLEAR_TASK, which clears the task so Back does
            // not return to this screen.
            Button btn = findViewById(R.id.btn_go);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(PostPaymentActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } catch (final Exception e) {
                        toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
            // The listener keeps returnedData, so the proof of purchase is requested for this
            // exact purchased tariff.
            findViewById(R.id.recu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        asyncGeneratePurchase(returnedData.purchasedTariff);
                    } catch (final Exception e) {
                        toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
            // The tutorial opens on top of this activity, so Back returns here.
            findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(PostPaymentActivity.this, TutoActivity.class));
                    } catch (final Exception e) {
                        toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });

        } catch (Exception e) {
            // Any exception while filling the views is reported as VIEW_INFLATE.
            toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }


    /**
     * Accepts null, which is how both load tasks report an exception or a missing result.
     */
    void setErrorLayout(LoadTariffReturnedData returnedData) {
        try {
            View chargementLayout = findViewById(R.id.ll_chargement_titre);
            chargementLayout.setVisibility(View.GONE);

            View linear = findViewById(R.id.incl_success);
            linear.setVisibility(View.GONE);

            View failedLayout = findViewById(R.id.incl_error);
            failedLayout.setVisibility(View.VISIBLE);

            // The error header is set only when the result includes a purchased tariff; otherwise
            // it keeps its layout text.
            if (returnedData != null && returnedData.purchasedTariff != null)
                ((TextView) findViewById(R.id.incl_error).findViewById(R.id.header_title)).setText(returnedData.purchasedTariff.name);

            TextView errorMessage = findViewById(R.id.error_message);
            // A null result shows the generic unknown-error string; a non-null result with a
            // nonzero code shows its own message.
            errorMessage.setText(returnedData != null ? returnedData.message : getString(R.string.error_unknown));


            // Same navigation as on success: home screen on a cleared task.
            Button btn = findViewById(R.id.btn_go);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(PostPaymentActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } catch (final Exception e) {
                        toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Uses the hmpServiceManagement field created in onCreate, together with the tariff's own
     * service id, id and transaction number.
     */
    void asyncGeneratePurchase(final PurchasedTariff purchasedTariff) {
        try {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... v) {
                    try {
                        return hmpServiceManagement.generateProofOfPurchase(Const.serviceID, purchasedTariff.serviceid, purchasedTariff.id, purchasedTariff.transactionNumber);
                    } catch (final Exception e) {
                        // Failure becomes null, so onPostExecute returns without showing anything.
                        toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String str) {
                    super.onPostExecute(str);
                    if (str == null)
                        return;

                    try {
                        // The returned string is passed on as the URI of the PDF to open.
                        UIUtils.showPdfContentByUri(PostPaymentActivity.this, str);
                    } catch (Exception e) {
                        toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            };
            task.execute((Void[]) null);
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Returning false from the catch keeps the options menu from being shown.
            return super.onPrepareOptionsMenu(menu);
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            // If inflation throws, false is returned and the menu is not displayed.
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            return false;
        }
    }
}
