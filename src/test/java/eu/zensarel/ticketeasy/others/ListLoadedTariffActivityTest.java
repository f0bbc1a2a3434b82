/*
 * Checks the carousel of loaded tariffs that opens from a row of the card tab on the home screen.
 * openRow goes from the home screen to the carousel and waits until its pages exist. page finds a
 * page by its header text. onScreen moves the main looper and the pager's scroll forward until the
 * page on screen can be read from its position. The tests open the carousel on the tapped
 * purchase, move between pages with the arrows, and check each page's title, tab, details and
 * receipt link.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.home.HomeFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synnapps.carouselview.CarouselView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ListLoadedTariffActivityTest {

    /** The carousel page whose header shows that name. */
    static View page(CarouselView carousel, String name) {
        ViewGroup pager = carousel.getContainerViewPager();
        for (int i = 0; i < pager.getChildCount(); i++)
            if (texts(pager.getChildAt(i)).startsWith(name)) return pager.getChildAt(i);
        throw new AssertionError(name);
    }

    /** The card tab's row, tapped: its carousel once the pages are built. */
    static ListLoadedTariffActivity openRow(int row) {
        // home(2) is the card tab. Its list loads asynchronously, so the test waits for a known
        // tariff name before it taps a row by index.
        MainActivity main = home(2);
        waitText(main, R.id.loaded_tariff_list, "Carnet 10 voyages");
        ((ViewGroup) main.findViewById(R.id.loaded_tariff_list)).getChildAt(row).performClick();
        ListLoadedTariffActivity list = launch(ListLoadedTariffActivity.class, nextStarted());
        CarouselView carousel = list.findViewById(R.id.carouselView);
        // The carousel builds its pages after the activity is launched; the callers rely on the
        // pager holding two page views before they look a page up.
        waitUntil(() -> carousel.getContainerViewPager().getChildCount() == 2);
        return list;
    }

    /** The name on the page the pager shows once the frames a screen draws have run its scroll to the end. */
    static String onScreen(ListLoadedTariffActivity list) {
        ViewPager pager = ((CarouselView) list.findViewById(R.id.carouselView)).getContainerViewPager();
        // Twenty steps of 50 ms give one second of main-looper time, and each step calls
        // computeScroll by hand so that the pager's smooth scroll moves forward the way drawn
        // frames would move it.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
        // Once the scroll has settled, the page shown on screen is the one whose left edge equals
        // the pager's scrollX; the first line of its text is its tariff name.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return texts(pager.getChildAt(i)).split("\n")[0];
        return "no page";
    }

    @Test
    public void cardRowOpensItsPageWithPurchaseAndTheArrowsMove() throws Exception {
        nfc(true);
        installed();
        freshFileProvider();
        buy("1010");
        buy("3001");
        // Today's date is formatted the French way, dd/MM/yyyy, to match the "Acheté le" line on
        // the page.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(new Date());
        ListLoadedTariffActivity list = openRow(1);
        CarouselView carousel = list.findViewById(R.id.carouselView);
        // Row 1 of the card tab is the second purchase, so the carousel opens on item 1, which is
        // also its last page.
        assertEquals(1, carousel.getCurrentItem());
        assertEquals(2, ((TabLayout) list.findViewById(R.id.tab_layout)).getTabCount());
        String book = texts(page(carousel, "Carnet 10 voyages"));
        for (String part : new String[]{"Acheté le " + today, "14.50€", "10", "Les voyages non utilisés ne sont pas remboursés."})
            assertTrue(part, book.contains(part));
        // On the last page the right arrow is hidden; after moving left it shows again.
        assertEquals(View.GONE, list.findViewById(R.id.right).getVisibility());

        list.findViewById(R.id.left).performClick();
        idle();
        assertEquals(0, carousel.getCurrentItem());
        assertEquals("Détails : Pass mensuel", list.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.right).getVisibility());
        View pass = page(carousel, "Pass mensuel");
        // The pass's end of validity comes from the last contract in the server state and is
        // formatted the same way as the page shows it.
        String end = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(new Date(last(state("server.json"), "contracts").getLong("end")));
        assertTrue(texts(pass).contains("Fin de validité\n" + end + "\n"));
        assertTrue(texts(pass).contains("49.00€"));

        pass.findViewById(R.id.generateProofPurchase).performClick();
        Intent receipt = nextStarted();
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        // The proof-of-purchase button opens a PDF receipt through the app's file provider, named
        // after the purchase number.
        assertEquals("content://eu.zensarel.ticketeasy.fileprovider/receipts/recu-100002.pdf", receipt.getData().toString());
    }

    @Test
    public void pageOnScreenIsTheTitledOneAfterOpeningOnALaterRowAndTheArrows() throws Exception {
        nfc(true);
        installed();
        buy("1010");
        buy("3001");
        buy("1001");
        // With three purchases, opening row 2 must put the carousel on its last page, and both the
        // page on screen and the selected tab must follow.
        ListLoadedTariffActivity list = openRow(2);
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        assertEquals("Carnet 10 voyages", onScreen(list));
        // The tab strip has to track the pager: position 2 here, then 1 after the left arrow.
        assertEquals(2, tabs.getSelectedTabPosition());

        list.findViewById(R.id.left).performClick();
        assertEquals("Pass mensuel", onScreen(list));
        assertEquals("Détails : Pass mensuel", list.getSupportActionBar().getTitle().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        list.findViewById(R.id.right).performClick();
        assertEquals("Carnet 10 voyages", onScreen(list));
        assertEquals("Détails : Carnet 10 voyages", list.getSupportActionBar().getTitle().toString());
    }
}
