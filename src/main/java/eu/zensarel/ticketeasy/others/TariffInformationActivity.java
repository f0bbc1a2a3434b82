/*
 * Shows one tariff, passed in through the launching Intent, either as a full detail screen (name,
 * price, description, policy, alerts, profile, trip count) or as an alert-only screen, then leads
 * the user to payment. onCreate reads the extras, binds the views and parses the tariff's alerts
 * XML into tariffAlerts and passAlerts. The screen is filled later, in onCreateOptionsMenu, which
 * calls showAlertOnly() or setAlertDetails() depending on the "showAlertOnly" extra. Both fillers
 * install the same button listener, which goes straight to the single payment method or opens
 * PaymentMethodsActivity with the tariff. Exceptions are passed to ExceptionExtensionKt.toTreat
 * with a category and are not rethrown.
 */
package eu.zensarel.ticketeasy.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.digimobee.hcemobeepass.HMPTypes.LoadedTariff;
import com.android.digimobee.hcemobeepass.HMPTypes.Tariff;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.payment.PaymentMethodsActivity;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;
import eu.zensarel.ticketeasy.types.XML.XMLParser;
import eu.zensarel.ticketeasy.types.XML.XMLPassAlerts;
import eu.zensarel.ticketeasy.types.XML.XMLTariffAlerts;
import eu.zensarel.ticketeasy.types.XML.XMLTariffDescription;

import java.text.DecimalFormat;

public class TariffInformationActivity extends BaseActivity {
    Toolbar toolbar;
    LinearLayout ll_tariff_info;
    Tariff tariff;
    TextView txt_alerts, txt_title_alerts, txt_title_profile, txt_nb_deplacement, txt_profile, txt_alert_endDate, txt_title_alert_endDate, txt_asPolicy;
    /**
     * Tariff-level alerts, parsed from the same tariff.tariffElement.alerts string as passAlerts;
     * the fillers prefer these and fall back to passAlerts.
     */
    XMLTariffAlerts tariffAlerts;
    XMLPassAlerts passAlerts;
    LinearLayout bloc_asPolicy, bloc_alerts, bloc_price_trips, bloc_validityEndDate, bloc_profile, bloc_description;
    ProgressBar progressBar;
    /**
     * Flag read from the "showAlertOnly" extra, defaulting to false; a method with the same name
     * does the alert-only filling.
     */
    boolean showAlertOnly;
    /**
     * Read from the "tariffDescription" extra; in the code shown it is only null-checked in
     * onCreateOptionsMenu, where on its own it enables the up arrow without filling any views.
     */
    LoadedTariff tariffDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Const.checkNFC(this);
            // Returning here skips setContentView, so no layout is inflated and every view field
            // stays null.
            if (getIntent() == null) return;
            // If the "tariff" extra is absent, tariff is null and the alert parsing below throws,
            // which the catch hands to toTreat with tariffAlerts and passAlerts left null.
            tariff = (Tariff) getIntent().getSerializableExtra("tariff");
            showAlertOnly = getIntent().getBooleanExtra("showAlertOnly", false);
            tariffDescription = (LoadedTariff) getIntent().getSerializableExtra("tariffDescription");
            setContentView(R.layout.activity_tariff_information);
            // Must follow setContentView, because findViewById only resolves views in the inflated
            // layout, and must precede setSupportActionBar, which needs toolbar bound.
            initValues();
            setSupportActionBar(toolbar);
            // The progress bar is looked up inside the toolbar rather than in the whole layout.
            progressBar = toolbar.findViewById(R.id.progressBar);
            tariffAlerts = XMLParser.getXMLTariffAlerts(tariff.tariffElement.alerts);
            passAlerts = XMLParser.getXMLPassAlerts(tariff.tariffElement.alerts);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    /**
     * Binds every view field used by the two fillers; it must run before either of them.
     */
    void initValues() {
        try {
            toolbar = findViewById(R.id.toolbar);
            ll_tariff_info = findViewById(R.id.ll_tariff_info);
            txt_alerts = findViewById(R.id.txt_alerts);
            txt_title_alerts = findViewById(R.id.txt_title_alerts);
            txt_title_profile = findViewById(R.id.txt_title_profile);
            txt_nb_deplacement = findViewById(R.id.txt_nb_deplacement);
            txt_profile = findViewById(R.id.txt_profile);
            txt_alert_endDate = findViewById(R.id.txt_alert_endDate);
            txt_asPolicy = findViewById(R.id.txt_asPolicy);
            txt_title_alert_endDate = findViewById(R.id.txt_title_alert_endDate);

            bloc_alerts = findViewById(R.id.bloc_alerts);
            bloc_price_trips = findViewById(R.id.bloc_price_trips);
            bloc_asPolicy = findViewById(R.id.bloc_asPolicy);
            bloc_profile = findViewById(R.id.bloc_profile);
            bloc_description = findViewById(R.id.bloc_description);
            bloc_validityEndDate = findViewById(R.id.bloc_validityEndDate);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Fills the full detail view.
     */
    void setAlertDetails() {
        try {
            ll_tariff_info.setVisibility(View.VISIBLE);
            TextView txt_title_info = ll_tariff_info.findViewById(R.id.title);
            txt_title_info.setText(tariff.tariffElement.name);
            TextView txt_price = findViewById(R.id.price);

            // The "#.00" pattern always gives two decimals but no leading zero, so 2.5 becomes
            // "2.50" and 0.5 becomes ".50"; the currency is appended with no space.
            txt_price.setText(new DecimalFormat("#.00").format(tariff.price) + tariff.currency);

            XMLTariffDescription xmlTariffDescription = XMLParser.getXMLTariffDescription(tariff.tariffElement.description);
            TextView txt_description = findViewById(R.id.txt_description);
            txt_description.setText(xmlTariffDescription.longDesc.text);

            txt_title_alerts.setText(tariffAlerts.purchaseAlert.title);

            bloc_asPolicy.setVisibility(View.VISIBLE);
            txt_asPolicy.setText(xmlTariffDescription.asPolicy.text);
            txt_title_alerts.setText(tariffAlerts.purchaseAlert.title);

            // The profile-type row is shown only when the description has a profile label with a
            // non-empty title.
            if (xmlTariffDescription.profilLabel != null && xmlTariffDescription.profilLabel.title != null && !xmlTariffDescription.profilLabel.title.isEmpty()) {
                findViewById(R.id.profile_type).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txt_profile_type)).setText(xmlTariffDescription.profilLabel.title);
            }

            // When the purchase alert has an end date, the generic alert title is hidden and the
            // same title is shown instead above the end date in the validity block.
            if (tariffAlerts.purchaseAlert.endDate != null && !tariffAlerts.purchaseAlert.endDate.isEmpty()) {
                bloc_alerts.setVisibility(View.VISIBLE);
                bloc_validityEndDate.setVisibility(View.VISIBLE);

                txt_title_alerts.setVisibility(View.GONE);
                txt_title_alert_endDate.setText(tariffAlerts.purchaseAlert.title);
                txt_alert_endDate.setText(tariffAlerts.purchaseAlert.endDate);
            }

            // Text from the tariff-level alert wins; text from the pass-level alert is used only
            // when the tariff text is null or empty.
            if (tariffAlerts.purchaseAlert.text != null && !tariffAlerts.purchaseAlert.text.isEmpty()) {
                txt_alerts.setVisibility(View.VISIBLE);
                txt_alerts.setText(tariffAlerts.purchaseAlert.text);
            } else if (passAlerts.purchaseAlert.text != null && !passAlerts.purchaseAlert.text.isEmpty()) {
                txt_alerts.setVisibility(View.VISIBLE);
                txt_alerts.setText(passAlerts.purchaseAlert.text);
            }

            // A trip count of 0 leaves txt_nb_deplacement with whatever text the layout gives it.
            if (tariff.tariffElement.numberOfTickets != 0) {
                txt_nb_deplacement.setText(String.valueOf(tariff.tariffElement.numberOfTickets));
            }
            // For type 3, the profile block takes the pass-level profile alert, and txt_alerts is
            // overwritten with the pass purchase text even if the tariff text was chosen above.
            if (tariff.tariffElement.type == 3 && (passAlerts.profileAlert.title != null && !passAlerts.profileAlert.title.isEmpty())) {
                bloc_profile.setVisibility(View.VISIBLE);
                txt_title_profile.setText(passAlerts.profileAlert.title);
                txt_profile.setText(passAlerts.profileAlert.text);

                txt_alerts.setVisibility(View.VISIBLE);
                txt_alerts.setText(passAlerts.purchaseAlert.text);

            } else if (tariff.tariffElement.type != 3 && (tariffAlerts.purchaseAlert.title != null && !tariffAlerts.purchaseAlert.title.isEmpty())) {
                bloc_profile.setVisibility(View.VISIBLE);
                txt_title_profile.setText(tariffAlerts.purchaseAlert.title);
                txt_profile.setText(tariffAlerts.purchaseAlert.text);
            }

            ll_tariff_info.setVisibility(View.VISIBLE);

            // Set on each call, so a repeat call replaces the previous listener.
            findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With exactly one payment method the chooser is skipped; with zero or
                        // several, PaymentMethodsActivity opens with the tariff as its "tariff"
                        // extra.
                        if (tariff.paymentMethodList.length == 1) {
                            PaymentMethodsActivity.redirectFirstPaymentMethod(TariffInformationActivity.this, tariff, tariff.paymentMethodList[0].id);
                        } else {
                            Intent intent = new Intent(TariffInformationActivity.this, PaymentMethodsActivity.class);
                            intent.putExtra("tariff", tariff);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Fills the alert-only view: the tariff info, description and price/trips blocks are hidden
     * and only alerts, an optional end date and an optional profile remain.
     */
    void showAlertOnly() {
        try {
            ll_tariff_info.setVisibility(View.GONE);
            bloc_description.setVisibility(View.GONE);
            bloc_price_trips.setVisibility(View.GONE);

            bloc_alerts.setVisibility(View.VISIBLE);
            txt_title_alerts.setVisibility(View.VISIBLE);
            txt_title_alerts.setText(tariffAlerts.purchaseAlert.title);

            // Same choice as the detail view: tariff-level text first, pass-level text as
            // fallback.
            if (tariffAlerts.purchaseAlert.text != null && !tariffAlerts.purchaseAlert.text.isEmpty()) {
                txt_alerts.setVisibility(View.VISIBLE);
                txt_alerts.setText(tariffAlerts.purchaseAlert.text);
            } else if (passAlerts.purchaseAlert.text != null && !passAlerts.purchaseAlert.text.isEmpty()) {
                txt_alerts.setVisibility(View.VISIBLE);
                txt_alerts.setText(passAlerts.purchaseAlert.text);
            }

            // As in the detail view, an end date moves the alert title from txt_title_alerts to
            // the end-date block.
            if (tariffAlerts.purchaseAlert.endDate != null && !tariffAlerts.purchaseAlert.endDate.isEmpty()) {
                bloc_alerts.setVisibility(View.VISIBLE);
                bloc_validityEndDate.setVisibility(View.VISIBLE);

                txt_title_alerts.setVisibility(View.GONE);
                txt_title_alert_endDate.setText(tariffAlerts.purchaseAlert.title);
                txt_alert_endDate.setText(tariffAlerts.purchaseAlert.endDate);
            }

            // Type 3 with a pass profile title shows the profile block; other types with a tariff
            // purchase title hide it; in every other case the block keeps its layout visibility.
            if (tariff.tariffElement.type == 3 && (passAlerts.profileAlert.title != null && !passAlerts.profileAlert.title.isEmpty())) {
                bloc_profile.setVisibility(View.VISIBLE);
                txt_title_profile.setText(passAlerts.profileAlert.title);
                txt_profile.setText(passAlerts.profileAlert.text);
            } else if (tariff.tariffElement.type != 3 && (tariffAlerts.purchaseAlert.title != null && !tariffAlerts.purchaseAlert.title.isEmpty())) {
                bloc_profile.setVisibility(View.GONE);
            }

            Button btn = findViewById(R.id.button);
            // In this mode the button label comes from the purchase alert rather than from the
            // layout.
            btn.setText(tariffAlerts.purchaseAlert.textButton);

            // Same routing as the detail button: one payment method goes there directly, otherwise
            // the chooser opens.
            findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (tariff.paymentMethodList.length == 1) {
                            PaymentMethodsActivity.redirectFirstPaymentMethod(TariffInformationActivity.this, tariff, tariff.paymentMethodList[0].id);
                        } else {
                            Intent intent = new Intent(TariffInformationActivity.this, PaymentMethodsActivity.class);
                            intent.putExtra("tariff", tariff);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Content is filled here rather than in onCreate, when the menu is created and the support
        // action bar already exists.
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main, menu);

            ActionBar ab = getSupportActionBar();
            // Alert-only mode needs a tariff; the title is formatted from a string resource with
            // the name and the price in the "#.00" form, and the method returns early so
            // setAlertDetails is not also called.
            if (showAlertOnly && tariff != null) {
                showAlertOnly();
                ab.setTitle(getString(R.string.info_tariff_payment, tariff.tariffElement.name, new DecimalFormat("#.00").format(tariff.price) + tariff.currency));
                ab.setDisplayHomeAsUpEnabled(true);
                return super.onCreateOptionsMenu(menu);
            }

            // Detail mode calls setAlertDetails only when both the action bar and tariff are
            // non-null; a tariffDescription alone only turns on the up arrow.
            if (tariff != null || tariffDescription != null) {
                if (ab != null) {
                    if (tariff != null) {
                        String label = getString(R.string.details) + " - ";
                        ab.setTitle(label + tariff.tariffElement.name);
                        setAlertDetails();
                    }
                    ab.setDisplayHomeAsUpEnabled(true);
                }
            }
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // Reached only after an exception, and reports the menu as created anyway.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The toolbar's up arrow behaves like the back button.
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        return true;
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            // Checks NFC again each time the activity comes back from being stopped, as onCreate
            // does on first launch.
            Const.checkNFC(this);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // The shared static dialog is dismissed if showing, and its reference is cleared in
            // every case, so no dialog stays referenced after this activity pauses.
            if (CustomAlert.dialog != null && CustomAlert.dialog.isShowing()) {
                CustomAlert.dialog.dismiss();
            }
            CustomAlert.dialog = null;
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }
}
