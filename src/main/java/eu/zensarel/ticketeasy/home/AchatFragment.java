/*
 * Buy tab that lists the tariffs currently available for purchase and starts the purchase flow for
 * the one tapped. Loading is a chain of two AsyncTasks. ayncLoadTariffs hides the list, shows the
 * refresh spinner and runs PrepareApplicationFrag. Its callback onPostPrepareApplication then
 * starts GetAvailableTariffList, and that task's callback onPostAvailableList shows an error card,
 * opens the migration screen, or fills arrayListTariff and sets a fresh TariffListAdapter. A load
 * starts when the view is created, on resume while the tab is visible, and on swipe refresh;
 * onPause cancels both tasks.
 */
package eu.zensarel.ticketeasy.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.ReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.Tariff;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffListReturnedData;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.AsyncTaskManager;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.migration.MigrationActivity;
import eu.zensarel.ticketeasy.others.MyAccountActivity;
import eu.zensarel.ticketeasy.others.TariffInformationActivity;
import eu.zensarel.ticketeasy.payment.PaymentMethodsActivity;
import eu.zensarel.ticketeasy.types.XML.XMLParser;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implements both task callbacks, so each task is given this fragment as its listener.
 */
public class AchatFragment extends Fragment implements AsyncTaskManager.GetAvailableTariffList.OnReceiveAvailableList, AsyncTaskManager.PrepareApplicationFrag.OnReceivePrepareApplication {


    //region attribute

    private View root;
    private ListView listView;
    HMPServiceManagement hmpServiceManagement;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds only the tariffs flagged available. The adapter reads it directly, and each successful
     * load clears and refills it.
     */
    private ArrayList<Tariff> arrayListTariff = new ArrayList<>();
    LinearLayout item_subscriptions;
    /**
     * Swipe refresh starts a load only while this is true. onPostAvailableList sets it back to
     * true when a load ends.
     */
    boolean finishExecute = true;

    /**
     * Both task handles are kept so that cancelAllTasks can stop them.
     */
    AsyncTask<Void, Void, ReturnedData> asyncTaskPrepareApp;
    AsyncTask<Void, Void, TariffListReturnedData> asyncTaskTariffs;
    //endregion


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // root is the inflated layout, so every root.findViewById below searches this tab alone.
            root = inflater.inflate(R.layout.fragment_achat, container, false);
            return root;
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);

            // After a failed inflate an empty layout is returned and root stays null. initValues
            // then throws, and its own catch handles that.
            return new LinearLayout(getContext());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // Must run before the first load, because the load uses listView, swipeRefreshLayout
            // and hmpServiceManagement, which are assigned here.
            initValues();
            ayncLoadTariffs();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);

        }
    }

    void initValues() {
        try {
            ((TextView) root.findViewById(R.id.topTitleText)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd));
            ((TextView) root.findViewById(R.id.topTitleText)).setText(getText(R.string.buy_tariff));

            //region SwipeRefreshLayout
            swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout .setOnRefreshListener(() -> {
                // The list is hidden as soon as the user pulls, even when no new load is started.
                listView.setVisibility(View.GONE);
                if (finishExecute)
                    ayncLoadTariffs();
            });
            //endregion

            //region listview
            listView = root.findViewById(R.id.list_tariff);
            item_subscriptions = root.findViewById(R.id.item_subscriptions);
            ((TextView) root.findViewById(R.id.txt_subscription)).setTypeface(ResourcesCompat.getFont(root.getContext(), R.font.universltstd));
            // Shared by both tasks and by the online check in onPostAvailableList.
            hmpServiceManagement = new HMPServiceManagement(getContext());
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView lw, final int firstVisibleItem,
                                     final int visibleItemCount, final int totalItemCount) {
                    try {
                        // Swipe-to-refresh is enabled only while the first item is shown with its
                        // top at or below the list top, that is, scrolled fully up. Otherwise a
                        // downward drag would refresh instead of scrolling. An empty list counts
                        // as scrolled to the top.
                        int topRowVerticalPosition =
                                (lw == null || lw.getChildCount() == 0) ?
                                        0 : lw.getChildAt(0).getTop();
                        swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }

                }
            });
            //endregion
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);

        }
    }


   /**
    * First step of the load chain. The spinner set here is turned off only in onPostAvailableList,
    * so it keeps spinning if the chain stops early.
    */
   public void ayncLoadTariffs(){
       try {
           listView.setVisibility(View.GONE);
           swipeRefreshLayout.setRefreshing(true);
           // Passing this makes onPostPrepareApplication the next step.
           asyncTaskPrepareApp = new AsyncTaskManager.PrepareApplicationFrag(this, hmpServiceManagement).execute();
       }
       catch (Exception e)
       {
           ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
       }
   }

    /**
     * cancel(true) also asks the platform to interrupt a task that is already running. A handle
     * that is null because no load has started yet is skipped.
     */
    public void cancelAllTasks()
    {
        try {
            if (asyncTaskPrepareApp != null)
                asyncTaskPrepareApp.cancel(true);
            if (asyncTaskTariffs != null)
                asyncTaskTariffs.cancel(true);

        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }
    }

    @Override
    public void onPause() {
        try {
            // Stops both loads before the fragment pauses, so their work is not kept running for a
            // screen the user has left.
            cancelAllTasks();
            super.onPause();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }

    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // getUserVisibleHint is true by default, so outside a pager every resume reloads.
            // Inside a pager, only the visible tab reloads.
            if (this.getUserVisibleHint()) {
                ayncLoadTariffs();
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }


    @Override
    public void onPostPrepareApplication(ReturnedData data) {
        try {
            // The prepare step's result is not inspected; the tariff list is requested whatever it
            // returned.
            asyncTaskTariffs = new AsyncTaskManager.GetAvailableTariffList(this, hmpServiceManagement).execute();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ASYNCTASK);
        }
    }

    @Override
    public void onPostAvailableList(TariffListReturnedData data) {
        try {
            finishExecute = true;
            swipeRefreshLayout.setRefreshing(false);
            // Code -47 shows the error card with the title string and the message sent back. The
            // list stays hidden from the start of the load.
            if (data.executionData.executionCode == -47) {
                root.findViewById(R.id.achat).findViewById(R.id.item_error).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.achat).findViewById(R.id.item_error).findViewById(R.id.txt_title)).setText(R.string.ko_invalidate_title);
                ((TextView) root.findViewById(R.id.achat).findViewById(R.id.item_error).findViewById(R.id.txt_body)).setText(data.executionData.message);
            } else if (data.executionData.executionCode != 0) {
                // Any other nonzero code opens MigrationActivity in FEATURE_DISABLED mode and
                // closes the host activity.
                listView.setVisibility(View.GONE);
                Intent intent = new Intent(getContext(), MigrationActivity.class);
                intent.putExtra(MigrationActivity.MIGRATION_EXTRA_TYPE_KEY, MigrationActivity.FEATURE_DISABLED);
                startActivity(intent);
                if (getActivity() != null)
                    getActivity().finish();
            } else {
                // Code 0 means success; the error card is hidden and the list rebuilt.
                listView.setVisibility(View.VISIBLE);
                root.findViewById(R.id.achat).findViewById(R.id.item_error).setVisibility(View.GONE);
                arrayListTariff.clear();
                // Keeps only available tariffs; for example, three returned tariffs with one
                // unavailable give two rows.
                for (Tariff tariff : data.tariffList) {
                    if (tariff.available)
                        arrayListTariff.add(tariff);
                }
                // With nothing available to buy, the list is replaced by the card asking the user
                // to use their tickets first.
                if (arrayListTariff.size() == 0) {
                    listView.setVisibility(View.GONE);
                    root.findViewById(R.id.item_use_tickets_before_buy_another).setVisibility(View.VISIBLE);

                } else {

                    // When getIsOnline returns false, an extra entry linking to the account screen
                    // is shown above the list.
                    if (!hmpServiceManagement.getIsOnline()) {
                        item_subscriptions.setVisibility(View.VISIBLE);
                        item_subscriptions.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getContext(), MyAccountActivity.class));
                            }
                        });

                    }
                    root.findViewById(R.id.item_error).setVisibility(View.GONE);
                    root.findViewById(R.id.item_use_tickets_before_buy_another).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // A new adapter is set on every successful load, so the list always reflects
                    // the refilled arrayListTariff.
                    listView.setAdapter(new TariffListAdapter());

                }
            }

        } catch (Exception e) {
            // Any failure while handling the result ends with the list hidden.
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
            try {
                listView.setVisibility(View.GONE);
            } catch (Exception ex) {
                ExceptionExtensionKt.toTreat(ex, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
            }

        }
    }


    /**
     * Serves rows straight from arrayListTariff; getItem is called again for each field instead of
     * being cached.
     */
    private class TariffListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            try {
                return arrayListTariff.size();
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
            return 0;
        }

        @Override
        public Tariff getItem(int position) {
            try {
                // An out-of-range position is reported and an empty Tariff is returned instead.
                return arrayListTariff.get(position);

            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
            return new Tariff();
        }

        @Override
        public long getItemId(int position) {

            try {
                // Uses the tariff id as the row id when it parses as an int: "12" gives 12, while
                // a non-numeric id falls back to the row position.
                return Integer.parseInt(arrayListTariff.get(position).tariffElement.id);
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);

            }
            return position;
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            try {
                ViewHolder holder;
                final LayoutInflater layoutInflater = getLayoutInflater();
                // A recycled view is reused only if it carries a ViewHolder tag; otherwise a new
                // row is inflated.
                if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {

                    convertView = layoutInflater.inflate(R.layout.item_tariff, null);
                    holder = new ViewHolder();

                    holder.title = convertView.findViewById(R.id.title);
                    holder.price = convertView.findViewById(R.id.price);
                    holder.rl_description = convertView.findViewById(R.id.rl_description);
                    holder.txt_description = convertView.findViewById(R.id.txt_description);
                    holder.info = convertView.findViewById(R.id.info_tariff);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.title.setTypeface(ResourcesCompat.getFont(holder.title.getContext(), R.font.universltstd));
                holder.title.setText(getItem(position).tariffElement.name);
                holder.title.setSelected(true);

                holder.price.setText(new DecimalFormat("0.00").format(getItem(position).price) + getItem(position).currency);
                // The row and the whole list are disabled at once so that a double tap cannot
                // start two purchases. Nothing in this class enables them again before the next
                // adapter is set.
                convertView.setOnClickListener(v -> {
                    try {
                        listView.setClickable(false);
                        listView.setEnabled(false);
                        listView.setFocusable(false);
                        v.setClickable(false);
                        v.setEnabled(false);
                        v.setFocusable(false);
                        // A tariff whose alerts define a purchase alert title first opens the
                        // information screen in alert-only mode. Only tariffs without one go
                        // directly to payment.
                        if (XMLParser.getXMLTariffAlerts(getItem(position).tariffElement.alerts).purchaseAlert.title != null) {
                            Intent intent = new Intent(root.getContext(), TariffInformationActivity.class);
                            intent.putExtra("tariff", getItem(position));
                            intent.putExtra("showAlertOnly", true);
                            startActivity(intent);
                        } else {
                            // Same rule as for coupons: exactly one payment method goes directly
                            // to it by id, and any other count opens the method list.
                            if (getItem(position).paymentMethodList.length == 1) {
                                PaymentMethodsActivity.redirectFirstPaymentMethod(getActivity(), getItem(position), getItem(position).paymentMethodList[0].id);
                            } else {
                                Intent intent = new Intent(root.getContext(), PaymentMethodsActivity.class);
                                intent.putExtra("tariff", getItem(position));
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);

                    }

                });

                // The row shows the short description parsed from the tariff's XML description.
                holder.txt_description.setText(XMLParser.getXMLTariffDescription(getItem(position).tariffElement.description).shortDesc.text);

                // The info icon opens the full information screen, without the alert-only flag.
                holder.info.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(root.getContext(), TariffInformationActivity.class);
                        intent.putExtra("tariff", getItem(position));
                        startActivity(intent);
                    }
                });

                return convertView;
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);

            }
            // Returned only after an exception, so that the list still gets a view for this
            // position.
            return new LinearLayout(getContext());
        }

        /**
         * Caches the row's child views in the row's tag, so each recycled row skips findViewById.
         */
        class ViewHolder {
            TextView title;
            TextView price;
            TextView txt_description;
            RelativeLayout rl_description;
            ImageView info;
        }
    }
}
