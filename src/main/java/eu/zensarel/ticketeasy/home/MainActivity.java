/*
 * Shows one of three fragments in a single content frame, chosen from a bottom navigation bar, and
 * keeps the current tab code in itemId (1 buy, 2 tickets, 4 more). onCreate stores a serial number
 * read for Const.serviceID in SplashActivity.calypso_number, then initValues wires the bar and
 * selects the tab named by the "itemId" intent extra. The bar sits in a static field so the static
 * handleAppBottomBar can switch tabs from outside; selecting a tab runs the listener, which does
 * the fragment replace. onRestart rebuilds the current tab's fragment, and back press returns to
 * tab 2 before it offers to quit. Each method passes its exceptions to toTreat instead of throwing
 * them.
 */
package eu.zensarel.ticketeasy.home;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.SplashActivity;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;

public class MainActivity extends BaseActivity {

    /**
     * Tab code 1, 2 or 4, matching the cases in handleAppBottomBar; it stays 0 until the listener
     * first runs, and onRestart's switch ignores 0.
     */
    private int itemId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main2);
            // This shares the try with initValues, so a failure here also leaves the bar unwired.
            SplashActivity.calypso_number = (new HMPServiceManagement(this)).getSerialNumber(Const.serviceID);
            initValues();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    /**
     * Static so handleAppBottomBar works without an instance; it holds the view of the
     * MainActivity that last ran initValues or onRestart.
     */
    private static BottomNavigationView bottomNavigationView;

    void initValues() {
        try {
            bottomNavigationView = findViewById(R.id.navigationView);
            // Must follow the assignment above, because removePaddingFromNavigationItem reads the
            // static field.
            removePaddingFromNavigationItem();
            // Each branch records the tab code before it replaces content_frame, since onRestart
            // and onBackPressed rely on itemId.
            bottomNavigationView.setOnNavigationItemSelectedListener((item) -> {
                try {
                    switch (item.getItemId()) {
                        case R.id.navigation_buy:
                            itemId = 1;
                            AchatFragment achatFragmentAfterReturn = new AchatFragment();
                            achatFragmentAfterReturn.cancelAllTasks();
                            // The tag lets onRestart find an existing buy fragment and skip
                            // rebuilding it.
                            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, achatFragmentAfterReturn, "ticketEasy.achatFragment").commit();
                            return true;
                        case R.id.navigation_tickets:
                            itemId = 2;
                            CarteFragment carteFragmentAfterReturn = new CarteFragment();
                            carteFragmentAfterReturn.cancelAllTasks();
                            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, carteFragmentAfterReturn).commit();
                            return true;
                        case R.id.navigation_more:
                            itemId = 4;
                            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new PlusFragment()).commit();
                            return true;
                    }
                    // Ids outside the three cases still return true, so the bar still marks them
                    // as selected.
                    return true;
                } catch (Exception e) {
                    ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    return true;
                }
            });
            // With no extra the tickets tab opens; for example an extra of 4 selects
            // navigation_more, whose branch sets itemId to 4 and shows PlusFragment. Any value
            // other than 1, 2 or 4 selects nothing.
            handleAppBottomBar(getIntent().getIntExtra("itemId", 2));
            // Reselecting the current tab does nothing
            bottomNavigationView.setOnNavigationItemReselectedListener((item) -> {
            });
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
        }

    }

    public void removePaddingFromNavigationItem() {
        try {
            // Expects the bar's first child to be the menu view, with one item view per entry; a
            // failed cast is caught below.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                // Only the large label is cleared of padding, and only when it is a TextView.
                final View labelView = ((BottomNavigationItemView) menuView.getChildAt(i)).findViewById(R.id.largeLabel);
                if (labelView instanceof TextView)
                    labelView.setPadding(0, 0, 0, 0);
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    public static void handleAppBottomBar(int itemId) {
        try {
            switch (itemId) {
                case 1:
                    bottomNavigationView.setSelectedItemId(R.id.navigation_buy);
                    break;
                case 2:
                    bottomNavigationView.setSelectedItemId(R.id.navigation_tickets);

                    break;
                case 4:
                    bottomNavigationView.setSelectedItemId(R.id.navigation_more);
                    break;
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, "handleAppBottomBar", ExceptionType.UNKNOWN);
        }
    }


    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            // The view is fetched again because another instance may have overwritten the static
            // field since onCreate.
            bottomNavigationView = findViewById(R.id.navigationView);
            removePaddingFromNavigationItem();
            try {
                switch (itemId) {
                    case 1:
                        itemId = 1;
                        // The buy fragment is rebuilt only when no fragment with its tag is
                        // present; the tickets and more tabs are always replaced.
                        if (null == getSupportFragmentManager().findFragmentByTag("ticketEasy.achatFragment")) {
                            AchatFragment achatFragmentAfterReturn = new AchatFragment();
                            achatFragmentAfterReturn.cancelAllTasks();
                            // commitAllowingStateLoss lets the commit go ahead even after the
                            // activity's state has been saved, instead of throwing.
                            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, achatFragmentAfterReturn, "ticketEasy.achatFragment").commitAllowingStateLoss();
                        }
                        break;
                    case 2:
                        itemId = 2;
                        CarteFragment carteFragmentAfterReturn = new CarteFragment();
                        carteFragmentAfterReturn.cancelAllTasks();
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, carteFragmentAfterReturn).commitAllowingStateLoss();
                        break;
                    case 4:
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new PlusFragment()).commitAllowingStateLoss();
                        break;
                }

            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
            // The inner try makes sure this still runs when rebuilding the fragment fails.
            Const.checkNFC(this);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // The static field lets go of this instance's view, unless another instance holds it.
            if (bottomNavigationView == findViewById(R.id.navigationView)) bottomNavigationView = null;
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // On any other tab, back switches to tickets through the listener, which sets itemId
            // to 2; for example, on tab 4 the first back shows tab 2 and the second opens the quit
            // dialog.
            if (itemId != 2) handleAppBottomBar(2);
            else if (CustomAlert.dialog == null || !CustomAlert.dialog.isShowing()) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.quit))
                        .setMessage(R.string.do_you_want_to_quit_app)
                        .setPositiveButton("OK", (dialog, which) -> {
                            dialog.cancel();
                            // OK finishes every activity in this task and removes the task from
                            // the recents list.
                            finishAffinity();
                            finishAndRemoveTask();
                        })
                        .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel())
                        .create().show();
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

}
