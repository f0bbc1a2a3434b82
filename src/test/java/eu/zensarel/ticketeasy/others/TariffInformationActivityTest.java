/*
 * Checks the tariff information screen reached from the buy tab. The @Before method makes every
 * test start from an NFC-enabled, installed device. row finds a tariff's row view by name, and
 * opened launches the activity from the intent the tap started. The info icon shows the full
 * details. Tapping the row itself shows only the purchase alerts and leads on towards payment.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.home.HomeFixtures.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.payment.OgoneView;
import eu.zensarel.ticketeasy.payment.PaymentMethodsActivity;

@RunWith(RobolectricTestRunner.class)
public class TariffInformationActivityTest {

    /**
     * Runs before each test.
     */
    @Before
    public void card() {
        nfc(true);
        installed();
    }

    /** The buy tab's row of that tariff. */
    static View row(String name) {
        // home(1) is the buy tab. The list is read only after its adapter is set and the list is
        // visible.
        MainActivity main = home(1);
        ListView list = main.findViewById(R.id.list_tariff);
        waitUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter with no view to reuse, so rows not on screen
            // can be found too; the first whose text starts with the name is returned.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).startsWith(name)) return row;
        }
        throw new AssertionError(name);
    }

    /**
     * Checks that the last started intent targets TariffInformationActivity and then launches the
     * activity with that same intent.
     */
    static TariffInformationActivity opened() {
        Intent intent = nextStarted();
        assertEquals(TariffInformationActivity.class.getName(), intent.getComponent().getClassName());
        return launch(TariffInformationActivity.class, intent);
    }

    @Test
    public void infoIconShowsTheDetailsAndSeveralMethodsOpenTheChooser() {
        row("Ticket 1 voyage").findViewById(R.id.info_tariff).performClick();
        TariffInformationActivity info = opened();
        assertEquals("Détails - Ticket 1 voyage", info.getSupportActionBar().getTitle().toString());
        String shown = texts(info.findViewById(R.id.ll_tariff_info).getRootView());
        for (String part : new String[]{"Ticket 1 voyage", "1.70€", "Un voyage sur tout le réseau TicketEasy, correspondances comprises pendant 60 minutes après la validation.",
                "Ce titre n'est ni repris ni échangé.", "Tout public"})
            assertTrue(part, shown.contains(part));
        // The number of trips is shown on its own field; for a one-trip ticket it is "1".
        assertEquals("1", text(info, R.id.txt_nb_deplacement));

        info.findViewById(R.id.button).performClick();
        Intent chooser = nextStarted();
        assertEquals(PaymentMethodsActivity.class.getName(), chooser.getComponent().getClassName());
        // With several payment methods, the button opens PaymentMethodsActivity, which gets the
        // tariff as a serializable extra.
        assertNotNull(chooser.getSerializableExtra("tariff"));
    }

    @Test
    public void detailsShowAPassPurchaseAlert() {
        row("Pass mensuel").findViewById(R.id.info_tariff).performClick();
        assertEquals("Pass nominatif\nCe pass est personnel : présentez une pièce d'identité en cas de contrôle.\n",
                texts(opened().findViewById(R.id.bloc_alerts)));
    }

    @Test
    public void purchaseAlertShowsAloneAndOneMethodGoesStraightToPayment() {
        // Tapping the whole row, not the info icon, opens the screen with showAlertOnly set, so
        // the details block is hidden.
        row("Pass mensuel").performClick();
        TariffInformationActivity alert = opened();
        assertTrue(alert.getIntent().getBooleanExtra("showAlertOnly", false));
        // In alert-only mode, the title joins the tariff name and its price.
        assertEquals("Pass mensuel à 49.00€", alert.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, alert.findViewById(R.id.ll_tariff_info).getVisibility());
        assertEquals("Pass nominatif\nCe pass est personnel : présentez une pièce d'identité en cas de contrôle.\n",
                texts(alert.findViewById(R.id.bloc_alerts)));
        assertEquals("Profil tarifaire\nTarif tout public, sans justificatif.\n", texts(alert.findViewById(R.id.bloc_profile)));
        assertEquals("J'ai compris", text(alert, R.id.button));

        // "J'ai compris" goes straight to the card payment page with an order URL, without the
        // method chooser seen in the first test.
        alert.findViewById(R.id.button).performClick();
        Intent payment = nextStarted();
        assertEquals(OgoneView.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getStringExtra("redirect_url").startsWith("https://paiement.ticketeasy.example/order/"));
    }
}
