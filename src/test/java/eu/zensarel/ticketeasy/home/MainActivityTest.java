/*
 * Tests MainActivity's bottom navigation and its back handling. Each tab button swaps the fragment
 * in content_frame, and the itemId extra picks both the first tab and the selected item. Back
 * returns to the tickets tab first, and from there a quit dialog decides whether the activity
 * finishes.
 */
package eu.zensarel.ticketeasy.home;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.home.HomeFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.SplashActivity;
import eu.zensarel.ticketeasy.types.Const;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void card() {
        nfc(true);
        installed();
    }

    private static Fragment shown(MainActivity main) {
        // Fragment transactions are committed on the main looper, so it is idled before
        // content_frame is read.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void tabsSwapTheFragmentsAndItemIdPicksOne() {
        // With no itemId the tickets tab is shown first.
        MainActivity main = launch(MainActivity.class, new android.content.Intent());
        // Launching the activity stores the card's serial number from the SDK in
        // SplashActivity.calypso_number.
        assertEquals(new HMPServiceManagement(app()).getSerialNumber(Const.serviceID), SplashActivity.calypso_number);
        assertTrue(shown(main) instanceof CarteFragment);
        BottomNavigationView nav = main.findViewById(R.id.navigationView);
        nav.findViewById(R.id.navigation_buy).performClick();
        assertTrue(shown(main) instanceof AchatFragment);
        assertEquals("Acheter un titre", text(main, R.id.topTitleText));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("ticketEasy.achatFragment"));
        nav.findViewById(R.id.navigation_more).performClick();
        assertTrue(shown(main) instanceof PlusFragment);
        nav.findViewById(R.id.navigation_tickets).performClick();
        assertTrue(shown(main) instanceof CarteFragment);

        // itemId 1 opens the buy tab and 4 the more tab, whose navigation item is also selected.
        assertTrue(shown(home(1)) instanceof AchatFragment);
        MainActivity more = home(4);
        assertTrue(shown(more) instanceof PlusFragment);
        assertEquals(R.id.navigation_more, ((BottomNavigationView) more.findViewById(R.id.navigationView)).getSelectedItemId());
    }

    @Test
    public void backGoesToTicketsThenAsksBeforeQuitting() {
        MainActivity main = home(4);
        // Back from another tab only switches to tickets, and no dialog is shown.
        main.onBackPressed();
        assertTrue(shown(main) instanceof CarteFragment);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back on the tickets tab asks before quitting; the negative button closes the dialog and
        // keeps the activity running.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Voulez-vous quitter l'application ?", shadowOf(dialog).getMessage().toString());
        assertEquals("Quitter", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }
}
