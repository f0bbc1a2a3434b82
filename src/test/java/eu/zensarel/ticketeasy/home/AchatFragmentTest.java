/*
 * Tests the buy tab of MainActivity: the tariffs on sale are read from its list, and a simulated
 * pull gesture refreshes them. In special cases the list gives way to banners or messages. Card
 * states come from HomeFixtures: purchases change what is on sale, edits to server.json and
 * device.json produce a refusal or a migration, and signing in hides the subscriptions banner.
 */
package eu.zensarel.ticketeasy.home;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.home.HomeFixtures.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.migration.MigrationActivity;
import eu.zensarel.ticketeasy.others.MyAccountActivity;

@RunWith(RobolectricTestRunner.class)
public class AchatFragmentTest {

    @Before
    public void card() {
        nfc(true);
        installed();
    }

    /** The buy tab once its list came back: the rows' texts. */
    static String rows(MainActivity main) {
        ListView list = main.findViewById(R.id.list_tariff);
        waitUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        StringBuilder s = new StringBuilder();
        // Rows are built from the adapter with getView and no recycled view, so every position is
        // read, including those the ListView has not laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(texts(list.getAdapter().getView(i, null, list)));
        return s.toString();
    }

    /** A finger pulling the list down, then the frame that ends the spinner's animation (Robolectric draws none). */
    static void pull(ViewGroup v) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Thirty moves in 20-pixel steps carry the finger from y 20 to 600 over 600 ms; the up
        // event follows 100 ms after the last move.
        for (int y = 20; y <= 600; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // onAnimationEnd is not public on View, hence the reflection; it is invoked on each child
        // other than the list.
        for (int i = 0; i < v.getChildCount(); i++) if (!(v.getChildAt(i) instanceof ListView)) end.invoke(v.getChildAt(i));
    }

    @Test
    public void listsTariffsOnSaleAndPullToRefreshReloads() throws Exception {
        // After the ten-trip book 1010 is bought, the list shows these three tariffs in this
        // order.
        buy("1010");
        MainActivity main = home(1);
        assertEquals("Acheter un titre", text(main, R.id.topTitleText));
        assertEquals("Ticket 1 voyage\n1.70€\n1 voyage, correspondances comprises pendant 1 h.\n"
                + "Pass mensuel\n49.00€\nVoyages illimités pendant 30 jours.\n"
                + "Pass 1 jour\n5.50€\nVoyages illimités pendant 1 jour.\n", rows(main));

        buy("3008");
        pull(main.findViewById(R.id.swipeRefreshLayout));
        // The wait ends only once the refreshed list no longer offers the day pass, and the
        // monthly pass must still be there, so the list was reloaded rather than emptied.
        waitUntil(() -> !rows(main).contains("Pass 1 jour"));
        assertTrue(rows(main).contains("Pass mensuel"));
    }

    @Test
    public void offlineShowsTheSubscriptionsBannerToTheAccount() {
        MainActivity main = home(1);
        // Read only to wait until the tab has loaded before the banner is checked.
        rows(main);
        View banner = main.findViewById(R.id.item_subscriptions);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertStarted(MyAccountActivity.class);

        signIn();
        MainActivity online = home(1);
        rows(online);
        assertEquals(View.GONE, online.findViewById(R.id.item_subscriptions).getVisibility());
    }

    @Test
    public void nothingAvailableAsksToUseTheTicketsFirst() throws Exception {
        // With these four tariffs on the card, the tab shows the message asking to use the tickets
        // and hides the list.
        for (String t : new String[]{"1001", "1010", "3001", "3008"}) buy(t);
        MainActivity main = home(1);
        waitUntil(() -> main.findViewById(R.id.item_use_tickets_before_buy_another).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.list_tariff).getVisibility());
    }

    @Test
    public void serverRefusalShowsItsMessage() throws Exception {
        // Without an installation record on the server the load is refused, and the refusal's text
        // is shown under a service-unavailable title.
        edit("server.json", s -> s.remove("installation"));
        MainActivity main = home(1);
        waitText(main, R.id.item_error, "Ce téléphone n'est pas enregistré auprès du service TicketEasy. Réinstallez l'application.");
        assertEquals("Service indisponible", text(main, R.id.txt_title));
    }

    @Test
    public void otherErrorOpensTheMigrationScreen() throws Exception {
        // A status of 0 on the first service in device.json starts MigrationActivity with type 1
        // and finishes the home screen.
        edit("device.json", d -> d.getJSONArray("serviceList").getJSONObject(0).put("status", 0));
        MainActivity main = home(1);
        Intent intent = nextStarted();
        assertEquals(MigrationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(MigrationActivity.MIGRATION_EXTRA_TYPE_KEY, 0));
        assertTrue(main.isFinishing());
    }
}
