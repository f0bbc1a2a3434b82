/*
 * Drives the payment-method screen under Robolectric: launched with a tariff extra, it must title
 * itself with that tariff's name and price, list the methods, and start a different next screen
 * for each method. Card payment opens OgoneView on a payment page URL with no intent flags, while
 * the express method goes straight to PostPaymentActivity with "OK" as redirect and a cleared
 * task. When a discounted tariff and a coupon code come with the plain tariff, the discounted one
 * drives the title and the code is passed on. The last test shrinks the screen so the list must
 * scroll, then checks how a tapped row is disabled and enabled again.
 */
package eu.zensarel.ticketeasy.payment;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.BuyingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.zensarel.ticketeasy.R;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsActivityTest {

    /**
     * Launches the screen with only the plain tariff of that id, without the discount or coupon
     * extras the second test adds.
     */
    private PaymentMethodsActivity methods(String tariffId) {
        return launch(PaymentMethodsActivity.class, new Intent().putExtra("tariff", tariff(tariffId)));
    }

    @Test
    public void listsTheMethodsUnderTheTariffAndGoesOnByMethodId() {
        nfc(true);
        installed();
        PaymentMethodsActivity screen = methods("1001");
        ListView list = screen.findViewById(R.id.list_paymentMethod);
        assertEquals("Ticket 1 voyage à 1.70€", screen.getSupportActionBar().getTitle());
        assertEquals("Moyen de paiement", text(screen.findViewById(R.id.header_paymentmethod), R.id.header_title));
        // Tariff 1001 offers two methods, and both rows are tapped below.
        assertEquals(2, list.getChildCount());

        tapRow(list, R.id.text, "Carte bancaire");
        Intent card = nextStarted();
        assertEquals(OgoneView.class.getName(), card.getComponent().getClassName());
        // The redirect is the service's payment page followed by the order id; it ends in 1
        // because HMPServiceManagement numbers orders from 1 and this is the first order opened
        // here.
        assertEquals("https://paiement.ticketeasy.example/order/1", card.getStringExtra("redirect_url"));
        // Card payment adds no flags, so this list stays on the back stack behind the payment
        // page.
        assertEquals(0, card.getFlags());

        tapRow(list, R.id.text, "Paiement express");
        Intent express = nextStarted();
        assertEquals(PostPaymentActivity.class.getName(), express.getComponent().getClassName());
        // Express payment needs no payment page, so the redirect is just "OK" and the new screen
        // replaces the whole task.
        assertEquals("OK", express.getStringExtra("redirect_url"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, express.getFlags());
    }

    @Test
    public void withBothTariffsTheDiscountedOneIsSelected() {
        nfc(true);
        installed();
        // The discounted tariff is the first entry of coupon("PASSREDUC"), sent together with the
        // plain tariff and the code itself.
        PaymentMethodsActivity screen = launch(PaymentMethodsActivity.class, new Intent().putExtra("tariff", tariff("3001"))
                .putExtra("tariffWithDiscount", coupon("PASSREDUC")[0]).putExtra("couponCode", "PASSREDUC"));
        // The title shows the discounted price, not the price of the plain tariff 3001.
        assertEquals("Pass mensuel à 39.20€", screen.getSupportActionBar().getTitle());
        tapRow(screen.findViewById(R.id.list_paymentMethod), R.id.text, "Carte bancaire");
        Intent card = nextStarted();
        assertEquals(OgoneView.class.getName(), card.getComponent().getClassName());
        // The coupon code must travel with the card intent so the order can later be loaded with
        // that coupon.
        assertEquals("PASSREDUC", card.getStringExtra("couponCode"));
    }

    @Test
    public void aScrolledListLocksTheRowTapped() {
        nfc(true);
        installed();
        ListView tall = methods("1001").findViewById(R.id.list_paymentMethod);
        // a phone so small that the list shows half a row
        int spare = tall.getHeight() - tall.getChildAt(0).getHeight() / 2;
        // Qualifiers only affect activities launched afterwards, so the screen is launched a
        // second time below on the smaller display.
        RuntimeEnvironment.setQualifiers("h" + (app().getResources().getConfiguration().screenHeightDp - spare) + "dp");
        ListView list = methods("1001").findViewById(R.id.list_paymentMethod);
        list.setSelection(1);
        // The main looper must be idled so the selection is laid out before the first visible
        // position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getFirstVisiblePosition());

        // Child indices count visible rows, not adapter positions, so child 0 is now adapter row
        // 1, the express method.
        View row = list.getChildAt(0);
        assertEquals("Paiement express", text(row, R.id.text));
        row.performClick();
        // The row is disabled right after the click, so a second tap on it meets a disabled view.
        assertFalse(row.isEnabled());
        assertEquals("OK", nextStarted().getStringExtra("redirect_url"));
        // The row must become enabled again later, so the lock does not last.
        waitUntil(row::isEnabled);
    }
}
