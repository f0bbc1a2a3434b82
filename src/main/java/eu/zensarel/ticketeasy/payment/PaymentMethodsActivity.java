/*
 * Shows the payment methods for a tariff received through intent extras and turns a tapped method
 * into a server-side selection that leads to the next screen. onCreate reads the "tariff",
 * "tariffWithDiscount" and "couponCode" extras into fields. When a discounted tariff is present it
 * wins: it supplies the list, the toolbar title and the coupon request. A row tap runs an
 * AsyncTask that calls selectTariff or selectTariffWithCoupon off the main thread. A successful
 * result goes to manageIntentByPaymentMethodSelected, which picks the next activity by method id.
 * The two static redirect methods run the same request and routing for a known method id, without
 * the list.
 */
package eu.zensarel.ticketeasy.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.CouponSelectionReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.PaymentMethod;
import com.android.digimobee.hcemobeepass.HMPTypes.Tariff;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffSelectionReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffWithDiscount;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class PaymentMethodsActivity extends BaseActivity {
    public ListView listView;
    /**
     * Backs the adapter and is filled once in onCreate, from tariffWithDiscount when present and
     * otherwise from tariff; it stays empty when neither extra is given.
     */
    public ArrayList<PaymentMethod> arrayListPaymentMethod;
    /**
     * These three fields are set only in onCreate and are read later by the title code and by each
     * click handler, where the non-null one chooses which request is sent.
     */
    Tariff tariff;
    TariffWithDiscount tariffWithDiscount;
    String couponCode;
    /**
     * Found inside the toolbar, so it can only be looked up after initValues has assigned toolbar.
     */
    ProgressBar progressBar;
    Toolbar toolbar;

    public PaymentMethodsActivity() {
        // Creating the list here means getCount never sees a null list, even if onCreate fails
        // before filling it.
        arrayListPaymentMethod = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // One try covers the whole setup, so any failure is logged as ACTIVITY_LAUNCH and the
        // screen keeps whatever was set before the throw.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_consultpaiement);

            // Must run before setSupportActionBar and the progressBar lookup because it assigns
            // toolbar; if it failed early, toolbar is null and the next lines throw into the
            // catch.
            initValues();
            setSupportActionBar(toolbar);
            progressBar = toolbar.findViewById(R.id.progressBar);
            if (getIntent() != null) {
                    tariff = (Tariff) getIntent().getSerializableExtra("tariff");
                    tariffWithDiscount = (TariffWithDiscount) getIntent().getSerializableExtra("tariffWithDiscount");
                    couponCode = getIntent().getStringExtra("couponCode");
                    if (tariffWithDiscount != null) {
                        // Arrays.copyOf with PaymentMethod[].class returns a new typed array of
                        // the same length, so a tariff with 3 methods gives 3 rows in the same
                        // order; a null paymentMethodList throws here and the adapter is never
                        // set.
                        Collections.addAll(arrayListPaymentMethod, Arrays.copyOf(tariffWithDiscount.tariff.paymentMethodList,
                                tariffWithDiscount.tariff.paymentMethodList.length, PaymentMethod[].class));
                    } else if (tariff != null){
                        Collections.addAll(arrayListPaymentMethod, Arrays.copyOf(tariff.paymentMethodList,
                                tariff.paymentMethodList.length, PaymentMethod[].class));
                    }

                // Attached even when the list is empty, which shows an empty list rather than
                // none.
                listView.setAdapter(new PaymentAdapter());

            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    /**
     * Each step depends on the one before: a missing header throws at the header_title lookup,
     * leaving toolbar unassigned, and this is only logged as VIEW_INFLATE.
     */
    void initValues() {
        FrameLayout frameLayout = null;
        try {
            frameLayout = findViewById(R.id.header_paymentmethod);
            listView = findViewById(R.id.list_paymentMethod);
            TextView textView;
            textView = frameLayout.findViewById(R.id.header_title);
            textView.setText(R.string.paymentmethod);
            toolbar = findViewById(R.id.toolbar);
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
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (tariffWithDiscount != null) {
                    // The title is name, the at string, the price and the currency joined without
                    // spaces; "0.00" always gives two decimals and a leading digit, so a
                    // discounted price of 2.5 prints as "2.50" and 0.5 as "0.50".
                    actionBar.setTitle(tariffWithDiscount.tariff.tariffElement.name + getString(R.string.at)
                            + new DecimalFormat("0.00").format(tariffWithDiscount.discount.discountedPrice) +
                            tariffWithDiscount.tariff.currency);
                } else if (tariff != null) {
                    actionBar.setTitle(tariff.tariffElement.name + getString(R.string.at)
                            + new DecimalFormat("0.00").format(tariff.price) + tariff.currency);
                }
                // The up arrow is enabled even when neither tariff is set and the title is left
                // unchanged.
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            return super.onCreateOptionsMenu(menu);
        } catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
        // Reached only after an exception, and returns true so the menu is still shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // The toolbar up arrow acts like the back key; every other item goes to the
                    // superclass.
                    onBackPressed();
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
            return true;
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // CustomAlert.dialog is a shared static, so it is dismissed and cleared on pause to
            // keep a dialog from this activity from outliving it; it is cleared even when it was
            // not showing.
            if (CustomAlert.dialog != null && CustomAlert.dialog.isShowing()) {
                CustomAlert.dialog.dismiss();
            }
            CustomAlert.dialog = null;
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    /**
     * Starts the screen that follows a successful selection. The same bundle (tariff,
     * paymentMethodId, tariffWithDiscount, couponCode) is built for every id, and only the target and
     * "redirect_url" differ. Any id other than "2", "5" or "6" starts nothing. A null id throws in
     * the switch and is only logged.
     */
    private static void manageIntentByPaymentMethodSelected(final Activity ctx, final Tariff tariff,
                                                            final String paymentMethodId, final String paymentInfo, final TariffWithDiscount tariffWithDiscount, final String couponCode) {
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("tariff", tariff);
            bundle.putString("paymentMethodId", paymentMethodId);
            bundle.putSerializable("tariffWithDiscount", tariffWithDiscount);
            bundle.putString("couponCode", couponCode);
            // Built for every id but used only by ids "2" and "6"; id "5" starts a separate
            // activity with its own intent.
            Intent intent = new Intent(ctx, PostPaymentActivity.class);
            switch (paymentMethodId) {
                case "2":
                    bundle.putString("redirect_url", "OK");
                    // NEW_TASK with CLEAR_TASK removes the existing task, so back does not return
                    // to this list; id "5" sets no flags, so back from its screen comes here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtras(bundle);
                    ctx.startActivity(intent);
                    break;
                case "5":  //Ogone
                    bundle.putString("redirect_url", paymentInfo);
                    Intent intentWebView = new Intent(ctx, OgoneView.class);
                    intentWebView.putExtras(bundle);
                    ctx.startActivity(intentWebView);
                    break;
                case "6":
                    bundle.putString("redirect_url", "COUPON");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtras(bundle);
                    ctx.startActivity(intent);
                    break;
            }
        } catch (Exception ex) {
            ExceptionExtensionKt.toTreat(ex, PaymentMethodsActivity.class.getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    /**
     * Reads the outer activity's list and fields directly, so it always shows the contents built
     * in onCreate.
     */
    private class PaymentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            try {
                return arrayListPaymentMethod.size();
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
            return 0;
        }
        @Override
        public PaymentMethod getItem(int position) {
            try {
                return arrayListPaymentMethod.get(position);
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
            return null;
        }
        @Override
        public long getItemId(int position) {
            try {
                // The item id is the method id parsed as an int; an id that does not parse, such
                // as "A1", falls back to the row position.
                return Integer.parseInt(arrayListPaymentMethod.get(position).id);
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                return position;
            }
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                LayoutInflater inflater = getLayoutInflater();
                // A recycled view is reused only when its tag is a ViewHolder; otherwise a fresh
                // row is inflated and tagged.
                if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                    convertView = inflater.inflate(R.layout.item_paymentmethod, null);
                    holder = new ViewHolder();
                    holder.text = convertView.findViewById(R.id.text);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // getItem returns null for a bad position, which throws here and ends in the
                // catch, so that row is replaced by an empty LinearLayout.
                holder.text.setText(getItem(position).name);
                // A new listener is set on every bind so a recycled row always captures its
                // current position, not the one it was first built for.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (tariff != null && tariffWithDiscount == null) {
                                // The plain-tariff request is sent only without tariffWithDiscount.
                                // When both are set, the coupon request below is sent, as the list
                                // and the title come from tariffWithDiscount.
                                AsyncTask<Void, Void, TariffSelectionReturnedData> asyncTask = new AsyncTask<Void, Void, TariffSelectionReturnedData>() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // getChildAt takes an index among visible children, so the
                                        // position is offset by the first visible one: position 7
                                        // with 5 first visible gives child 2. Only the tapped row
                                        // is disabled while the request runs.
                                        listView.getChildAt(position - listView.getFirstVisiblePosition()).setEnabled(false);
                                        listView.getChildAt(position - listView.getFirstVisiblePosition()).setClickable(false);
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected TariffSelectionReturnedData doInBackground(Void... params) {
                                        // Runs off the main thread; the method id is turned into a
                                        // string by appending "".
                                        return new HMPServiceManagement(PaymentMethodsActivity.this).selectTariff(Const.serviceID, Const.language, tariff.tariffElement.id, getItem(position).id + "");
                                    }

                                    @Override
                                    protected void onPostExecute(TariffSelectionReturnedData tariffSelectionReturnedData) {
                                        super.onPostExecute(tariffSelectionReturnedData);
                                        // The spinner and the row are restored before the result
                                        // is checked, so both the error path and the success path
                                        // leave the list usable again.
                                        progressBar.setVisibility(View.GONE);
                                        listView.getChildAt(position - listView.getFirstVisiblePosition()).setEnabled(true);
                                        listView.getChildAt(position - listView.getFirstVisiblePosition()).setClickable(true);
                                        try {
                                            // Any non-zero execution code shows a retry error and
                                            // keeps the user on this screen without navigating.
                                            if (tariffSelectionReturnedData.executionData.executionCode != 0) {
                                                CustomAlert.showErrorMessage(PaymentMethodsActivity.this, tariffSelectionReturnedData.executionData, Const.A_RETRY);
                                                return;
                                            }
                                            // Passes null for the discount and the coupon, so the
                                            // next screen receives null for both extras.
                                            manageIntentByPaymentMethodSelected(PaymentMethodsActivity.this, tariff, getItem(position).id, tariffSelectionReturnedData.paymentInfo, null, null);
                                        } catch (Exception e) {
                                            progressBar.setVisibility(View.GONE);
                                            CustomAlert.showErrorMessage(PaymentMethodsActivity.this, tariffSelectionReturnedData.executionData, Const.A_RETRY);
                                        }
                                    }
                                };
                                asyncTask.execute();
                            } else if (tariffWithDiscount != null){
                                // Uses the coupon request, which needs both the discounted tariff
                                // and the coupon code read in onCreate.
                                AsyncTask<Void, Void, CouponSelectionReturnedData> asyncTask = new AsyncTask<Void, Void, CouponSelectionReturnedData>() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        listView.getChildAt(position - listView.getFirstVisiblePosition()).setEnabled(false);
                                        listView.getChildAt(position - listView.getFirstVisiblePosition()).setClickable(false);
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected CouponSelectionReturnedData doInBackground(Void... params) {
                                        return new HMPServiceManagement(PaymentMethodsActivity.this).selectTariffWithCoupon(Const.serviceID, Const.language, tariffWithDiscount, getItem(position).id + "", couponCode);
                                    }

                                    @Override
                                    protected void onPostExecute(CouponSelectionReturnedData couponSelectionReturnedData) {
                                        super.onPostExecute(couponSelectionReturnedData);
                                        progressBar.setVisibility(View.GONE);
                                        listView.getChildAt(position - listView.getFirstVisiblePosition()).setEnabled(true);
                                        listView.getChildAt(position - listView.getFirstVisiblePosition()).setClickable(true);
                                        try {
                                            if (couponSelectionReturnedData.executionData.executionCode != 0) {
                                                CustomAlert.showErrorMessage(PaymentMethodsActivity.this, couponSelectionReturnedData.executionData, Const.A_RETRY);
                                                return;
                                            }
                                            // Here tariff is the activity field, which is null
                                            // when only the tariffWithDiscount extra was given;
                                            // the discount and the coupon travel alongside it.
                                            manageIntentByPaymentMethodSelected(PaymentMethodsActivity.this,  tariff, getItem(position).id, couponSelectionReturnedData.paymentInfo, tariffWithDiscount, couponCode);
                                        } catch (Exception e) {
                                            progressBar.setVisibility(View.GONE);
                                            CustomAlert.showErrorMessage(PaymentMethodsActivity.this, couponSelectionReturnedData.executionData, Const.A_RETRY);
                                        }
                                    }
                                };
                                asyncTask.execute();
                            }
                        } catch (Exception ex) {
                            ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        }
                    }
                });
                return convertView;
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
                // Returning an empty view instead of throwing lets the list keep drawing its other
                // rows.
                return new LinearLayout(getApplicationContext());
            }
        }

        /**
         * Holds the row's TextView so reused rows skip the findViewById lookup.
         */
        class ViewHolder {
            TextView text;
        }
    }

    /**
     * Runs the plain-tariff selection for a given method id without the list, the spinner or row
     * disabling; ctx is used both for the request and for any error dialog.
     */
    public static void redirectFirstPaymentMethod(final Activity ctx, final Tariff tariff,
                                                               final String paymentMethodId) {
        try {
            AsyncTask<Void, Void, TariffSelectionReturnedData> task = new AsyncTask<Void, Void, TariffSelectionReturnedData>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected TariffSelectionReturnedData doInBackground(Void... voids) {
                    try {
                        // Passes null for the language argument.
                        return new HMPServiceManagement(ctx).selectTariff(Const.serviceID,
                                null, tariff.tariffElement.id, paymentMethodId);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                    // After a logged failure the result is null, so the dereference in
                    // onPostExecute throws into its catch and the null check there skips the
                    // dialog.
                    return null;
                }

                @Override
                protected void onPostExecute(TariffSelectionReturnedData tariffSelectionReturnedData) {
                    super.onPostExecute(tariffSelectionReturnedData);
                    try {
                        // A non-zero execution code shows a retry error and stops; a zero code
                        // routes by paymentMethodId exactly as a tapped row would.
                        if (tariffSelectionReturnedData.executionData.executionCode != 0) {
                            CustomAlert.showErrorMessage(ctx, tariffSelectionReturnedData.executionData, Const.A_RETRY);
                            return;
                        }
                        manageIntentByPaymentMethodSelected(ctx, tariff, paymentMethodId,
                                tariffSelectionReturnedData.paymentInfo, null, null);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        // A failed request yields no result to report
                        if (tariffSelectionReturnedData != null) {
                            CustomAlert.showErrorMessage(ctx, tariffSelectionReturnedData.executionData, Const.A_RETRY);
                        }
                    }
                }
            };
            task.execute();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, PaymentMethodsActivity.class.getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    /**
     * Coupon variant of the method above; it sends the given coupon value and takes the plain
     * tariff from tariffWithDiscount.tariff when routing.
     */
    public static void redirectFirstPaymentMethodWithCoupon(final Activity ctx, final TariffWithDiscount tariffWithDiscount,
                                                            final String paymentMethodId, final String couponValue) {
        try {
            AsyncTask<Void, Void, CouponSelectionReturnedData> task = new AsyncTask<Void, Void, CouponSelectionReturnedData>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected CouponSelectionReturnedData doInBackground(Void... voids) {
                    try {
                        // Unlike the plain variant, this request passes Const.language.
                        return new HMPServiceManagement(ctx).selectTariffWithCoupon(Const.serviceID, Const.language, tariffWithDiscount, paymentMethodId, couponValue);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(CouponSelectionReturnedData couponSelectionReturnedData) {
                    super.onPostExecute(couponSelectionReturnedData);
                    try {
                        if (couponSelectionReturnedData.executionData.executionCode != 0) {
                            CustomAlert.showErrorMessage(ctx, couponSelectionReturnedData.executionData, Const.A_RETRY);
                            return;
                        }
                        // Forwards the discount and coupon value so the next screen receives the
                        // same extras as a coupon selection made from the list.
                        manageIntentByPaymentMethodSelected(ctx, tariffWithDiscount.tariff, paymentMethodId, couponSelectionReturnedData.paymentInfo, tariffWithDiscount, couponValue);
                    } catch (Exception e) {
                        // A failed request yields no result to report
                        if (couponSelectionReturnedData != null) {
                            CustomAlert.showErrorMessage(ctx, couponSelectionReturnedData.executionData, Const.A_RETRY);
                        }
                        // Logged after any error dialog is shown, so a null result is still
                        // recorded even though no dialog appears.
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            };
            task.execute();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, PaymentMethodsActivity.class.getSimpleName(), ExceptionType.UNKNOWN);
        }
    }
}
