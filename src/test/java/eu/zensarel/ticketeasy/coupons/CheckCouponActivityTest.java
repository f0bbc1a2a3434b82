/*
 * Drives the coupon entry screen under Robolectric: a code is typed, the action button is tapped,
 * and the test waits for the progress bar to go or for a screen to start. A code that matches one
 * tariff goes straight to CouponDetailActivity with the code and the tariff as extras. A code that
 * matches several fills a list, and tapping a row opens the detail. Each refused code leaves its
 * own error on the field and starts nothing.
 */
package eu.zensarel.ticketeasy.coupons;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.BuyingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffWithDiscount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.Const;

@RunWith(RobolectricTestRunner.class)
public class CheckCouponActivityTest {

    private static CheckCouponActivity typed(CheckCouponActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.editTextCoupon)).setText(code);
        screen.findViewById(R.id.button_action).performClick();
        // Either end is accepted because a single-tariff code starts the detail screen, so the
        // progress bar may never be hidden; peek leaves the started intent queued for nextStarted
        // to read.
        waitUntil(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE || shadowOf(app()).peekNextStartedActivity() != null);
        return screen;
    }

    private static CheckCouponActivity screen() {
        return launch(CheckCouponActivity.class, new Intent());
    }

    @Test
    public void oneTariffOpensItsDetailAndSeveralAreListed() {
        nfc(true);
        installed();
        typed(screen(), "BIENVENUE");
        Intent detail = nextStarted();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("BIENVENUE", detail.getStringExtra("couponCode"));
        assertEquals("Ticket 1 voyage", ((TariffWithDiscount) detail.getSerializableExtra("tariffWithDiscount")).tariff.tariffElement.name);

        CheckCouponActivity screen = typed(screen(), "PASSREDUC");
        // With several tariffs the entry view is hidden and the list is shown in its place.
        assertEquals(View.GONE, screen.findViewById(R.id.checkCouponView).getVisibility());
        ListView list = screen.findViewById(R.id.list_CouponView);
        assertEquals(2, list.getChildCount());
        assertEquals("Pass mensuel", text(list.getChildAt(0), R.id.title));
        assertEquals("49.00€", text(list.getChildAt(0), R.id.old_price));
        // PASSREDUC cuts 49.00€ by 20% to 39.20€, and the same 20% on the 5.50€ day pass gives the
        // 4.40 checked at the end.
        assertEquals("39.20€", text(list.getChildAt(0), R.id.new_price));
        tapRow(list, R.id.title, "Pass 1 jour");
        detail = nextStarted();
        assertEquals("PASSREDUC", detail.getStringExtra("couponCode"));
        assertEquals(4.40, ((TariffWithDiscount) detail.getSerializableExtra("tariffWithDiscount")).discount.discountedPrice, 0);
    }

    @Test
    public void eachRefusalShowsItsReasonOnTheField() {
        nfc(true);
        installed();
        HMPServiceManagement sdk = new HMPServiceManagement(app());
        // BIENVENUE is selected and loaded once through the SDK before the screen opens, so typing
        // it again is expected to be refused with ko_checkCoupon_4.
        sdk.selectTariffWithCoupon(Const.serviceID, Const.language, coupon("BIENVENUE")[0], "6", "BIENVENUE");
        sdk.loadTariffWithCoupon(Const.serviceID, Const.language, "6", "COUPON", "BIENVENUE", null);
        CheckCouponActivity screen = screen();
        EditText field = screen.findViewById(R.id.editTextCoupon);
        // codes and reasons are parallel arrays; the one-letter code and the hyphenated one share
        // reason 3.
        String[] codes = {"A", "NOPE2024", "OLDCOUPON", "A-B", "BIENVENUE", "FUTUR2099"};
        int[] reasons = {R.string.ko_checkCoupon_3, R.string.ko_checkCoupon_1, R.string.ko_checkCoupon_2,
                R.string.ko_checkCoupon_3, R.string.ko_checkCoupon_4, R.string.ko_checkCoupon_5};
        for (int i = 0; i < codes.length; i++) {
            // Clearing the error first stops a message left by the previous code from passing this
            // check.
            field.setError(null);
            typed(screen, codes[i]);
            assertEquals(codes[i], app().getString(reasons[i]), String.valueOf(field.getError()));
        }
        // None of the refused codes may have started a screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
