/*
 * Robolectric tests of the home screen's card tab, opened with itemId 2. Each test builds a card
 * state through HomeFixtures, by buying tariffs with the SDK and editing server.json, and
 * sometimes validates through TicketReader. It then launches MainActivity and checks texts, row
 * backgrounds and started activities. Because the tab loads asynchronously, tests wait for a known
 * panel text before reading the screen.
 */
package eu.zensarel.ticketeasy.home;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.home.HomeFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.others.ControleActivity;
import eu.zensarel.ticketeasy.others.ListLoadedTariffActivity;
import eu.zensarel.ticketeasy.others.TutoActivity;
import standin.reader.TicketReader;

@RunWith(RobolectricTestRunner.class)
public class CarteFragmentTest {

    @Before
    public void card() {
        nfc(true);
        installed();
    }

    /**
     * Opens the card tab and returns only once the validation panel shows panelText, which marks
     * that the tab has finished loading.
     */
    static MainActivity tickets(String panelText) {
        MainActivity main = home(2);
        waitText(main, R.id.validation, panelText);
        return main;
    }

    static View row(MainActivity main, int i) {
        return ((ViewGroup) main.findViewById(R.id.loaded_tariff_list)).getChildAt(i);
    }

    static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void emptyCardOffersToBuyAndTheBuyButtonOpensTheBuyTab() {
        MainActivity main = tickets("Acheter un titre");
        assertEquals("Titres et abonnements", text(main, R.id.topTitleText));
        assertEquals(View.GONE, main.findViewById(R.id.loaded_tariff_list).getVisibility());
        main.findViewById(R.id.btn_name_info).performClick();
        // The fragment switch is posted to the main looper, so it must run before the content
        // frame is checked.
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AchatFragment);
    }

    @Test
    public void loadedContractsShowTripsLeftAndExpiredOnesInGrey() throws Exception {
        buy("1010");
        buy("3001");
        // The last contract is the pass bought just before, so this makes it ten days expired
        // while the book stays valid.
        edit("server.json", s -> last(s, "contracts").put("end", System.currentTimeMillis() - 10 * DAY));
        MainActivity main = tickets("Comment valider ?");
        assertEquals("Aucun voyage en cours", text(main, R.id.topTitleText));
        // Rows are listed newest load first, so the pass is row 0 and the book row 1.
        View pass = row(main, 0), book = row(main, 1);
        assertEquals("Pass mensuel\nVoyages illimités pendant 30 jours.\nPlus d'infos\n", texts(pass));
        assertEquals(R.drawable.box_shadow_grey, background(pass));
        assertEquals("Carnet 10 voyages\n10\nrestant(s)\n10 voyages, correspondances comprises pendant 1 h.\nPlus d'infos\n", texts(book));
        assertEquals(R.drawable.box_shadow, background(book));

        // With tariffs loaded, the same button opens the tutorial instead of the buy tab.
        main.findViewById(R.id.btn_name_info).performClick();
        assertStarted(TutoActivity.class);
        book.performClick();
        Intent carousel = nextStarted();
        assertEquals(ListLoadedTariffActivity.class.getName(), carousel.getComponent().getClassName());
        assertEquals(1, carousel.getIntExtra("item_index", 0));
    }

    @Test
    public void ticketTripInUseCountsDownAndUsedUpTicketIsGrey() throws Exception {
        buy("1001");
        Thread.sleep(2); // the newer load lists first, so the two must not share a millisecond
        buy("1010");
        assertTrue(TicketReader.validate(app(), "L1", 1));
        MainActivity main = tickets("Ticket 1 voyage");
        assertEquals("Voyage en cours", text(main, R.id.topTitleText));
        // The transfer end time is read back from the last validation written to server.json and
        // formatted as the screen shows it, for example 14h05.
        String until = new SimpleDateFormat("HH'h'mm", Locale.FRANCE).format(new Date(last(state("server.json"), "validations").getLong("validityEnd")));
        assertTrue(texts(main.findViewById(R.id.validation)).contains("Correspondance jusqu'à " + until));
        // Reads the ring's private text, unit and value fields. Right after validation the minutes
        // are in the fifties and the value in the nineties, so the last digit is matched by range.
        assertTrue(ring(main.findViewById(R.id.donut_progress)).matches("5\\d MIN 9\\d\\.0"));
        // Row 1 is the single-trip ticket bought first, now at zero trips after the validation.
        assertTrue(texts(row(main, 1)).startsWith("Ticket 1 voyage\n0\n"));
        assertEquals(R.drawable.box_shadow_grey, background(row(main, 1)));

        main.findViewById(R.id.go_cntrl).performClick();
        assertStarted(ControleActivity.class);
    }

    @Test
    public void passInUseShowsItsEndDateAndNoRenewalWhileMigrating() throws Exception {
        buy("3001");
        long in2Days = System.currentTimeMillis() + 2 * DAY;
        edit("server.json", s -> last(s, "contracts").put("end", in2Days));
        TicketReader.validate(app(), "L2", 2);
        MainActivity main = tickets("Pass mensuel");
        String end = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(new Date(in2Days));
        assertTrue(texts(main.findViewById(R.id.validation)).contains("Valable jusqu'au " + end + " inclus"));
        assertEquals(View.GONE, main.findViewById(R.id.donut_progress).getVisibility());
        // Neither the countdown ring nor the renewal block is shown for a pass in use.
        assertEquals(View.GONE, main.findViewById(R.id.fl_rebuild).getVisibility());
    }

    @Test
    public void readerValidationAfterARefusalReloadsTheTab() throws Exception {
        buy("1010");
        JSONObject installation = state("server.json").getJSONObject("installation");
        // The installation record is saved in a local before removal so it can be put back later.
        // Without it the server refuses and the tab shows its error view.
        edit("server.json", s -> s.remove("installation"));
        MainActivity main = home(2);
        waitUntil(() -> main.findViewById(R.id.item_error).getVisibility() == View.VISIBLE);
        // Both loads of the tab are queued on AsyncTask's serial executor: once a task queued
        // after them runs, both have answered the refusal.
        CountDownLatch loadsDone = new CountDownLatch(1);
        // The latch's task runs only after the earlier tasks on the serial executor, so awaiting
        // it means both loads are done. idle() then runs what they posted to the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(loadsDone::countDown);
        loadsDone.await();
        idle();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.validation)).getChildCount());
        edit("server.json", s -> s.put("installation", installation));
        // With the installation restored, a reader validation makes the tab reload, and this time
        // the load succeeds.
        assertTrue(TicketReader.validate(app(), "L3", 1));
        waitText(main, R.id.validation, "Carnet 10 voyages");
    }

    @Test
    public void readerValidationReloadsTheTabAndLogsTheEvent() throws Exception {
        buy("1010");
        MainActivity main = tickets("Comment valider ?");
        assertTrue(TicketReader.validate(app(), "L3", 1));
        waitText(main, R.id.validation, "Carnet 10 voyages");
        // The book's remaining trips drop from 10 to 9.
        waitText(main, R.id.loaded_tariff_list, "9\nrestant(s)");
        // The validation is also logged as an analytics event named validation with the ticket's
        // name, read back from Robolectric's log capture.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.equals("validation validation_ticket_name=Carnet 10 voyages")));
    }
}
