/*
 * Opens CouponDetailActivity with the first tariff returned for a coupon code and follows its
 * confirm button to the end. A free coupon skips payment: the confirm intent leads straight to
 * PostPaymentActivity, whose button returns to MainActivity. A paid coupon goes through the
 * payment methods list and the card web page, and the code must still reach the loading shown on
 * PostPaymentActivity.
 */
package eu.zensarel.ticketeasy.coupons;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.BuyingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.payment.OgoneView;
import eu.zensarel.ticketeasy.payment.PaymentMethodsActivity;
import eu.zensarel.ticketeasy.payment.PostPaymentActivity;
import standin.billing.PaymentPage;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailActivityTest {

    private static CouponDetailActivity detail(String code) {
        // coupon(code)[0] is the first tariff the coupon applies to; for PASSREDUC that is the
        // monthly pass, the first row of the coupon list.
        return launch(CouponDetailActivity.class, new Intent().putExtra("tariffWithDiscount", coupon(code)[0]).putExtra("couponCode", code));
    }

    @Test
    public void aFreeCouponShowsItsOfferAndLoadsTheTicketWithoutPayment() {
        nfc(true);
        installed();
        CouponDetailActivity screen = detail("BIENVENUE");
        assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) screen.findViewById(R.id.background).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.txt_description)).getCurrentTextColor());
        assertEquals("Bienvenue ! Votre premier voyage est offert.", text(screen, R.id.txt_description));
        assertEquals(R.drawable.coupon_default, shadowOf(((ImageView) screen.findViewById(R.id.img_logo)).getDrawable()).getCreatedFromResId());
        assertEquals("Ticket 1 voyage", text(screen, R.id.title));
        assertEquals("1.70 €", text(screen, R.id.old_price));
        assertEquals("Gratuit", text(screen, R.id.new_price));
        assertEquals("Confirmer et charger le titre", text(screen, R.id.confirm));
        // The later button returns home with itemId 1, the same value home(1) uses for the buy
        // tab.
        screen.findViewById(R.id.later).performClick();
        assertEquals(1, nextStarted().getIntExtra("itemId", 0));

        screen.findViewById(R.id.confirm).performClick();
        // The button is disabled as soon as it is tapped, checked before the next screen is read.
        assertFalse(screen.findViewById(R.id.confirm).isEnabled());
        Intent next = nextStarted();
        // A free coupon's intent carries "COUPON" as redirect_url, and it is launched as
        // PostPaymentActivity with no payment step.
        assertEquals("COUPON", next.getStringExtra("redirect_url"));
        PostPaymentActivity post = loaded(launch(PostPaymentActivity.class, next));
        assertEquals("Ticket 1 voyage", text(post, R.id.header_title));
        assertEquals("Gratuit", text(post, R.id.txt_prix));
        assertEquals("1.70 €", text(post, R.id.old_price));
        assertEquals("1", text(post, R.id.remainingTicketsBlue));
        post.findViewById(R.id.btn_go).performClick();
        assertStarted(MainActivity.class);
    }

    @Test
    public void theCouponCodeReachesTheLoadingAfterACardPayment() throws Exception {
        nfc(true);
        installed();
        CouponDetailActivity screen = detail("PASSREDUC");
        // The confirm label puts a space before the euro sign, while the action bar titles below
        // do not.
        assertEquals("Confirmer et payer 39.20 €", text(screen, R.id.confirm));
        screen.findViewById(R.id.confirm).performClick();
        PaymentMethodsActivity methods = follow(PaymentMethodsActivity.class);
        assertEquals("Pass mensuel à 39.20€", methods.getSupportActionBar().getTitle());
        tapRow((ListView) methods.findViewById(R.id.list_paymentMethod), R.id.text, "Carte bancaire");
        OgoneView page = follow(OgoneView.class);
        assertEquals("Paiement 39.20€", page.getSupportActionBar().getTitle());
        allOrdersPaid();
        // Submitting the loaded payment page in the web view leads on to PostPaymentActivity.
        navigate(page, PaymentPage.submit(loadedUrl(page)));

        PostPaymentActivity post = loaded(follow(PostPaymentActivity.class));
        // An empty error message means the loading succeeded after the payment.
        assertEquals("", text(post, R.id.error_message));
        assertEquals("39.20€", text(post, R.id.txt_prix));
        assertEquals("49.00 €", text(post, R.id.old_price));
        // The old price is struck through, checked by masking the strike-thru bit out of the paint
        // flags.
        assertTrue((((TextView) post.findViewById(R.id.old_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }
}
