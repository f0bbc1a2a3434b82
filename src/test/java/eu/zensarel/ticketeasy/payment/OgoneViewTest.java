/*
 * Checks the card payment page reached from the payment methods list for a one-trip ticket.
 * cardPage sets up the device and taps the card row to open OgoneView. Each test then sends the
 * page to a cancel or submit URL built by PaymentPage. Cancel closes the page. Submit hands the
 * returned URL to the post-payment screen. Here that screen reports an unpaid order and loads no
 * ticket.
 */
package eu.zensarel.ticketeasy.payment;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.BuyingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.types.Const;
import standin.billing.PaymentPage;

@RunWith(RobolectricTestRunner.class)
public class OgoneViewTest {

    /** The card page for a 1-trip ticket, opened from the payment methods. */
    private OgoneView cardPage() {
        // The device must be NFC-enabled and installed before the methods list is opened with
        // tariff 1001.
        nfc(true);
        installed();
        ListView list = launch(PaymentMethodsActivity.class, new Intent().putExtra("tariff", tariff("1001"))).findViewById(R.id.list_paymentMethod);
        tapRow(list, R.id.text, "Carte bancaire");
        return follow(OgoneView.class);
    }

    @Test
    public void loadsThePaymentPageAndItsCancelGoesBack() {
        OgoneView page = cardPage();
        assertEquals("https://paiement.ticketeasy.example/order/1", loadedUrl(page));
        assertEquals("Paiement 1.70€", page.getSupportActionBar().getTitle());

        // Going to the cancel URL closes the page. A submit sent afterwards to the closing page
        // must start no activity.
        navigate(page, PaymentPage.cancel(loadedUrl(page)));
        assertTrue(page.isFinishing());
        navigate(page, PaymentPage.submit(loadedUrl(page)));
        waitUntil(() -> true);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aCardPaymentIsAnsweredUnpaidAndLoadsNothing() {
        OgoneView page = cardPage();
        String back = PaymentPage.submit(loadedUrl(page));
        // The submit URL is passed on unchanged as redirect_url, in a new task that clears the old
        // one.
        navigate(page, back);
        Intent next = nextStarted();
        assertEquals(back, next.getStringExtra("redirect_url"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

        // The post-payment screen takes that URL and shows the error block, not the success one.
        PostPaymentActivity post = loaded(launch(PostPaymentActivity.class, next));
        assertEquals(View.VISIBLE, post.findViewById(R.id.incl_error).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.incl_success).getVisibility());
        assertEquals("Le paiement n'a pas abouti : aucun titre n'a été chargé.", text(post, R.id.error_message));
        // An unpaid order leaves the service's purchase history empty.
        assertEquals(0, new HMPServiceManagement(app()).getPurchaseHistory(Const.serviceID, Const.language).purchaseHistory.length);
        post.findViewById(R.id.btn_go).performClick();
        assertStarted(MainActivity.class);
    }
}
