/*
 * Shows the tariffs loaded for the service as swipeable carousel pages, opening on the page index
 * passed in the launching intent. onCreate reads the extras, initValues binds the views and arrow
 * buttons, and asyncLoadTariffs fetches the list off the UI thread before handing it to
 * setLoadedListView. That method builds each page on demand from loadedTariffArrayList, which the
 * arrow logic and the action bar title also read, so they all assume the same list and positions.
 * A page-change listener keeps the arrows and title in step with the visible page. A page's button
 * generates a proof-of-purchase file in the background and opens it.
 */
package eu.zensarel.ticketeasy.others;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.InfoElement;
import com.android.digimobee.hcemobeepass.HMPTypes.LoadedTariff;
import com.android.digimobee.hcemobeepass.HMPTypes.PurchasedTariff;
import com.android.digimobee.hcemobeepass.HMPTypes.PurchasedTariffReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffDescriptionReturnedData;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.google.android.material.tabs.TabLayout;
import com.synnapps.carouselview.CarouselView;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;
import eu.zensarel.ticketeasy.types.UIUtils;
import eu.zensarel.ticketeasy.types.XML.XMLParser;
import eu.zensarel.ticketeasy.types.XML.XMLTariffDescription;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ListLoadedTariffActivity extends BaseActivity {
    CarouselView customCarouselView;
    /**
     * Page to show first, read from the intent extra "item_index" with 0 as the default; it also
     * picks the first action bar title.
     */
    int item_index;
    /**
     * Replaced as a whole when the fetch finishes; page positions index straight into it, so the
     * carousel page count must equal its size.
     */
    ArrayList<LoadedTariff> loadedTariffArrayList = new ArrayList<LoadedTariff>();
    HMPServiceManagement hmpServiceManagement;
    /**
     * Looked up inside the toolbar in onCreate and shared by both background tasks, which show it
     * while they run.
     */
    ProgressBar progressBar;
    Toolbar toolbar;
    LoadedTariff loadedTariff;
    ImageView left, right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each method in this class catches every Exception and passes it to toTreat with a
        // category, so a failure is reported without leaving the callback.
        try {
            super.onCreate(savedInstanceState);
            Const.checkNFC(this);
            setContentView(R.layout.activity_list_loaded_tariff);

            // This local shadows the toolbar field; initValues assigns the same view to the field.
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // A builder with nothing enabled produces an empty VM policy, so this replaces any VM
            // policy set earlier with one that detects and penalizes nothing.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // The "loadedTariff" extra is stored in the field, but the pages are built from the
            // freshly fetched list instead.
            if (getIntent() != null) {
                item_index = getIntent().getIntExtra("item_index", 0);
                loadedTariff = (LoadedTariff) getIntent().getSerializableExtra("loadedTariff");
            }
            // Must run before asyncLoadTariffs, because the task callbacks and setLoadedListView
            // use the service object, the carousel and the arrow views assigned there.
            initValues();

            // Assigned before the task starts because onPreExecute makes this bar visible.
            progressBar = toolbar.findViewById(R.id.progressBar);
            asyncLoadTariffs();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    void initValues() {
        try {
            // One instance serves the list fetch, the per-page purchase history lookups and proof
            // generation.
            hmpServiceManagement = new HMPServiceManagement(this);
            toolbar = findViewById(R.id.toolbar);
            left = findViewById(R.id.left);
            right = findViewById(R.id.right);
            customCarouselView = findViewById(R.id.carouselView);
            // Hidden at start because the carousel begins at the first page; manageArrowButtons
            // sets the real state once the list is loaded.
            left.setVisibility(View.GONE);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Moves back one page; the page-change listener added in setLoadedListView
                        // then refreshes the arrows and title.
                        customCarouselView.setCurrentItem(customCarouselView.getCurrentItem() - 1);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
                    }
                }
            });
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Moves forward one page; manageArrowButtons hides this arrow on the last
                        // page, so it is not offered past the end.
                        customCarouselView.setCurrentItem(customCarouselView.getCurrentItem() + 1);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Shows only the arrows that lead somewhere: with 3 tariffs, page 0 hides left and shows
     * right, page 1 shows both, page 2 shows left and hides right; with a single tariff both are
     * hidden.
     */
    void manageArrowButtons() {
        try {
            if (customCarouselView.getCurrentItem() == 0) {
                left.setVisibility(View.GONE);
                if (loadedTariffArrayList.size() == 1)
                    right.setVisibility(View.GONE);
                else
                    right.setVisibility(View.VISIBLE);
            } else {
                left.setVisibility(View.VISIBLE);
                if (customCarouselView.getCurrentItem() == loadedTariffArrayList.size() - 1)
                    right.setVisibility(View.GONE);
                else
                    right.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    void asyncLoadTariffs() {
        try {
            // doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on
            // the UI thread and may touch views.
            AsyncTask<Void, Void, TariffDescriptionReturnedData> asyncLoadTariff = new AsyncTask<Void, Void, TariffDescriptionReturnedData>() {

                @Override
                protected void onPreExecute() {
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        super.onPreExecute();
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                protected TariffDescriptionReturnedData doInBackground(Void... voids) {
                    try {
                        // Any exception yields null, which onPostExecute then receives.
                        return hmpServiceManagement.getLoadedTariffList(Const.serviceID, Const.language);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(TariffDescriptionReturnedData tariffDescriptionReturnedData) {
                    try {
                        // A fresh list is built so that running the fetch again replaces the pages
                        // instead of appending to them.
                        loadedTariffArrayList = new ArrayList<LoadedTariff>();
                        progressBar.setVisibility(View.GONE);
                        super.onPostExecute(tariffDescriptionReturnedData);
                        // A non-zero execution code leaves the list empty and the carousel
                        // unconfigured; the progress bar is already hidden by then. A null result
                        // throws on this read and goes to the catch below.
                        if (tariffDescriptionReturnedData.executionData.executionCode != 0) return;
                        // Null entries are skipped, so every page position maps to a real tariff.
                        for (LoadedTariff loadedTariff : tariffDescriptionReturnedData.tariffDescriptionList) {
                            if (loadedTariff != null)
                                loadedTariffArrayList.add(loadedTariff);
                        }
                        // Called only once the list is complete, because the page count is taken
                        // from its size.
                        setLoadedListView();
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            };
            asyncLoadTariff.execute();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }


    }

    void setLoadedListView() {
        try {
            // Sets the first arrow state and title for the requested index; after that,
            // onPageSelected keeps them current.
            manageArrowButtons();
            updateTitleActionBar(item_index);

            // The carousel calls this for each position it needs and shows the returned view;
            // tariff type 3 gets the subscription layout and every other type the regular one.
            customCarouselView.setViewListener(position -> {
                FrameLayout header_item;
                TextView header_title, txt_purchaseDate, txt_price, txt_description, txt_alert, txt_alert_title_validity, next_tariff
                        , txt_asPolicy;
                View view = null;
                try {
                    if (loadedTariffArrayList.get(position).tariff.type == 3) {
                        view = getLayoutInflater().inflate(R.layout.item_list_loaded_subscription_tariff, null);
                        header_item = view.findViewById(R.id.header_item);
                        final LoadedTariff currentLoadedTariff = loadedTariffArrayList.get(position);
                        header_title = header_item.findViewById(R.id.header_title);
                        txt_alert = view.findViewById(R.id.txt_alert);
                        txt_alert_title_validity = view.findViewById(R.id.txt_alert_title_validity);
                        txt_description = view.findViewById(R.id.txt_description);
                        txt_purchaseDate = view.findViewById(R.id.txt_purchaseDate);
                        txt_price = view.findViewById(R.id.txt_price);
                        txt_asPolicy = view.findViewById(R.id.txt_asPolicy);

                        TextView typeTariff = view.findViewById(R.id.type_tariff);
                        TextView btnTicket = view.findViewById(R.id.generateProofPurchase);
                        // The purchase history is fetched synchronously, on the thread building
                        // the page, each time a page view is created.
                        final PurchasedTariffReturnedData purchasedTariffReturnedData = hmpServiceManagement.getPurchaseHistoryByTariffID(Const.serviceID, currentLoadedTariff.tariff.id, Const.language);
                        // The type label is the profilLabelTitle of the purchase alert parsed from
                        // the tariff's alerts XML.
                        typeTariff.setText(XMLParser.getXMLTariffAlerts(loadedTariffArrayList.get(position).tariff.alerts).purchaseAlert.profilLabelTitle);
                        // Only a successful lookup wires the proof button and shows the purchase
                        // date, which is formatted with the pattern from resources in the French
                        // locale.
                        if (purchasedTariffReturnedData.executionData.executionCode == 0) {
                            btnTicket.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    asyncGeneratePurchase(purchasedTariffReturnedData.purchasedTariff);
                                }
                            });
                            txt_purchaseDate.setText(getResources().getString(R.string.buy_at, new SimpleDateFormat(getString(R.string.patternDateFormat), Locale.FRANCE).format(purchasedTariffReturnedData.purchasedTariff.purchaseDate)));
                        } else {
                            // Without purchase data the button is both disabled and made
                            // non-clickable, so taps do nothing.
                            btnTicket.setEnabled(false);
                            btnTicket.setClickable(false);
                        }
                        header_title.setText(currentLoadedTariff.name);
                        if (currentLoadedTariff.description != null)
                            txt_description.setText(XMLParser.getXMLTariffDescription(currentLoadedTariff.description).longDesc.text);

                        if (currentLoadedTariff.tariff.description != null)
                            txt_asPolicy.setText(XMLParser.getXMLTariffDescription(currentLoadedTariff.tariff.description).asPolicy.text);

                        // Price 0 shows the free-coupon text; otherwise the number gets exactly
                        // two decimals followed by the currency with no space, so 3 becomes "3.00"
                        // plus the currency.
                        if (purchasedTariffReturnedData.purchasedTariff != null) {
                            if (purchasedTariffReturnedData.purchasedTariff.price == 0)
                                txt_price.setText(getString(R.string.free_coupon));
                            else
                                txt_price.setText(new DecimalFormat("0.00").format(purchasedTariffReturnedData.purchasedTariff.price) + purchasedTariffReturnedData.purchasedTariff.currency);
                        }

                        // Only the "contractValidityEndDate" entry is used: it is parsed as
                        // dd/MM/yy and shown as dd/MM/yyyy, so a two-digit year is widened to four
                        // digits on screen.
                        for (InfoElement currentInfoElement : currentLoadedTariff.tariffInformationList) {
                            switch (currentInfoElement.label) {
                                case "contractValidityEndDate":
                                    try {
                                        Date date = new SimpleDateFormat("dd/MM/yy", Locale.FRANCE).parse(currentInfoElement.value);
                                        // if equals, means validity is not limited
                                        if (date.equals(new SimpleDateFormat("dd/MM/yy", Locale.FRANCE).parse("01/01/1997"))) {
                                            txt_alert_title_validity.setVisibility(View.GONE);
                                            txt_alert.setVisibility(View.GONE);
                                        } else {
                                            txt_alert.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(date));
                                            txt_alert.setVisibility(View.VISIBLE);
                                            txt_alert_title_validity.setVisibility(View.VISIBLE);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    } else {
                        // Non-subscription tariffs use the regular layout, which also has the
                        // remaining-tickets and next-tariff fields.
                        view = getLayoutInflater().inflate(R.layout.item_list_loaded_tariff, null);
                        header_item = view.findViewById(R.id.header_item);
                        final LoadedTariff currentLoadedTariff = loadedTariffArrayList.get(position);
                        header_title = header_item.findViewById(R.id.header_title);
                        next_tariff = view.findViewById(R.id.next_tariff);
                        txt_alert = view.findViewById(R.id.txt_alert);
                        txt_description = view.findViewById(R.id.txt_description);
                        txt_purchaseDate = view.findViewById(R.id.txt_purchaseDate);
                        txt_price = view.findViewById(R.id.txt_price);
                        txt_asPolicy = view.findViewById(R.id.txt_asPolicy);
                        TextView txt_remainingTickets = view.findViewById(R.id.txt_remainingTickets);
                        View btnTicket = view.findViewById(R.id.generateProofPurchase);
                        if (currentLoadedTariff.tariff.type == 3) {
                            txt_remainingTickets.setVisibility(View.GONE);
                        }
                        // The next-tariff view is always hidden on this page type.
                        next_tariff.setVisibility(View.GONE);
                        // The same synchronous purchase-history lookup as the subscription branch,
                        // done on every build of this page.
                        final PurchasedTariffReturnedData purchasedTariffReturnedData = hmpServiceManagement.getPurchaseHistoryByTariffID(Const.serviceID, currentLoadedTariff.tariff.id, Const.language);
                        if (purchasedTariffReturnedData.executionData.executionCode == 0) {
                            btnTicket.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        asyncGeneratePurchase(purchasedTariffReturnedData.purchasedTariff);
                                    } catch (Exception e) {
                                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                                    }
                                }
                            });
                            // Here date and price are both filled only on a successful lookup, and
                            // the price is read from the returned purchasedTariff.
                            txt_purchaseDate.setText(getResources().getString(R.string.buy_at, new SimpleDateFormat(getString(R.string.patternDateFormat), Locale.FRANCE).format(purchasedTariffReturnedData.purchasedTariff.purchaseDate)));
                            if (purchasedTariffReturnedData.purchasedTariff.price == 0)
                                txt_price.setText(getString(R.string.free_coupon));
                            else
                                txt_price.setText(new DecimalFormat("0.00").format(purchasedTariffReturnedData.purchasedTariff.price) + purchasedTariffReturnedData.purchasedTariff.currency);
                        }
                        header_title.setText(currentLoadedTariff.name);

                        // Selection state is what lets a marquee-ellipsized TextView scroll;
                        // whether it scrolls depends on the layout's ellipsize setting.
                        header_title.setSelected(true);

                        if (currentLoadedTariff.description != null)
                            txt_description.setText(XMLParser.getXMLTariffDescription(currentLoadedTariff.description).longDesc.text);

                        if (currentLoadedTariff.tariff.description != null)
                            txt_asPolicy.setText(XMLParser.getXMLTariffDescription(currentLoadedTariff.tariff.description).asPolicy.text);

                        // With alerts present, the alert text, its separator and its title are
                        // shown, all taken from the purchase alert in the alerts XML.
                        if (currentLoadedTariff.tariff.alerts != null) {
                            txt_alert.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.alert_separator).setVisibility(View.VISIBLE);
                            txt_alert.setText(XMLParser.getXMLTariffAlerts(currentLoadedTariff.tariff.alerts).purchaseAlert.text);
                            view.findViewById(R.id.txt_alert_title).setVisibility(View.VISIBLE);
                            ((TextView) view.findViewById(R.id.txt_alert_title)).setText(XMLParser.getXMLTariffAlerts(currentLoadedTariff.tariff.alerts).purchaseAlert.title);
                        } else
                            txt_alert.setVisibility(View.GONE);

                        // Copies the "remaining_tickets" value as-is into its field; other labels
                        // are ignored.
                        for (InfoElement info :
                                currentLoadedTariff.tariffInformationList) {

                            switch (info.label) {
                                case "remaining_tickets":
                                    txt_remainingTickets.setText(info.value);
                                    break;
                            }
                        }

                    }

                    // Show the profile label for every tariff type when one is described
                    XMLTariffDescription xmlTariffDescription = XMLParser.getXMLTariffDescription(loadedTariffArrayList.get(position).tariff.description);
                    // The profile block stays hidden unless the description (null for a tariff
                    // without one) has a profile label with a non-empty title.
                    if (xmlTariffDescription != null && xmlTariffDescription.profilLabel != null) {
                        String typeTariffDesc = xmlTariffDescription.profilLabel.title;
                        if (typeTariffDesc != null) {
                            if (!typeTariffDesc.isEmpty()) {
                                // Both layouts must contain profile_type and txt_profile_type,
                                // because this code runs after either branch.
                                view.findViewById(R.id.profile_type).setVisibility(View.VISIBLE);
                                TextView profile_type = view.findViewById(R.id.txt_profile_type);
                                profile_type.setText(typeTariffDesc);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Returning an empty layout still gives the carousel a view for this position
                    // instead of none.
                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    return new LinearLayout(getApplicationContext());
                }

                return view;
            });
            // Set after the view listener so the carousel already has a builder when it creates
            // the pages.
            customCarouselView.setPageCount(loadedTariffArrayList.size());

            TabLayout tabLayout = findViewById(R.id.tab_layout);
            // The tab layout follows the carousel's inner ViewPager and acts as the position
            // indicator, so the carousel's own indicator is hidden.
            tabLayout.setupWithViewPager(customCarouselView.getContainerViewPager(), true);
            customCarouselView.setIndicatorVisibility(LinearLayout.GONE);
            customCarouselView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // Runs after a swipe or an arrow tap, keeping the arrows and title in step
                        // with the new page.
                        manageArrowButtons();
                        updateTitleActionBar(position);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Jumps to the index from the intent once the pages and listener are in place.
            customCarouselView.setCurrentItem(item_index);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    void updateTitleActionBar(int position) {
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // A position past the end of the list leaves the previous title in place; the Up
                // arrow is enabled either way.
                if (loadedTariffArrayList.size() > position)
                    actionBar.setTitle(getResources().getString(R.string.details_bis, loadedTariffArrayList.get(position).name));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Generates the proof of purchase for one purchased tariff on a worker thread, then opens the
     * file at the returned path.
     */
    void asyncGeneratePurchase(final PurchasedTariff purchasedTariff) {
        try {
            AsyncTask<Void, Void, String> asyncGeneratePurchase = new AsyncTask<Void, Void, String>() {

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
                        // Passes the activity's service ID along with the purchase's own service
                        // ID, tariff ID and transaction number.
                        return hmpServiceManagement.generateProofOfPurchase(Const.serviceID, purchasedTariff.serviceid, purchasedTariff.id, purchasedTariff.transactionNumber);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String pdfFilePath) {
                    try {
                        super.onPostExecute(pdfFilePath);
                        progressBar.setVisibility(View.GONE);
                        // A null path, whether from an exception or from the service itself, just
                        // hides the progress bar and opens nothing.
                        if (pdfFilePath == null) return;
                        UIUtils.showPdfContentByUri(ListLoadedTariffActivity.this, pdfFilePath);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            };
            asyncGeneratePurchase.execute();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Each time the menu is created the title is reset to the generic details string,
            // until a page change sets the tariff name again.
            getMenuInflater().inflate(R.menu.menu_history, menu);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.details));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            // On failure the call still reports the menu as handled.
            return true;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // The Up arrow in the action bar behaves like the back button.
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            return true;
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // The dialog is a static shared across screens; it is dismissed if it is showing and
            // then cleared so it does not outlive this pause.
            if (CustomAlert.dialog != null && CustomAlert.dialog.isShowing())
                CustomAlert.dialog.dismiss();
            CustomAlert.dialog = null;
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            // The same NFC check as in onCreate is repeated when the activity comes back from
            // being stopped.
            Const.checkNFC(this);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

}
