/*
 * Shows the card tab: the ticket in use with a countdown ring, and the list of tariffs loaded on
 * the device. Setup registers for HMPSSEManagement broadcasts and starts two AsyncTaskManager
 * queries through HMPServiceManagement. Their callbacks, onPostGetLoadedTariffList and
 * onPostGetInUseTariff, rebuild the lower tariff list and the single card in the validation
 * container. The loaded list is shared state: it picks the no-validation text and, through
 * needToBeRenewable, whether the subscription renewal banner shows. Each method body catches
 * Exception and hands it to ExceptionExtensionKt.toTreat with a category, so exceptions do not
 * reach the caller.
 */
package eu.zensarel.ticketeasy.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import at.grabner.circleprogress.CircleProgressView;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPSSEManagement;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPAPI.INotify;
import com.android.digimobee.hcemobeepass.HMPTypes.InUseTariffInfoReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.InfoElement;
import com.android.digimobee.hcemobeepass.HMPTypes.LoadedTariff;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffDescriptionReturnedData;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.google.firebase.analytics.FirebaseAnalytics;

import eu.zensarel.ticketeasy.AsyncTaskManager;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.migration.MigrationHelper;
import eu.zensarel.ticketeasy.others.ControleActivity;
import eu.zensarel.ticketeasy.others.ListLoadedTariffActivity;
import eu.zensarel.ticketeasy.others.TutoActivity;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;
import eu.zensarel.ticketeasy.types.UIUtils;
import eu.zensarel.ticketeasy.types.XML.XMLParser;
import eu.zensarel.ticketeasy.types.XML.XMLTariffDescription;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * This fragment shows Information on starting validation time
 * and for how long a ticket is still valid
 */

public class CarteFragment extends Fragment implements INotify, AsyncTaskManager.GetInUseTariffInfo.OnReceiveGetInUseTariff, AsyncTaskManager.GetLoadedTariffList.OnReceiveGetLoadedTariffList {

    private View root;
    /**
     * Runs both tariff queries; the same instance is passed to every AsyncTaskManager task started
     * by asyncTasks.
     */
    private HMPServiceManagement hmpServiceManagement;
    /**
     * Delivers card update notifications to onFinishNotify. It is registered in initValues and
     * onResume, and unregistered in onPause and onDestroy.
     */
    private HMPSSEManagement hmpsseManagement;
    /**
     * The handles are kept so cancelAllTasks can cancel queries still in flight when the fragment
     * pauses.
     */
    private AsyncTask<Void, Void, InUseTariffInfoReturnedData> asyncTaskCheckValidation;
    private AsyncTask<Void, Void, TariffDescriptionReturnedData> asyncTaskLoadedTariffList;
    /**
     * One timer at a time: setLayoutValidation cancels the old one before starting another, and
     * cancelAllTasks stops it on pause.
     */
    private CountDownTimer countDownTimer;

    /**
     * Filled only by onPostGetLoadedTariffList, which clears it first, so it holds the latest
     * successful result or is empty after an error.
     */
    private ArrayList<LoadedTariff> tariffDescriptionArrayList = new ArrayList<LoadedTariff>();
    /**
     * stateValidated records whether a validation card is shown. cardUpdatedEvent is set by a card
     * notification and gates the analytics event. needToBeRenewable is set by the loaded list and
     * read when a subscription card is built.
     */
    private boolean stateValidated = false, cardUpdatedEvent = false, needToBeRenewable = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // root holds the inflated view, so all later findViewById calls search this tab alone.
            root = inflater.inflate(R.layout.fragment_carte, container, false);
            return root;
        } catch (Exception e) {

            // If inflation fails, an empty LinearLayout is returned so the fragment still has a
            // view; root then stays unset.
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
            return new LinearLayout(getContext());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // initValues must run first: asyncTasks passes hmpServiceManagement to both tasks, and
            // initValues is where it is created.
            initValues();
            asyncTasks();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    private void initValues() {
        try {

            ((TextView) root.findViewById(R.id.topTitleText)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd_light));
            ((TextView) root.findViewById(R.id.loaded_tariff_list_text)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd_light));


            // requireNonNull throws if the fragment is detached; the catch below logs it and skips
            // setup.
            hmpsseManagement = new HMPSSEManagement(Objects.requireNonNull(getActivity()));

            hmpServiceManagement = new HMPServiceManagement(Objects.requireNonNull(getContext()));

            // Registers this fragment as the INotify listener, using the service id and the French
            // language code.
            hmpsseManagement.registerBroadcast(this, Const.serviceID, Locale.FRANCE.getLanguage());
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Rebuilds the loaded tariff list from tariffDescriptionArrayList: one inflated row per
     * tariff. It also computes the latest end date among type 3 tariffs to decide whether renewal
     * should be offered.
     */
    private void setLayoutStoredTariff() {
        try {
            LinearLayout listLoadedTariff = root.findViewById(R.id.loaded_tariff_list);
            listLoadedTariff.setVisibility(View.VISIBLE);
            root.findViewById(R.id.loaded_tariff_list_text).setVisibility(View.VISIBLE);

            // Clears the old rows first, so repeated callbacks do not stack duplicate rows.
            listLoadedTariff.removeAllViews();

            // Keeps the latest contractValidityEndDate seen across type 3 tariffs other than id
            // "3008". It stays null when there are none.
            Date carnetValidityEndDate = null;
            for (int i = 0; i < tariffDescriptionArrayList.size(); i++) {
                final View itemView = getLayoutInflater().inflate(R.layout.item_loaded_tariff_2, null);

                // A tariffStatus of 1 swaps the card, header and ticket badge to grey drawables;
                // every other status keeps the layout defaults.
                if (tariffDescriptionArrayList.get(i).tariffStatus == 1) {
                    itemView.findViewById(R.id.item_loaded_tariff).setBackground(getResources().getDrawable(R.drawable.box_shadow_grey));
                    itemView.findViewById(R.id.headerView).setBackground(getResources().getDrawable(R.drawable.header_list_loaded_gray));
                    itemView.findViewById(R.id.headerView).findViewById(R.id.remainingTicketsView).setBackground(getResources().getDrawable(R.drawable.box_shadow_grey));
                }

                LinearLayout remainingTicketsveiw = itemView.findViewById(R.id.remainingTicketsView);
                TextView titleView = itemView.findViewById(R.id.header_title);
                TextView itemDescription = itemView.findViewById(R.id.txt_description);
                TextView nbreTicket = itemView.findViewById(R.id.remainingTickets);

                // Type 3 tariffs never show a remaining-ticket badge; this matches the
                // remaining_tickets case below, which skips them.
                if (tariffDescriptionArrayList.get(i).tariff.type == 3) {

                    remainingTicketsveiw.setVisibility(View.GONE);
                } else {
                    remainingTicketsveiw.setVisibility(View.VISIBLE);
                }

                itemView.findViewById(R.id.mainLinearLayout).setVisibility(View.VISIBLE);

                if (tariffDescriptionArrayList.get(i).description != null) {
                    itemDescription.setText(XMLParser.getXMLTariffDescription(tariffDescriptionArrayList.get(i).description).shortDesc.text);
                }

                titleView.setText(tariffDescriptionArrayList.get(i).name);

                // If several remaining_tickets elements are present, their values are appended one
                // after another into this string.
                String value = "";
                for (InfoElement element : tariffDescriptionArrayList.get(i).tariffInformationList) {
                    switch (element.label) {
                        case "remaining_tickets": {
                            if (tariffDescriptionArrayList.get(i).tariff.type != 3)
                                value += element.value;
                            break;
                        }
                        case "contractValidityEndDate": {
                            try {
                                // Parses dates such as "05/03/24" with a two-digit year. A
                                // malformed value is printed and skipped, so that tariff does not
                                // count toward carnetValidityEndDate.
                                Date endValidityDate = new Date(new SimpleDateFormat("dd/MM/yy", Locale.FRANCE).parse(element.value).getTime());
                                if (tariffDescriptionArrayList.get(i).tariff.type == 3 && !tariffDescriptionArrayList.get(i).tariff.id.equals("3008")) {
                                    // The first matching date seeds the maximum; later ones
                                    // replace it only when later. Example: 10/06/24 then 02/06/24
                                    // keeps 10/06/24.
                                    if (carnetValidityEndDate == null) {
                                        carnetValidityEndDate = endValidityDate;
                                    }
                                    if (endValidityDate.getTime() > carnetValidityEndDate.getTime()) {
                                        carnetValidityEndDate = endValidityDate;
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
                nbreTicket.setText(value);


                // The index is captured, but the click reads tariffDescriptionArrayList at click
                // time. If the list has been refilled since, the row opens whatever tariff now
                // sits at that index.
                final int positionItem = i;
                itemView.setOnClickListener(view -> {
                    if (tariffDescriptionArrayList.size() >= 1) {
                        Intent intent = new Intent(getContext(), ListLoadedTariffActivity.class);
                        intent.putExtra("loadedTariff", tariffDescriptionArrayList.get(positionItem));
                        intent.putExtra("item_index", positionItem);
                        startActivity(intent);
                    }
                });

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so these 25 px margins look different across screen
                // densities.
                layoutParams.setMargins(25, 0, 25, 25);

                itemView.setLayoutParams(layoutParams);

                itemView.findViewById(R.id.infos_more).setVisibility(View.VISIBLE);
                listLoadedTariff.addView(itemView);
            }

            // needToBeRenewable is set when UIUtils.getCountOfDays from now to the latest type 3
            // end date is 3 or less. It is read later by setLayoutValidation for subscription
            // cards.
            if (carnetValidityEndDate != null) {
                long days = UIUtils.getCountOfDays(new Date(), carnetValidityEndDate);
                if (days <= 3) {
                    needToBeRenewable = true;

                }
            }

        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Used when the query succeeds but returns no tariffs: it hides the list and its title instead
     * of leaving stale rows.
     */
    private void setLayoutNoStoredTariff() {
        try {
            root.findViewById(R.id.loaded_tariff_list_text).setVisibility(View.GONE);
            root.findViewById(R.id.loaded_tariff_list).setVisibility(View.GONE);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }
    }

    /**
     * Starts the loaded-list query before the in-use query. setLayoutValidation and
     * setLayoutNoValidation read state set by the list result, so the order matters. Called on
     * view creation, on resume, after a card notification and when the countdown ends.
     */
    private void asyncTasks() {
        try {
            asyncTaskLoadedTariffList = new AsyncTaskManager.GetLoadedTariffList(this, hmpServiceManagement).execute();
            asyncTaskCheckValidation = new AsyncTaskManager.GetInUseTariffInfo(this, hmpServiceManagement).execute();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }
    }

    /**
     * Returns the share of the validity window still left, from 0 to 100. Example: first
     * validation 10:00, end 11:00, now 10:15 gives 45 min × 100 / 60 min = 75. It returns 100
     * before the first validation, and 0 once the end is reached or when the window is empty or
     * reversed.
     */
    private int getPercentageLeft(Date firstValidationDate, Date endValidityDate) {
        int result;
        try {
            long dateTime = System.currentTimeMillis();
            long fVDT = firstValidationDate.getTime();
            long eVDT = endValidityDate.getTime();

            if (fVDT < eVDT && dateTime < eVDT) {
                if (dateTime <= fVDT) {
                    result = 100;
                } else {
                    // The 100L multiplier keeps the product in long arithmetic before dividing, so
                    // millisecond spans do not overflow int.
                    result = (int) ((eVDT - dateTime) * 100L / (eVDT - fVDT));
                }

            } else {
                result = 0;
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            result = 0;
        }
        return result;
    }

    /**
     * Shows the in-use card for a tariff that has not expired and starts the countdown that
     * refreshes its ring. Once the countdown ends, it switches back to the no-validation view and
     * queries again.
     */
    private void setLayoutValidation(final InUseTariffInfoReturnedData inUse) {
        try {
            stateValidated = true;
            ((TextView) root.findViewById(R.id.topTitleText)).setText(getText(R.string.info_current_trip));
            final LinearLayout validationLayout = root.findViewById(R.id.validation);

            // The validation container holds at most one card, either in-use or informational, so
            // removing child 0 clears it before the new one is added.
            if (validationLayout.getChildCount() > 0)
                validationLayout.removeViewAt(0);
            Date endValidityDate;
            if (inUse.tariff.type == 3) {
                /*
                  Subscription: stays valid one day and four hours past its validity end date
                  */
                endValidityDate = new Date(inUse.validityEndDate.getTime() + Const.END_SERVICE_DATEMILLIS);
                // An expired ticket falls through to the no-validation view; no card or timer is
                // created.
                if ((new Date()).after(endValidityDate)) {
                    setLayoutNoValidation();
                    return;
                }
            } else {
                endValidityDate = inUse.validityEndDate;
                if ((new Date()).after(endValidityDate)) {
                    setLayoutNoValidation();
                    return;
                }
            }
            // The card type and date wording depend on whether the tariff is type 3; see
            // getGoodTypeViewFromInUseTariff.
            final View viewAdded = getGoodTypeViewFromInUseTariff(inUse);
            ((TextView) viewAdded.findViewById(R.id.header_title)).setText(inUse.tariff.name);

            viewAdded.findViewById(R.id.go_cntrl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(getContext(), ControleActivity.class));
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });

            validationLayout.addView(viewAdded);


            final CircleProgressView donutProgress = validationLayout.findViewById(R.id.donut_progress);
            // Milliseconds left until the end date computed above; this becomes the countdown
            // length.
            long difference = endValidityDate.getTime() - (new Date()).getTime();


            // Subscriptions hide the ring. The renewal banner appears only if the loaded list
            // already set needToBeRenewable and MigrationHelper reports that step 0 is not in
            // progress; its button switches the bottom bar to tab 1.
            if (inUse.tariff.type == 3) {
                donutProgress.setVisibility(View.GONE);
                if (needToBeRenewable && !MigrationHelper.getInstance().isStep0InProgress()) {
                    root.findViewById(R.id.fl_rebuild).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.rebuild).setOnClickListener(view -> MainActivity.handleAppBottomBar(1));
                }
            }

            // stateValidated is always true at this point, so the validation event is logged
            // exactly when a card notification has arrived since the fragment was created.
            if (stateValidated && cardUpdatedEvent) {

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(root.getContext());
                Bundle bundle = new Bundle();
                bundle.putString("validation_ticket_name", inUse.tariff.name);
                mFirebaseAnalytics.logEvent("validation", bundle);
            }

            // Ticks every 30 s and fires once right away, so the label is set as soon as the view
            // is shown. The duration counts to the end date used above, which for subscriptions
            // includes the extra day and four hours. It replaces the previous display's timer.
            if (countDownTimer != null) countDownTimer.cancel();
            countDownTimer = new CountDownTimer(difference, 30000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // Converts to whole minutes, rounding down. The branches below then pick
                        // the unit: 1500 min (over 1440) shows "1 JRS", 300 min shows "5 H", 90
                        // min shows "90 MIN", 45 min shows "45 MIN", and under one minute shows "<
                        // 1 MIN".
                        long diffMinutes = TimeUnit.SECONDS.toMinutes(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));

                        if (diffMinutes > TimeUnit.HOURS.toMinutes(24)) {
                            long days = diffMinutes / 24 / 60;
                            donutProgress.setText(Long.toString(days));
                            donutProgress.setUnit("JRS");

                        } else if (diffMinutes > TimeUnit.HOURS.toMinutes(2)) {
                            long hours = diffMinutes / 60;
                            donutProgress.setText(Long.toString(hours));
                            donutProgress.setUnit("H");

                        } else if (diffMinutes <= TimeUnit.HOURS.toMinutes(2) && diffMinutes >= TimeUnit.HOURS.toMinutes(1)) {

                            donutProgress.setText(Long.toString(diffMinutes));
                            donutProgress.setUnit("MIN");

                        } else if (diffMinutes < 1) {

                            donutProgress.setText("< 1");
                            donutProgress.setUnit("MIN");
                        } else {
                            donutProgress.setText(Long.toString(diffMinutes));
                            donutProgress.setUnit("MIN");
                        }
                        // The ring uses the tariff's own validityEndDate, not the extended end
                        // date used for the countdown.
                        final long percentage = getPercentageLeft(inUse.firstValidationDate, inUse.validityEndDate);
                        donutProgress.setValue(percentage);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
                    }
                }

                public void onFinish() {
                    try {
                        // isAdded guards against a timer finishing after the fragment left its
                        // activity, when getText and starting tasks would fail.
                        if (isAdded()) {
                            validationLayout.removeView(viewAdded);
                            setLayoutNoValidation();
                            asyncTasks();
                        }
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
                    }
                }

            }.start();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }

    }

    /**
     * Fills the validation container with an informational card. With loaded tariffs, it says no
     * trip is in progress and links to TutoActivity. With no tariffs, it invites a purchase and
     * switches the bottom bar to tab 1.
     */
    private void setLayoutNoValidation() {
        try {
            final LinearLayout validation = root.findViewById(R.id.validation);

            stateValidated = false;

            // The null check covers layouts without a validation container; only the first child
            // is removed because the container holds at most one card.
            if (root.findViewById(R.id.validation) != null && ((LinearLayout) root.findViewById(R.id.validation)).getChildCount() > 0) {
                validation.removeViewAt(0);
            }

            LinearLayout viewItemInfoGlobal = (LinearLayout) LayoutInflater.from(root.getContext()).inflate(R.layout.item_global_info, null);

            ((TextView) viewItemInfoGlobal.findViewById(R.id.title_info)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd));

            // The choice rests on tariffDescriptionArrayList, so the text reflects the last list
            // result; after a list error the list is empty and the purchase variant is shown.
            if (tariffDescriptionArrayList.size() > 0) {
                ((TextView) root.findViewById(R.id.topTitleText)).setText(getText(R.string.info_no_current_trip));

                viewItemInfoGlobal.findViewById(R.id.text_info).setVisibility(View.GONE);
                ((ImageView) viewItemInfoGlobal.findViewById(R.id.img_info)).setImageDrawable(root.getResources().getDrawable(R.drawable.with_ticket));
                ((TextView) viewItemInfoGlobal.findViewById(R.id.title_info)).setText(getString(R.string.info_enjoy_your_trip));

                ((TextView) viewItemInfoGlobal.findViewById(R.id.btn_name_info)).setText(getString(R.string.info_see_how_validate));

                validation.addView(viewItemInfoGlobal);

                // The lookup searches the whole container, so it finds the button in the card just
                // added, which is the only child after the removal above.
                validation.findViewById(R.id.btn_name_info).setOnClickListener(view -> startActivity(new Intent(getContext(), TutoActivity.class)));

            } else {
                ((TextView) root.findViewById(R.id.topTitleText)).setText(getText(R.string.tariffs_subscriptions));
                ((TextView) viewItemInfoGlobal.findViewById(R.id.title_info)).setText(getString(R.string.all_your_tickets));
                ((TextView) viewItemInfoGlobal.findViewById(R.id.text_info)).setText(getString(R.string.message_info_buy_tickets));
                ((TextView) viewItemInfoGlobal.findViewById(R.id.btn_name_info)).setText(getString(R.string.buy_tariff));
                validation.addView(viewItemInfoGlobal);
                validation.findViewById(R.id.btn_name_info).setOnClickListener(view -> {
                    try {
                        MainActivity.handleAppBottomBar(1);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }

                });

            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }

    }

    /**
     * Builds the in-use card. Type 3 tariffs get the subscription layout with the end date as
     * dd/MM/yyyy; other types get the ticket layout with the end time, such as "14h05". Both show
     * the first validation date in the pattern from R.string.patternDateFormat.
     */
    private View getGoodTypeViewFromInUseTariff(InUseTariffInfoReturnedData inUse) {
        try {
            View view;
            if (inUse.tariff.type == 3) {
                view = getLayoutInflater().inflate(R.layout.item_checking_subscription_validation, null);

                SimpleDateFormat formatterDate = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                SimpleDateFormat formatterForValidationDate = new SimpleDateFormat(getString(R.string.patternDateFormat), Locale.FRANCE);
                String dateString = formatterDate.format(inUse.validityEndDate);
                ((TextView) view.findViewById(R.id.info_tariff)).setText(getString(R.string.include, dateString));
                ((TextView) view.findViewById(R.id.info_tariff_validate)).setText(formatterForValidationDate.format(inUse.firstValidationDate));

            } else {
                view = getLayoutInflater().inflate(R.layout.item_checking_validation, null);
                // The profile row starts hidden for tickets and is shown below only when the
                // tariff description has a non-empty profile title.
                view.findViewById(R.id.profile_type).setVisibility(View.GONE);
                SimpleDateFormat formatterHours = new SimpleDateFormat("HH'h'mm", Locale.FRANCE);
                SimpleDateFormat formatterForValidationDate = new SimpleDateFormat(getString(R.string.patternDateFormat), Locale.FRANCE);
                String hours = formatterHours.format(inUse.validityEndDate);

                ((TextView) view.findViewById(R.id.info_tariff)).setText(getString(R.string.corresp_until, hours));
                ((TextView) view.findViewById(R.id.info_tariff_validate)).setText(formatterForValidationDate.format(inUse.firstValidationDate));
            }
            ((TextView) view.findViewById(R.id.txt_profile_type)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd));
            ((TextView) view.findViewById(R.id.info_tariff)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd_light));
            ((TextView) view.findViewById(R.id.info_tariff_validate)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd_light));

            // The profile label comes from the tariff's XML description; a missing label or empty
            // title leaves the row as inflated, or hidden for tickets.
            XMLTariffDescription tariffDescription = XMLParser.getXMLTariffDescription(inUse.tariff.description);
            if (tariffDescription.profilLabel != null && tariffDescription.profilLabel.title != null && !tariffDescription.profilLabel.title.isEmpty()) {
                view.findViewById(R.id.profile_type).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txt_profile_type)).setText(tariffDescription.profilLabel.title);

            }

            return view;
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
            // A bare View is returned on failure. It has none of the card's ids, so the caller's
            // lookups on it fail inside the caller's own catch.
            return new View(getContext());
        }
    }

    /**
     * INotify callback for a card update. It flags the update for the analytics event, clears the
     * shown card, and queries both sources again.
     */
    @Override
    public void onFinishNotify() {
        try {
            cardUpdatedEvent = true;
            if (root.findViewById(R.id.validation) != null && ((LinearLayout) root.findViewById(R.id.validation)).getChildCount() > 0) {
                ((LinearLayout) root.findViewById(R.id.validation)).removeViewAt(0);
            }
            asyncTasks();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }

    }

    @Override
    public void onDestroy() {
        try {
            // Broadcast receivers are unregistered here as well as in onPause, so teardown does
            // not depend on onPause having succeeded.
            hmpsseManagement.unregisterBroadcastReceivers();
            super.onDestroy();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public void onPause() {
        try {
            // Unregisters and cancels work before super.onPause, so no callback or timer tick
            // updates the view while the fragment is paused.
            hmpsseManagement.unregisterBroadcastReceivers();
            cancelAllTasks();
            super.onPause();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    /* Cancel all running AsyncTasks */
    void cancelAllTasks() {
        try {
            if (asyncTaskCheckValidation != null) {
                // cancel(true) also interrupts the worker thread if the query is already running.
                asyncTaskCheckValidation.cancel(true);
            }

            if (asyncTaskLoadedTariffList != null) {
                asyncTaskLoadedTariffList.cancel(true);
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }
    }

    /**
     * Re-registers the listener and queries again, undoing onPause.
     */
    @Override
    public void onResume() {
        try {
            hmpsseManagement.registerBroadcast(this, Const.serviceID, Locale.FRANCE.getLanguage());
            asyncTasks();
            super.onResume();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public void onPostGetInUseTariff(InUseTariffInfoReturnedData inUseTariffInfoReturnedData) {
        try {
            // A -47 result shows the error banner and stops, leaving whatever card is already in
            // the validation container in place.
            if (inUseTariffInfoReturnedData.executionData.executionCode == -47) {
                /* Code -47: show the error banner with the returned message */
                root.findViewById(R.id.item_error).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.item_error).findViewById(R.id.txt_title)).setText(R.string.ko_invalidate_title);
                ((TextView) root.findViewById(R.id.item_error).findViewById(R.id.txt_body)).setText(inUseTariffInfoReturnedData.executionData.message);
                return;
            }

            // Code 0 with no tariff means nothing is in use; any other non-zero code opens
            // CustomAlert with the retry option.
            if (inUseTariffInfoReturnedData.executionData.executionCode == 0) {
                if (inUseTariffInfoReturnedData.tariff == null) {
                    setLayoutNoValidation();
                } else {
                    setLayoutValidation(inUseTariffInfoReturnedData);
                }
            } else {
                CustomAlert.showErrorMessage(getActivity(), inUseTariffInfoReturnedData.executionData, Const.A_RETRY);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }

    }

    @Override
    public void onPostGetLoadedTariffList(TariffDescriptionReturnedData tariffDescriptionReturnedData) {
        try {
            // Clearing before checking the result means an error leaves the list empty, which
            // setLayoutNoValidation then treats as owning no tariffs.
            tariffDescriptionArrayList.clear();
            if (tariffDescriptionReturnedData.executionData.executionCode == -47) {
                /* Code -47: show the error banner but don't show any tariffs */
                root.findViewById(R.id.item_error).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.item_error).findViewById(R.id.txt_title)).setText(R.string.ko_invalidate_title);
                ((TextView) root.findViewById(R.id.item_error).findViewById(R.id.txt_body)).setText(tariffDescriptionReturnedData.executionData.message);
                return;
            } else if (tariffDescriptionReturnedData.executionData.executionCode != 0) {
                CustomAlert.showErrorMessage(getActivity(), tariffDescriptionReturnedData.executionData, Const.A_RETRY);
                return;
            } else {
                // The error banner is hidden only on success, so a banner from an earlier -47
                // stays until a later query succeeds.
                root.findViewById(R.id.item_error).setVisibility(View.GONE);
            }

            // A null or empty array both lead to the empty layout; only a non-empty array rebuilds
            // the rows and may set needToBeRenewable.
            if (tariffDescriptionReturnedData.tariffDescriptionList != null && tariffDescriptionReturnedData.tariffDescriptionList.length > 0) {
                tariffDescriptionArrayList.addAll(Arrays.asList(tariffDescriptionReturnedData.tariffDescriptionList));
                setLayoutStoredTariff();
            } else {
                setLayoutNoStoredTariff();
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }
}
