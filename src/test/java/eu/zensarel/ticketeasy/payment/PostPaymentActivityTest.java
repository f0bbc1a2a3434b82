/*
 * Runs the purchase flow under Robolectric from tariff details through the payment page to
 * PostPaymentActivity, against the card and order state kept by HMPServiceManagement. The first
 * test checks the success panel's fields, the analytics log line, the animated image, the purchase
 * recorded in the history and the buttons that leave the screen. It then buys the same tariff
 * again and must land on the error page with the refusal text. The second test opens
 * PostPaymentActivity for a paid pass and views the PDF receipt through the FileProvider. The
 * history screen and the loaded-card screen must open the very same receipt URI.
 */
package eu.zensarel.ticketeasy.payment;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.BuyingTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.PurchasedTariff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.others.ErrorPageActivity;
import eu.zensarel.ticketeasy.others.HistoriqueActivity;
import eu.zensarel.ticketeasy.others.ListLoadedTariffActivity;
import eu.zensarel.ticketeasy.others.TariffInformationActivity;
import eu.zensarel.ticketeasy.others.TutoActivity;
import eu.zensarel.ticketeasy.types.Const;
import standin.billing.PaymentPage;

@RunWith(RobolectricTestRunner.class)
public class PostPaymentActivityTest {

    @Test
    public void aPaidOrderLoadsTheTicketAndRecordsThePurchase() throws Exception {
        nfc(true);
        installed();
        // one payment method: the tariff details skip the list
        TariffInformationActivity details = launch(TariffInformationActivity.class, new Intent().putExtra("tariff", tariff("1010")));
        details.findViewById(R.id.button).performClick();
        OgoneView page = follow(OgoneView.class);
        // The order must count as paid when the page is submitted, because HMPServiceManagement's
        // load refuses an unpaid order whose price is not zero.
        allOrdersPaid();
        navigate(page, PaymentPage.submit(loadedUrl(page)));

        PostPaymentActivity post = loaded(follow(PostPaymentActivity.class));
        assertEquals(View.VISIBLE, post.findViewById(R.id.incl_success).getVisibility());
        assertEquals("Carnet 10 voyages", text(post, R.id.header_title));
        assertEquals("14.50€", text(post, R.id.txt_prix));
        // Transaction numbers start at 100001, so the first load of the run gets that number.
        assertEquals("100001", text(post, R.id.txt_nbTransac));
        // A ticket book's remaining trips start at the tariff's number of tickets, ten here.
        assertEquals("10", text(post, R.id.remainingTicketsBlue));
        assertEquals("Tout public", text(post, R.id.txt_profile_type));
        assertEquals("Les voyages non utilisés ne sont pas remboursés.", text(post, R.id.txt_alerts));
        // The first FirebaseAnalytics log entry must be this purchase event, with the price and
        // tariff name.
        assertEquals("buy_tickets ticket_price=14.50€ ticket_name=Carnet 10 voyages", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        assertTrue(((ImageView) post.findViewById(R.id.imageView)).getDrawable() instanceof Animatable);
        // Reads the history directly from the service management class, so the check does not
        // depend on what the screen shows.
        PurchasedTariff[] history = new HMPServiceManagement(app()).getPurchaseHistory(Const.serviceID, Const.language).purchaseHistory;
        assertEquals(1, history.length);
        assertEquals(100001, history[0].transactionNumber);
        // The expected date is formatted from the recorded purchase date, so the test holds on any
        // day it runs.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(history[0].purchaseDate), text(post, R.id.txt_purchaseDate));
        post.findViewById(R.id.info).performClick();
        assertStarted(TutoActivity.class);
        post.findViewById(R.id.btn_go).performClick();
        // Leaving through the go button starts a fresh task and drops the payment screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, nextStarted().getFlags());

        // the card now holds these trips: buying them again is refused with the server's reason
        details.findViewById(R.id.button).performClick();
        // selectTariff refuses while the card still holds trips of this tariff, and the screen
        // shows that refusal on the error page with a retry action.
        Intent error = nextStarted();
        assertEquals(ErrorPageActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(Const.A_RETRY, error.getStringExtra("error_action"));
        // The text starts like the HELD message of HMPServiceManagement.
        assertTrue(error.getStringExtra("error_txt").startsWith("Vous avez encore ce titre"));
    }

    @Test
    public void theReceiptIsAPdfOpenedThroughTheFileProviderFromPaymentHistoryAndCard() throws Exception {
        nfc(true);
        installed();
        freshFileProvider();
        // Tariff 3001 is a pass, so the screen shows a subscription value instead of a trip
        // counter.
        PostPaymentActivity post = loaded(launch(PostPaymentActivity.class, paidCardReturn("3001")));
        assertEquals("Tout public", text(post, R.id.txt_subscription_value));
        // A pass contract is stored with zero remaining trips, and the trip counter is hidden for
        // it.
        assertEquals(View.GONE, post.findViewById(R.id.remainingTicketsBlueContainer).getVisibility());
        post.findViewById(R.id.recu).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Read permission is the only flag, so the viewer app can read the file but not write it.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
        // The path follows the PDF receipt writer in HMPServiceManagement: the receipts directory
        // and "recu-" plus the transaction number.
        assertEquals("content://eu.zensarel.ticketeasy.fileprovider/receipts/recu-100001.pdf", view.getDataString());
        String pdf = opened(view);
        // The receipt writer puts the version header first and the end-of-file marker last.
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.trim().endsWith("%%EOF"));
        // Each receipt line is a PDF string followed by the ' operator, which moves to the next
        // line and shows the text.
        assertTrue(pdf.contains("(Titre : Pass mensuel) '") && pdf.contains("(N° de transaction : 100001) '"));

        HistoriqueActivity history = launch(HistoriqueActivity.class, new Intent());
        ViewGroup months = history.findViewById(R.id.content_frame_purchasedHistory);
        // The history fills in later, so the test waits until the container holds two children
        // before tapping.
        waitUntil(() -> months.getChildCount() == 2);
        ((ViewGroup) months.getChildAt(1)).getChildAt(0).findViewById(R.id.recu).performClick();
        // The receipt from the history must be the same file URI as the one from the success
        // screen.
        assertEquals(view.getData(), nextStarted().getData());

        // Index 0 is the newest contract, since the loaded tariff list is sorted newest first.
        ListLoadedTariffActivity card = launch(ListLoadedTariffActivity.class, new Intent().putExtra("item_index", 0));
        // The proof-of-purchase button only appears once the card's contracts are loaded, so the
        // test waits for it.
        waitUntil(() -> card.findViewById(R.id.generateProofPurchase) != null);
        card.findViewById(R.id.generateProofPurchase).performClick();
        assertEquals(view.getData(), nextStarted().getData());
    }
}
