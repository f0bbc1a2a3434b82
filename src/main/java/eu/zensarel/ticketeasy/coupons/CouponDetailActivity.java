/*
 * Shows one tariff with a coupon discount and lets the user pay for it or put it off. The tariff
 * and coupon code arrive as the intent extras "tariffWithDiscount" and "couponCode". onCreate
 * reads them, initValues binds the views, fills them from the discount and tariff and wires both
 * buttons, and then the toolbar becomes the action bar, whose title onCreateOptionsMenu sets to
 * the tariff name. Tapping confirm disables its button, and onRestart enables it again when the
 * user comes back from the payment screens. Most methods pass any exception to
 * ExceptionExtensionKt.toTreat with a type tag instead of letting it propagate.
 */
package eu.zensarel.ticketeasy.coupons;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffWithDiscount;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.payment.PaymentMethodsActivity;
import eu.zensarel.ticketeasy.types.XML.XMLParser;
import eu.zensarel.ticketeasy.types.XML.XMLTariffDescription;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;

public class CouponDetailActivity extends BaseActivity {


    //region Variables
    LinearLayout background;
    /**
     * Null when the extra is missing; initValues then fills nothing and attaches no listeners, so
     * the screen stays as inflated.
     */
    TariffWithDiscount tariffWithDiscount;
    /**
     * Passed on unchanged to the payment step together with the tariff.
     */
    String couponCode;
    TextView txt_description;
    TextView title;
    TextView txt_description_tariff;
    TextView txt_asPolicy;
    Toolbar toolbar;
    ProgressBar progressBar;
    HMPServiceManagement hmpServiceManagement;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_coupon_detail);
            if (getIntent() != null) {
                // A value of another type makes the cast throw, and the exception is reported as
                // ACTIVITY_LAUNCH.
                tariffWithDiscount = (TariffWithDiscount) getIntent().getSerializableExtra("tariffWithDiscount");
                couponCode = getIntent().getStringExtra("couponCode");
                initValues();
                // Has to follow initValues, because toolbar is only assigned there.
                setSupportActionBar(toolbar);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }

    }

    void initValues() {
        try {
            //region assign
            toolbar = findViewById(R.id.toolbar);
            // Searched inside the toolbar, not the whole layout.
            progressBar = toolbar.findViewById(R.id.progressBar);
            background = findViewById(R.id.background);
            txt_description = findViewById(R.id.txt_description);
            title = findViewById(R.id.title);
            txt_description_tariff = findViewById(R.id.txt_description_tariff);
            txt_asPolicy = findViewById(R.id.txt_asPolicy);
            background = findViewById(R.id.background);
            //endregion

            hmpServiceManagement = new HMPServiceManagement(this);
            if (tariffWithDiscount != null) {
                //region show data
                background.setBackgroundColor(Color.parseColor(tariffWithDiscount.discount.backgroundColor));
                // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB. An unparsable string
                // throws, and the outer catch then skips every later step, including the button
                // listeners.
                txt_description.setTextColor(Color.parseColor(tariffWithDiscount.discount.textColor));
                txt_description.setText(tariffWithDiscount.discount.description);
                if (tariffWithDiscount.discount.logoURL != null) {
                    // The logo is downloaded off the UI thread and shown once it has arrived. An
                    // IOException leaves the logo view as inflated.
                    new Thread(() -> {
                        try (InputStream in = new URL(tariffWithDiscount.discount.logoURL).openConnection().getInputStream()) {
                            Bitmap bmp = BitmapFactory.decodeStream(in);
                            // Views may only be changed on the main thread, so the decoded bitmap
                            // is posted there. If the stream is not an image, decodeStream returns
                            // null and the logo view is cleared.
                            runOnUiThread(() -> ((ImageView) findViewById(R.id.img_logo)).setImageBitmap(bmp));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }).start();
                } else {
                    ((ImageView) findViewById(R.id.img_logo)).setImageDrawable(getDrawable(R.drawable.coupon_default));
                }
                // The tariff description is XML; the parsed object gives the long description and
                // the policy text shown below.
                XMLTariffDescription xmlTariffDescription = XMLParser.getXMLTariffDescription(tariffWithDiscount.tariff.tariffElement.description);
                //region tariffDesciption
                title.setText(tariffWithDiscount.tariff.tariffElement.name);
                txt_description_tariff.setText(xmlTariffDescription.longDesc.text);
                ((TextView) findViewById(R.id.old_price)).setPaintFlags(((TextView) findViewById(R.id.old_price)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ((TextView) findViewById(R.id.old_price)).setText((new DecimalFormat("0.00")).format(tariffWithDiscount.tariff.price) + " " + tariffWithDiscount.tariff.currency);
                ((TextView) findViewById(R.id.txt_remainingTickets)).setText(String.valueOf(tariffWithDiscount.tariff.tariffElement.numberOfTickets));
                // A discounted price of exactly 0 marks a free coupon. Otherwise, for a price of
                // 1.5 and currency "EUR", DecimalFormat("0.00") gives "1.50 EUR" on the price view
                // and the button reads the confirm_and_pay text followed by "1.50 EUR".
                if (tariffWithDiscount.discount.discountedPrice != 0) {
                    ((TextView) findViewById(R.id.new_price)).setText((new DecimalFormat("0.00")).format(tariffWithDiscount.discount.discountedPrice) + " " + tariffWithDiscount.tariff.currency);
                    ((Button) findViewById(R.id.confirm)).setText(getString(R.string.confirm_and_pay) + " " + (new DecimalFormat("0.00")).format(tariffWithDiscount.discount.discountedPrice) + " " + tariffWithDiscount.tariff.currency);
                } else {
                    ((TextView) findViewById(R.id.new_price)).setText(getString(R.string.free_coupon));
                    ((Button) findViewById(R.id.confirm)).setText(getString(R.string.confirm_and_charge));
                }
                //endregion
                txt_asPolicy.setText(xmlTariffDescription.asPolicy.text);
                //endregion

                //region listeners
                findViewById(R.id.later).setOnClickListener(v -> {
                    // Opens MainActivity with itemId 1 and leaves this activity on the back stack.
                    startActivity(new Intent(this, MainActivity.class).putExtra("itemId", 1));
                });

                // The button is disabled before anything else so that a second tap cannot start a
                // second payment; onRestart is what enables it again.
                findViewById(R.id.confirm).setOnClickListener(v -> {
                    try {
                        (findViewById(R.id.confirm)).setEnabled(false);
                        (findViewById(R.id.confirm)).setClickable(false);
                        // With exactly one payment method, the flow jumps straight to it using
                        // that method's id. Zero or several methods open the method list, which
                        // gets the same two extras. If the call throws, the button stays disabled
                        // until onRestart.
                        if (tariffWithDiscount.tariff.paymentMethodList.length == 1) {
                            PaymentMethodsActivity.redirectFirstPaymentMethodWithCoupon(this, tariffWithDiscount, tariffWithDiscount.tariff.paymentMethodList[0].id, couponCode);
                        } else {
                            Intent intent = new Intent(this, PaymentMethodsActivity.class);
                            intent.putExtra("tariffWithDiscount", tariffWithDiscount);
                            intent.putExtra("couponCode", couponCode);
                            startActivity(intent);
                        }

                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                });
                //endregion
            }

        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);

        }
    }



    /**
     * On a press outside the focused EditText, drops focus and hides the soft keyboard. The event
     * is then always passed on to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    // Raw screen coordinates of the touch are tested against the field's global
                    // visible rectangle.
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        v.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // Only reached after an exception, and reports the event as not handled.
        return false;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            ActionBar actionBar = getSupportActionBar();
            // Shows the up arrow and the tariff name only when a tariff was received.
            if (actionBar != null && tariffWithDiscount != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(tariffWithDiscount.tariff.tariffElement.name);
            }
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            // Returns true after a failure, so whatever was inflated is still shown.
            return true;
        }
    }

    @Override
    protected void onRestart() {
        try {
            // Runs when the activity comes back from the stopped state, for example on returning
            // from a payment screen, and re-arms the confirm button that its own click handler
            // disabled.
            super.onRestart();
            (findViewById(R.id.confirm)).setEnabled(true);
            (findViewById(R.id.confirm)).setClickable(true);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The toolbar's up arrow behaves exactly like the back button.
            if (id == android.R.id.home) {
                onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            return true;
        }
    }
}
