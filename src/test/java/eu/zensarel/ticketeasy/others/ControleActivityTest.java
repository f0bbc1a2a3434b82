/*
 * Robolectric tests of the inspection screen with NFC on and the service installed. Each test buys
 * and validates a product through the reader helper, opens the screen and waits for the expected
 * layout to show its text. It then checks the validation line, the direction, the tariff note and
 * the countdown, and the last test checks that clock and countdown stop once the screen is
 * destroyed.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.home.HomeFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import eu.zensarel.ticketeasy.R;
import standin.reader.TicketReader;

@RunWith(RobolectricTestRunner.class)
public class ControleActivityTest {

    @Before
    public void card() {
        nfc(true);
        installed();
    }

    static ControleActivity inspect(int layout, String part) {
        // Waits until the chosen layout shows the expected text, so callers read a filled-in
        // screen.
        ControleActivity c = launch(ControleActivity.class, new Intent());
        waitText(c, layout, part);
        return c;
    }

    static String date(long time, String pattern) {
        // Formats in the French locale, so the expected text matches the screen's French dates.
        return new SimpleDateFormat(pattern, Locale.FRANCE).format(new Date(time));
    }

    @Test
    public void noTripShowsTodayARunningClockAndThePlaceholder() {
        ControleActivity c = inspect(R.id.item_controle_novoyage, "Aucun voyage en cours");
        assertEquals(date(System.currentTimeMillis(), "dd/MM/yyyy"), text(c, R.id.txt_date));
        assertEquals(View.GONE, c.findViewById(R.id.item_controle_voyage).getVisibility());
        // The clock reads like "09h05m12s"; waiting for a different value proves it is ticking.
        waitUntil(() -> text(c, R.id.txt_temps).matches("\\d\\dh\\d\\dm\\d\\ds"));
        String clock = text(c, R.id.txt_temps);
        waitUntil(() -> !text(c, R.id.txt_temps).equals(clock));
        waitUntil(() -> ((ImageView) c.findViewById(R.id.imv_anim_control)).getDrawable() != null);
    }

    @Test
    public void ticketTripShowsTheValidationLineDirectionAndCountdown() throws Exception {
        buy("1010");
        // Line L4 with direction 1 shows as "Aller"; the pass test's direction 2 shows as
        // "Retour".
        TicketReader.validate(app(), "L4", 1);
        // The expected dates come from the time of the last validation in the stored server state.
        long time = last(state("server.json"), "validations").getLong("time");
        ControleActivity c = inspect(R.id.item_controle_voyage, "Carnet 10 voyages");
        assertEquals(View.GONE, c.findViewById(R.id.linearInfoUser).getVisibility());
        assertEquals("Validé le " + date(time, "dd/MM/yyyy") + " à " + date(time, "HH'h'mm"), text(c, R.id.validation_detail));
        assertEquals("L4", text(c, R.id.txt_ligne));
        assertEquals("Aller", text(c, R.id.txt_sens));
        assertEquals("Zone unique", text(c, R.id.affichageZonePeage));
        // The transfer window is validation time plus 3,600,000 ms, one hour; a validation at
        // 14:20 reads "Correspondance jusqu'à 15:20".
        waitText(c, R.id.info_tariff, "Correspondance jusqu'à " + date(time + 3_600_000, "HH:mm"));
        // Just after validation, the ring is expected to read 50 to 59 minutes and a value from 90
        // to 99.0.
        assertTrue(ring(c.findViewById(R.id.donut_progress)).matches("5\\d MIN 9\\d\\.0"));
    }

    @Test
    public void passShowsTheHolderNameAndBirthDate() throws Exception {
        signIn();
        buy("3001");
        TicketReader.validate(app(), "L5", 2);
        ControleActivity c = inspect(R.id.item_controle_voyage, "Pass mensuel");
        assertEquals("Jeanne Martin", text(c, R.id.nameFirstName));
        // With an account signed in, the pass shows the holder's name and birth date, and the
        // birth date is filled in later.
        waitText(c, R.id.birthdate, "02/04/2005");
        assertEquals("Retour", text(c, R.id.txt_sens));
        String end = date(last(state("server.json"), "contracts").getLong("end"), "dd/MM/yyyy");
        // A pass is valid through the end date of the last contract and shows no countdown ring.
        waitText(c, R.id.info_tariff, "Valable jusqu'au " + end + " inclus");
        assertEquals(View.GONE, c.findViewById(R.id.donut_progress).getVisibility());
    }

    @Test
    public void leavingTheScreenStopsTheClockAndTheCountdown() throws Exception {
        buy("1010");
        TicketReader.validate(app(), "L4", 1);
        ActivityController<ControleActivity> screen = Robolectric.buildActivity(ControleActivity.class, new Intent(app(), ControleActivity.class)).setup();
        ControleActivity c = screen.get();
        TextView time = c.findViewById(R.id.item_controle_voyage).findViewById(R.id.txt_temps);
        waitText(c, R.id.info_tariff, "Correspondance jusqu'à");
        waitUntil(() -> time.getText().toString().matches("\\d\\dh\\d\\dm\\d\\ds"));
        // Destroys the screen; the short real sleep and the idle let any tick already under way
        // finish before the values are captured.
        screen.pause().stop().destroy();
        Thread.sleep(50);
        idle();
        String clock = time.getText().toString(), countdown = ring(c.findViewById(R.id.donut_progress));
        // Waits 1.5 s of real time for background timers and advances the main looper 10 minutes
        // for posted callbacks; if either timer were still running, the text would change.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(clock, time.getText().toString());
        assertEquals(countdown, ring(c.findViewById(R.id.donut_progress)));
    }
}
