/*
 * Checks the purchase history screen in two states. With no purchases it shows an empty card that
 * links to the buy tab. Once payments have been loaded through PostPaymentActivity, the purchases
 * are grouped under month headers. The edit of server.json moves one purchase back to March 2024,
 * so the list gets two month groups. The second test checks how a month header is styled.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.BuyingTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.payment.PostPaymentActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoriqueActivityTest {

    /**
     * Opens a new history screen and returns its month container once the purchases, which load
     * asynchronously, have added at least one child.
     */
    private static ViewGroup months() {
        ViewGroup months = launch(HistoriqueActivity.class, new Intent()).findViewById(R.id.content_frame_purchasedHistory);
        waitUntil(() -> months.getChildCount() > 0);
        return months;
    }

    @Test
    public void purchasesAreGroupedByMonthAndNoneOffersTheBuyTab() throws Exception {
        nfc(true);
        installed();
        HistoriqueActivity empty = launch(HistoriqueActivity.class, new Intent());
        View card = empty.findViewById(R.id.no_purchased_tariff);
        // The empty card is shown once loading has ended, so the test waits for it before checking
        // that the scroll view stays hidden.
        waitUntil(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.scrollView).getVisibility());
        assertEquals("Aucun achat", text(card, R.id.title));
        assertEquals("Vous n'avez encore acheté aucun titre.", text(card, R.id.info));
        assertEquals("Acheter un titre", text(card, R.id.button_action));
        card.findViewById(R.id.button_action).performClick();
        Intent buy = nextStarted();
        assertEquals(MainActivity.class.getName(), buy.getComponent().getClassName());
        // itemId 1 is the buy tab of MainActivity, the same tab the row helper in the tariff
        // information test opens with home(1).
        assertEquals(1, buy.getIntExtra("itemId", 0));

        loaded(launch(PostPaymentActivity.class, paidCardReturn("1001")));
        // GregorianCalendar months start at zero, so 2 is March; this sets 15 March 2024 at 10:00
        // on the first purchase in the server state.
        long march = new GregorianCalendar(2024, 2, 15, 10, 0).getTimeInMillis();
        edit("server.json", s -> s.getJSONArray("purchases").getJSONObject(0).put("date", march));
        loaded(launch(PostPaymentActivity.class, paidCardReturn("3008")));
        ViewGroup months = months();
        // Children alternate between a header and its purchases, newest first: 0 is the current
        // month header, 1 the "Pass 1 jour" purchase, 2 the "MARS 2024" header, 3 the "Ticket 1
        // voyage" purchase moved back to March.
        assertEquals(4, months.getChildCount());
        assertEquals("MARS 2024", ((TextView) months.getChildAt(2)).getText().toString());
        ViewGroup old = (ViewGroup) months.getChildAt(3), recent = (ViewGroup) months.getChildAt(1);
        assertEquals("Ticket 1 voyage", text(old, R.id.txt_titre));
        assertEquals("Acheté le 15 mars 2024 à 10:00", text(old, R.id.txt_info));
        assertEquals("Pass 1 jour", text(recent, R.id.txt_titre));
        assertEquals(View.VISIBLE, recent.findViewById(R.id.recu).getVisibility());
    }

    @Test
    public void monthHeadersTakeTheirStyle() throws Exception {
        nfc(true);
        installed();
        loaded(launch(PostPaymentActivity.class, paidCardReturn("1001")));
        TextView header = (TextView) months().getChildAt(0);
        // The header size is 16sp. getTextSize returns pixels, so the expected value is 16 times
        // the scaled density, compared within 0.01.
        assertEquals(16 * app().getResources().getDisplayMetrics().scaledDensity, header.getTextSize(), 0.01);
        assertTrue(header.isAllCaps());
        assertEquals(Typeface.BOLD, header.getTypeface().getStyle());
        assertEquals(app().getColor(R.color.colorPrimary), header.getCurrentTextColor());
    }
}
