/*
 * A screen where the user enters a coupon code and has the service check it. The send button or
 * the keyboard's send action starts an AsyncTask that disables the inputs and calls checkCoupon
 * off the main thread with the service id, the language and the typed code. On the main thread it
 * then does one of three things: it shows an error on the field and re-enables the inputs, or it
 * opens CouponDetailActivity directly when exactly one discounted tariff comes back, or it hides
 * the form and lists the tariffs. The list's adapter reads arrayListTariff, which is cleared when
 * each check starts and filled only for the list view. onRestart re-enables the controls after the
 * user returns from the detail screen.
 */
package eu.zensarel.ticketeasy.coupons;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.CouponListReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffWithDiscount;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.google.android.material.textfield.TextInputEditText;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.UIUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class CheckCouponActivity extends BaseActivity {
    /**
     * Holds the coupon code. It is read for the local length check, in doInBackground, and when
     * building intents for the detail screen.
     */
    TextInputEditText textInputEditText;
    /*Variables*/
    ArrayList<TariffWithDiscount> arrayListTariff = new ArrayList<>();
    /*View*/
    Toolbar toolbar;
    FrameLayout checkView;
    /**
     * Made visible only when a check returns more than one discounted tariff.
     */
    FrameLayout couponView;
    Button btncheckCoupon;
    /**
     * Looked up inside the toolbar, and shown only while a check is running.
     */
    ProgressBar progressBar;
    /*Utility*/
    HMPServiceManagement hmpServiceManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_coupon);
            toolbar = findViewById(R.id.toolbar);
            progressBar = toolbar.findViewById(R.id.progressBar);
            btncheckCoupon = findViewById(R.id.button_action);
            checkView = findViewById(R.id.checkCouponView);
            couponView = findViewById(R.id.couponView);
            // One service client, created with this activity, serves every check.
            hmpServiceManagement = new HMPServiceManagement(this);
            setSupportActionBar(toolbar);
            textInputEditText = findViewById(R.id.editTextCoupon);
            /*On Focus effects*/
            UIUtils.setOnFocusChangeEditText(findViewById(R.id.hint_coupon), textInputEditText);
            /*AsyncTaskCheckCoupon*/
            btncheckCoupon.setOnClickListener(v -> {
                // Codes shorter than two characters are rejected locally without a request. For
                // example, "A" shows ko_checkCoupon_3, while "AB" starts a check.
                if (textInputEditText.getText() != null && textInputEditText.getText().length() > 1) {
                    asyncTaskCheckCoupon();
                } else {
                    textInputEditText.setError(getString(R.string.ko_checkCoupon_3));
                }
            });

            // Only IME_ACTION_SEND starts a check. Returning false for other actions leaves them
            // to the default handling. Unlike the button, this path sends the text without the
            // length check.
            textInputEditText.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    /*AsyncTaskCheckCoupon*/
                    asyncTaskCheckCoupon();
                    /*Hide SoftKeyboard*/
                    UIUtils.hideSoftKeyboard(this);
                    handled = true;
                }
                return handled;
            });
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_history, menu);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.coupon));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
        // Reached only after an exception, and still reports the menu as shown.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The up arrow behaves like the back button.
                case android.R.id.home:
                    onBackPressed();
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // Returning true marks the item as handled, and this happens even after an exception.
        return true;
    }

    /**
     * onPreExecute locks the form, doInBackground makes the network call, and onPostExecute picks
     * the outcome from the result.
     */
    void asyncTaskCheckCoupon() {
        try {
            new AsyncTask<Void, Void, CouponListReturnedData>() {
                @Override
                protected void onPreExecute() {
                    try {
                        super.onPreExecute();
                        // Clears the list first so results from an earlier check aren't appended
                        // to.
                        arrayListTariff.clear();
                        btncheckCoupon.setEnabled(false);
                        btncheckCoupon.setClickable(false);
                        textInputEditText.setEnabled(false);
                        // Keeps the button drawn pressed while the request runs; only the failure
                        // branch and onRestart undo the locked state.
                        btncheckCoupon.setPressed(true);
                        if (getSupportActionBar() != null) {
                            // Hiding the up arrow stops the user leaving by the toolbar
                            // mid-request. The failure branch and the list branch restore it, and
                            // the single-tariff branch relies on onRestart to restore it.
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        }
                        textInputEditText.setClickable(false);
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                protected CouponListReturnedData doInBackground(Void... voids) {
                    try {
                        // If the field has no text, requireNonNull throws. The catch then leads to
                        // a null result, which onPostExecute treats as a generic failure.
                        return hmpServiceManagement.checkCoupon(Const.serviceID, Const.language, Objects.requireNonNull(textInputEditText.getText()).toString());
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                    // A null result tells onPostExecute that the check failed.
                    return null;
                }

                @Override
                protected void onPostExecute(CouponListReturnedData result) {
                    try {
                        super.onPostExecute(result);
                        // A nonzero executionCode, or no result, means the check failed.
                        // couponVerificationResult values 1 to 5 each pick their own message, and
                        // any other value, or no result, gets the generic one.
                        if (result == null || result.executionData.executionCode != 0) {
                            switch (result == null ? 0 : result.couponVerificationResult) {
                                case 1:
                                    textInputEditText.setError(getString(R.string.ko_checkCoupon_1));
                                    break;
                                case 2:
                                    textInputEditText.setError(getString(R.string.ko_checkCoupon_2));
                                    break;
                                case 3:
                                    textInputEditText.setError(getString(R.string.ko_checkCoupon_3));
                                    break;
                                case 4:
                                    textInputEditText.setError(getString(R.string.ko_checkCoupon_4));
                                    break;
                                case 5:
                                    textInputEditText.setError(getString(R.string.ko_checkCoupon_5));
                                    break;
                                default:
                                    textInputEditText.setError(getString(R.string.ko_checkCoupon));
                                    break;
                            }
                            // Unlocks the form so that another code can be tried.
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            }
                            progressBar.setVisibility(View.GONE);
                            btncheckCoupon.setEnabled(true);
                            btncheckCoupon.setClickable(true);
                            textInputEditText.setEnabled(true);
                            btncheckCoupon.setPressed(false);
                        } else {
                            // Exactly one tariff skips the list and opens the detail screen
                            // straight away, leaving the form locked until onRestart runs. Zero
                            // tariffs fall through to the list branch, which then shows an empty
                            // list.
                            if (result.tariffWithDiscountList.length == 1) {
                                Bundle bundle = new Bundle();
                                // The keys "tariffWithDiscount" and "couponCode" are the same ones
                                // the list rows use, so both paths hand the detail screen
                                // identical extras.
                                bundle.putSerializable("tariffWithDiscount", result.tariffWithDiscountList[0]);
                                bundle.putString("couponCode",Objects.requireNonNull(textInputEditText.getText()).toString());

                                Intent intent = new Intent(CheckCouponActivity.this, CouponDetailActivity.class)
                                        .putExtras(bundle);
                                startActivity(intent);

                            } else {
                                /*Show the list of discounted tariffs*/
                                findViewById(R.id.checkCouponView).setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                if (getSupportActionBar() != null) {
                                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                }
                                btncheckCoupon.setVisibility(View.GONE);
                                textInputEditText.setVisibility(View.GONE);
                                couponView.setVisibility(View.VISIBLE);
                                // The adapter reads arrayListTariff directly, so the list is
                                // filled before setAdapter.
                                arrayListTariff.addAll(Arrays.asList(result.tariffWithDiscountList));

                                ListView listView = findViewById(R.id.list_CouponView);

                                listView.setAdapter(new TariffWithDiscountListAdapter());
                                // Recomputes the ListView height from its rows, so it must run
                                // after the adapter is set.
                                UIUtils.setListViewHeightBasedOnChildren(findViewById(R.id.list_CouponView));
                            }
                        }
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            }.execute();
        } catch (Exception e) {
            // Catches failures in creating or starting the task itself.
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            Const.checkNFC(this);
            // Restores the controls that the single-tariff branch left locked when it opened the
            // detail screen.
            progressBar.setVisibility(View.GONE);
            btncheckCoupon.setEnabled(true);
            btncheckCoupon.setClickable(true);
            textInputEditText.setEnabled(true);
            textInputEditText.setClickable(true);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // On a touch-down outside the focused EditText, focus is cleared and the keyboard is
            // hidden. getGlobalVisibleRect and getRawX/getRawY both use screen coordinates. For
            // example, with the field at y 200 to 360, a tap at y 900 falls outside it and hides
            // the keyboard.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        v.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
            // The event is still dispatched as usual, so the tap reaches its target.
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // After an exception, the event is reported as not consumed.
        return false;
    }

    /**
     * Reads the activity's arrayListTariff directly and keeps no copy of its own, so changes to
     * that list show up on the next redraw.
     */
    private class TariffWithDiscountListAdapter extends BaseAdapter {

        TariffWithDiscountListAdapter() {
        }

        public int getCount() {
            try {
                return arrayListTariff.size();
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
            return 0;
        }

        public TariffWithDiscount getItem(int position) {
            try {
                return arrayListTariff.get(position);
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
            return new TariffWithDiscount();
        }

        public long getItemId(int position) {
            try {
                // The row id is parsed from the tariff element's id string. A non-numeric or
                // missing id lands in the catch and falls back to the position. For example, "42"
                // gives 42, while "A7" at position 3 gives 3.
                return Integer.parseInt(arrayListTariff.get(position).tariff.tariffElement.id);
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
            return position;
        }

        public View getView(final int position, View convertView, final ViewGroup parent) {
            try {
                ViewHolder holder;
                LayoutInflater inflater = getLayoutInflater();
                // A recycled row is reused only when its tag holds a ViewHolder; otherwise a new
                // row is inflated and tagged.
                if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.item_tariff_w_coupon, null);
                    holder = new ViewHolder();
                    holder.title = convertView.findViewById(R.id.title);
                    holder.old_price = convertView.findViewById(R.id.old_price);
                    holder.new_price = convertView.findViewById(R.id.new_price);

                    convertView.setTag(holder);
                }

                holder.title.setTypeface(ResourcesCompat.getFont(holder.title.getContext(), R.font.universltstd));
                holder.title.setText(getItem(position).tariff.tariffElement.name);
                holder.title.setSelected(true);

                // OR-ing the flag keeps the existing paint flags. It is applied on every bind, so
                // recycled rows also keep the strike-through.
                holder.old_price.setPaintFlags(holder.old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Shows the price with exactly two decimals, followed by the currency. For
                // example, 12.5 with "EUR" becomes "12.50EUR".
                holder.old_price.setText(new DecimalFormat("0.00").format(getItem(position).tariff.price) + getItem(position).tariff.currency);
                // Only a discounted price of exactly zero shows the free label. For example, 0.0
                // shows free_coupon, and 3.0 shows "3.00" plus the currency.
                if (getItem(position).discount.discountedPrice != 0.00) {
                    holder.new_price.setText(new DecimalFormat("0.00").format(getItem(position).discount.discountedPrice) + getItem(position).discount.currency);
                } else {
                    holder.new_price.setText(getString(R.string.free_coupon));
                }

                // The listener is set again on every bind, capturing the current position, so a
                // recycled row opens the tariff it now shows.
                convertView.setOnClickListener(v -> {
                    Intent intent = new Intent(CheckCouponActivity.this, CouponDetailActivity.class)
                            .putExtra("tariffWithDiscount", getItem(position))
                            .putExtra("couponCode", Objects.requireNonNull(textInputEditText.getText()).toString());

                    startActivity(intent);
                });
                return convertView;
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
            // If binding throws, an empty view is returned so the ListView still gets a non-null
            // row.
            return new LinearLayout(getApplicationContext());
        }

        /**
         * Caches the row's three TextViews in the view tag, which avoids findViewById on each
         * rebind.
         */
        class ViewHolder {
            TextView title, old_price, new_price;
        }
    }
}
