/*
 * Fetches the purchase history from the HMP service on a background task, groups the purchases
 * into month sections and builds one titled card per section with one row per purchase. onCreate
 * sets up the toolbar and progress bar, then calls getHistory; a successful result goes to
 * feedListAndInflate, which fills purchaseList and then calls inflateLayouts. Each row's receipt
 * button runs asyncGeneratePurchase, which asks the service for a proof of purchase and opens the
 * returned string as a PDF. Both tasks share the toolbar progress bar, showing it before the
 * request and hiding it when the result arrives. Most methods catch their own exceptions and
 * report them through toTreat, with a type naming the stage that failed.
 */
package eu.zensarel.ticketeasy.others;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.PurchasedHistoryReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.PurchasedTariff;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;
import eu.zensarel.ticketeasy.types.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoriqueActivity extends BaseActivity {

    Toolbar toolbar;
    /**
     * Used only by asyncGeneratePurchase; getHistory builds its own instance for the history
     * request.
     */
    HMPServiceManagement hmpServiceManagement;
    /**
     * Lives inside the toolbar and stays null until onCreate looks it up, so neither task may
     * start before that.
     */
    ProgressBar progressBar;

    /**
     * Month sections in the order the server listed the purchases. Entries are only ever added
     * here, never removed.
     */
    ArrayList<SortedElements> purchaseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            // The same check runs again in onRestart, so it applies both on first launch and on
            // return to the screen.
            Const.checkNFC(HistoriqueActivity.this);
            setContentView(R.layout.activity_historical);
            // A VM policy built with no options enables no detections, and it replaces the
            // process-wide VM policy for the rest of the app.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            hmpServiceManagement = new HMPServiceManagement(this);
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The progress bar must be found before getHistory runs, because the task's
            // onPreExecute shows it right away.
            progressBar = toolbar.findViewById(R.id.progressBar);
            getHistory();
        } catch (Exception e) {
            // A failure anywhere above, even in super.onCreate, is reported as a launch failure,
            // and the screen may then be only partly set up.
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    public void getHistory(){

        try{
            // onPreExecute and onPostExecute run on the UI thread, and the service call in
            // doInBackground runs on a worker thread.
            new AsyncTask<Void, Void, PurchasedHistoryReturnedData>(){

                @Override
                protected void onPreExecute() {
                    try {
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                protected PurchasedHistoryReturnedData doInBackground(Void... voids) {
                    try {
                        // Any exception here is reported and turned into a null result, which
                        // onPostExecute treats as an error with no execution data.
                        return  new HMPServiceManagement(HistoriqueActivity.this).getPurchaseHistory(Const.serviceID, Const.language);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(PurchasedHistoryReturnedData purchasedHistoryReturnedData) {
                    try {
                        super.onPostExecute(purchasedHistoryReturnedData);
                        // The bar is hidden before branching, so it goes away on success and on
                        // every error path.
                        progressBar.setVisibility(View.GONE);
                        // Execution code 0 means success; any other code, or no result, shows the
                        // server error with a retry action instead of the list.
                        if (purchasedHistoryReturnedData == null){
                            // No execution data exists in this case, so the alert receives null
                            // along with the retry action.
                            CustomAlert.showErrorMessage(HistoriqueActivity.this, null, Const.A_RETRY);
                        }else if (purchasedHistoryReturnedData.executionData.executionCode == 0){
                            feedListAndInflate(purchasedHistoryReturnedData);
                        }else{
                            // A non-zero execution code passes the server's execution data to the
                            // alert so it can show that error.
                            CustomAlert.showErrorMessage(HistoriqueActivity.this, purchasedHistoryReturnedData.executionData, Const.A_RETRY);
                        }
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            }.execute();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }
    }

    /**
     * Produces the French month name and four-digit year in upper case. The same string serves as
     * the grouping key in feedListAndInflate and as the section title.
     */
    String getMonthAndYear(Date date){
        return new SimpleDateFormat("MMMM yyyy",
                Locale.FRANCE).format(date).toUpperCase();
    }

    // Groups consecutive purchases of the same month into one section.
    void feedListAndInflate(PurchasedHistoryReturnedData purchasedHistoryReturnedData){
        try{
            ArrayList<PurchasedTariff> purchaseFilteredList = new ArrayList<>();
            // Each purchase joins the current batch. The batch is closed as a section when the
            // next purchase has a different month label, or when it is the last purchase. For
            // example, labels A, A, B give section A with two purchases, then section B with one.
            // Months that repeat but are not adjacent produce separate sections with the same
            // title. An empty array gives no sections.
            for (int i = 0; i < purchasedHistoryReturnedData.purchaseHistory.length; i++) {
                purchaseFilteredList.add(purchasedHistoryReturnedData.purchaseHistory[i]);
                if (i + 1 < purchasedHistoryReturnedData.purchaseHistory.length){
                    if (!getMonthAndYear(purchasedHistoryReturnedData.purchaseHistory[i].purchaseDate).equals(getMonthAndYear(purchasedHistoryReturnedData.purchaseHistory[i + 1].purchaseDate))){
                        purchaseList.add(new SortedElements(getMonthAndYear(purchasedHistoryReturnedData.purchaseHistory[i].purchaseDate), purchaseFilteredList));
                        // A fresh list is needed because the section just added keeps a reference
                        // to the previous one.
                        purchaseFilteredList = new ArrayList<>();
                    }
                }else{
                    purchaseList.add(new SortedElements(getMonthAndYear(purchasedHistoryReturnedData.purchaseHistory[i].purchaseDate), purchaseFilteredList));

                }
            }
            // Runs only after every section is built; an exception during grouping skips the
            // inflation entirely.
            inflateLayouts();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    void inflateLayouts(){
        try{
            // With no sections, the scrolling list is replaced by the empty-state panel in the
            // else branch.
            if (purchaseList.size() > 0){
                TextView textView;
                LinearLayout contentMonthAndYear;
                // Each section adds two views to this container in turn, its title and then its
                // card, in list order.
                LinearLayout mainContainer = findViewById(R.id.content_frame_purchasedHistory);
                for (final SortedElements section: purchaseList) {
                    RelativeLayout purchasedTariffLayout;
                    // The four-argument constructor applies the style resource as the default
                    // style. The margins are raw pixels: 40 on the left and 20 below.
                    textView = new TextView(HistoriqueActivity.this, null, 0, R.style.upper_title_home);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(40, 0,0,20);
                    textView.setLayoutParams(params);
                    textView.setText(section.dateMonth);
                    mainContainer.addView(textView);

                    contentMonthAndYear = new LinearLayout(HistoriqueActivity.this);
                    LinearLayout.LayoutParams elementsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    contentMonthAndYear.setLayoutParams(elementsParams);
                    contentMonthAndYear.setOrientation(LinearLayout.VERTICAL);
                    // One vertical card per section holds all of that month's purchase rows.
                    contentMonthAndYear.setBackground(getDrawable(R.drawable.box_shadow));

                    for (final PurchasedTariff purchasedTariff: section.purchasedTariffs) {
                        // Inflating with a null parent means the item root's own layout_
                        // attributes get no parent to apply to.
                        purchasedTariffLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_purchased_tariff, null);
                        ((TextView)purchasedTariffLayout.findViewById(R.id.txt_titre)).setText(purchasedTariff.name);
                        ((TextView)purchasedTariffLayout.findViewById(R.id.txt_info)).setText(getString(R.string.buy_at, new SimpleDateFormat(getString(R.string.patternDateFormat_Full), Locale.FRANCE).format(purchasedTariff.purchaseDate)));
                        // Each listener captures its own final tariff, so a tap requests the proof
                        // for that row only.
                        purchasedTariffLayout.findViewById(R.id.recu).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    asyncGeneratePurchase(purchasedTariff);
                                } catch (Exception e) {
                                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                                }
                            }
                        });
                        // The separator is hidden on the last row of a card. For example, with 3
                        // purchases the row at index 2 gives 2 + 1 == 3.
                        if ((section.purchasedTariffs.indexOf(purchasedTariff) + 1) == section.purchasedTariffs.size()){
                            purchasedTariffLayout.findViewById(R.id.separator).setVisibility(View.GONE);
                        }
                        contentMonthAndYear.addView(purchasedTariffLayout);
                    }
                    mainContainer.addView(contentMonthAndYear);
                }
            }else{
                // The panel's image, text and button are all set here because the same frame also
                // contains a loading indicator, which is hidden.
                findViewById(R.id.scrollView).setVisibility(View.GONE);
                findViewById(R.id.no_purchased_tariff).setVisibility(View.VISIBLE);
                FrameLayout no_card = findViewById(R.id.no_purchased_tariff);

                ((ImageView)no_card.findViewById(R.id.img)).setVisibility(View.VISIBLE);
                ((ImageView)no_card.findViewById(R.id.img)).setImageDrawable(getDrawable(R.drawable.no_ticket));

                ((FrameLayout)no_card.findViewById(R.id.loadingDots)).setVisibility(View.GONE);
                ((TextView)no_card.findViewById(R.id.title)).setText(getString(R.string.no_purchased_tariff_title));
                ((TextView)no_card.findViewById(R.id.info)).setText(getString(R.string.no_purchased_tariff_info));
                ((Button)no_card.findViewById(R.id.button_action)).setVisibility(View.VISIBLE);
                ((Button)no_card.findViewById(R.id.button_action)).setText(getString(R.string.buy_tariff));
                ((Button)no_card.findViewById(R.id.button_action)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(HistoriqueActivity.this, MainActivity.class);
                            // The extra is passed to MainActivity under the key "itemId" with the
                            // value 1.
                            intent.putExtra("itemId", 1);
                            startActivity(intent);
                        } catch (Exception e) {
                            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failure partway through leaves any views already added in place.
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    void asyncGeneratePurchase(final PurchasedTariff purchasedTariff){
        try{
            new AsyncTask<Void, Void, String>(){

                @Override
                protected void onPreExecute() {
                    try {
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        // Uses the activity's shared service instance. The tariff's service id, id
                        // and transaction number identify the purchase.
                        return hmpServiceManagement.generateProofOfPurchase(Const.serviceID, purchasedTariff.serviceid, purchasedTariff.id, purchasedTariff.transactionNumber);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    try {
                        super.onPostExecute(s);
                        progressBar.setVisibility(View.GONE);
                        // A null result from a failed request shows nothing more; the progress bar
                        // has already been hidden.
                        if (s == null) return;
                        UIUtils.showPdfContentByUri(HistoriqueActivity.this, s);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            }.execute();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // The title and up arrow are set here rather than in onCreate, because the action bar
            // only exists once setSupportActionBar has run.
            getMenuInflater().inflate(R.menu.menu_history, menu);
            final ActionBar actionBar = getSupportActionBar();
            if(null != actionBar) {
                actionBar.setTitle(getResources().getString(R.string.puchasedHistory));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        // After an exception the menu is still reported as created.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // The toolbar's up arrow behaves exactly like the back button.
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
        try {
            super.onPause();
            // CustomAlert.dialog is static and shared, so it is dismissed and cleared on pause to
            // keep an alert from this screen from outliving it.
            if (CustomAlert.dialog != null && CustomAlert.dialog.isShowing()) {
                CustomAlert.dialog.dismiss();
            }
            CustomAlert.dialog = null;
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            // Repeats the NFC check from onCreate whenever the stopped activity comes back.
            Const.checkNFC(HistoriqueActivity.this);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    /**
     * One month section: the upper-case month label and its purchases in server order.
     */
    private class SortedElements{

        ArrayList<PurchasedTariff> purchasedTariffs;
        String dateMonth;

        public SortedElements(String dateMonth, ArrayList<PurchasedTariff> purchasedTariffs){
            this.dateMonth = dateMonth;
            this.purchasedTariffs = purchasedTariffs;
        }

        @Override
        public String toString() {
            // If building the text fails, the error is reported and an empty string is returned.
            try {
                return "SortedElements{" +
                        "purchasedTariffs=" + purchasedTariffs +
                        ", dateMonth='" + dateMonth + '\'' +
                        '}';
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
            return "";
        }
    }

}
