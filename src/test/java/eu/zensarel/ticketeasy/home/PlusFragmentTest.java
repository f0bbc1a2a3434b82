/*
 * Tests the more tab. Each link starts its own screen, and the site link opens the transit app
 * when a launcher activity for its package exists, or its store page otherwise. Signing in swaps
 * the signed-out block for the holder's name and profile.
 */
package eu.zensarel.ticketeasy.home;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.home.HomeFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.coupons.CheckCouponActivity;
import eu.zensarel.ticketeasy.others.ControleActivity;
import eu.zensarel.ticketeasy.others.HistoriqueActivity;
import eu.zensarel.ticketeasy.others.LoginActivity;
import eu.zensarel.ticketeasy.others.PreferencesActivity;
import eu.zensarel.ticketeasy.others.SupportActivity;

@RunWith(RobolectricTestRunner.class)
public class PlusFragmentTest {

    @Before
    public void card() {
        nfc(true);
        installed();
    }

    @Test
    public void linksOpenTheirScreensAndTheTransitAppOrItsStorePage() {
        MainActivity main = home(4);
        idle();
        // While signed out, the holder block is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.with_logging).getVisibility());
        int[] links = {R.id.txt_controle, R.id.txt_historique, R.id.txt_preferences, R.id.txt_faq, R.id.coupons, R.id.my_account};
        Class<?>[] screens = {ControleActivity.class, HistoriqueActivity.class, PreferencesActivity.class, SupportActivity.class,
                CheckCouponActivity.class, LoginActivity.class};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            // nextStarted takes each intent off the queue, so every pass sees only the screen its
            // own link started.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        main.findViewById(R.id.txt_site).performClick();
        // With no app for that package installed, the link opens its store page through a market
        // URI.
        assertEquals("market://details?id=fr.tisseo.android", nextStarted().getDataString());

        ComponentName transit = new ComponentName("fr.tisseo.android", "fr.tisseo.android.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(transit);
        // Registering a launcher activity for the package makes the same link start the app
        // instead.
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(transit, filter);
        main.findViewById(R.id.txt_site).performClick();
        assertEquals("fr.tisseo.android", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void signedInShowsTheHolderAndTheProfileFromTheBirthDate() {
        signIn();
        MainActivity main = home(4);
        // The profile label appears only after loading, derived from the birth date given at
        // sign-up, so the test waits for it.
        waitText(main, R.id.with_logging, "Tarif moins de 26 ans");
        // The name is shown capitalised from the lowercase names given at sign-up.
        assertEquals("Jeanne Martin\nTarif moins de 26 ans\n", texts(main.findViewById(R.id.with_logging)));
        assertEquals(View.GONE, main.findViewById(R.id.without_logging).getVisibility());
    }
}
