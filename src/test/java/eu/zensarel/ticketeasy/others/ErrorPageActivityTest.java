/*
 * Checks the generic error page and the two button actions it receives through the "error_action"
 * extra: closing the app, and retrying by going back to the home screen.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.types.Const;

@RunWith(RobolectricTestRunner.class)
public class ErrorPageActivityTest {

    /**
     * Builds the page with a fixed title and text, so only the action changes between cases;
     * setup() runs the activity through create, start and resume before the button is tapped.
     */
    private ErrorPageActivity page(String action) {
        Intent intent = new Intent(app(), ErrorPageActivity.class).putExtra("error_title", "Oups").putExtra("error_txt", "Panne").putExtra("error_action", action);
        return Robolectric.buildActivity(ErrorPageActivity.class, intent).setup().get();
    }

    @Test
    public void closeActionClosesAndRetryOpensHome() {
        nfc(true);
        ErrorPageActivity close = page(Const.A_CLOSE_APP);
        close.findViewById(R.id.button).performClick();
        assertTrue(close.isFinishing());

        ErrorPageActivity retry = page(Const.A_RETRY);
        retry.findViewById(R.id.button).performClick();
        assertStarted(MainActivity.class);
        // Retry opens the home screen but leaves the error page itself running, unlike the close
        // action.
        assertFalse(retry.isFinishing());
    }
}
