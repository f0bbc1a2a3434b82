/*
 * Checks that UIUtils.getCountOfDays counts calendar days, not 24-hour blocks: in Paris, 27 to 31
 * March 2037 spans a 23-hour day yet must give 4. The default time zone is restored in finally so
 * other tests are not affected.
 */
package eu.zensarel.ticketeasy.types;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {

    @Test
    public void daysAcrossTheSpringClockChangeAreWhole() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            // 29 March 2037 has 23 hours in Paris.
            assertEquals(4, UIUtils.getCountOfDays(new GregorianCalendar(2037, 2, 27).getTime(), new GregorianCalendar(2037, 2, 31).getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
