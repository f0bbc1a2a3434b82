/*
 * Robolectric test that walks the four-card tutorial by tapping the last visible button on each
 * card, collecting the text each visible card shows. It checks that the first-launch flag stays
 * set until the final tap and that finishing opens installation. shown() gathers visible views of
 * one type depth-first, and texts() joins their text with '|', so a card with title A and body B
 * reads "A|B|".
 */
package eu.zensarel.ticketeasy.installation;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;

import eu.zensarel.ticketeasy.R;

@RunWith(RobolectricTestRunner.class)
public class TutorialScreenActivityTest {

    /** The shown views under root of that type. */
    private static <T extends View> List<T> shown(View root, Class<T> type, List<T> out) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden buttons and
        // texts are never collected.
        if (root.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) shown(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    private static String texts(View root) {
        StringBuilder s = new StringBuilder();
        for (TextView t : shown(root, TextView.class, new ArrayList<>())) s.append(t.getText()).append('|');
        return s.toString();
    }

    @Test
    public void fourCardsThenFinishStoresFirstLaunchAndOpensInstallation() {
        TutorialScreenActivity tutorial = Robolectric.buildActivity(TutorialScreenActivity.class).setup().get();
        View root = tutorial.getWindow().getDecorView();
        ViewPager pager = shown(root, ViewPager.class, new ArrayList<>()).get(0);
        assertEquals(4, pager.getAdapter().getCount());
        Set<String> cards = new LinkedHashSet<>();
        for (int i = 0; i < 4; i++) {
            assertEquals(i, pager.getCurrentItem());
            // Every pager child is read at each step, so a card can be seen more than once; the
            // LinkedHashSet keeps one copy of each, in first-seen order.
            for (int c = 0; c < pager.getChildCount(); c++) cards.add(texts(pager.getChildAt(c)));
            List<Button> buttons = shown(root, Button.class, new ArrayList<>());
            // The last visible Button in depth-first order is taken as the card's action button.
            Button button = buttons.get(buttons.size() - 1);
            // The last card shows the finish button, the others the arrow to the next card.
            assertEquals(i == 3, tutorial.getString(R.string.i_understand).equals(button.getText().toString()));
            // The flag must still be set before every tap, including the final one.
            assertTrue(new PrefManager(app()).isFirstTimeLaunch());
            button.performClick();
        }
        int[] words = {R.string.tuto_1_title, R.string.tuto_1_body, R.string.tuto_2_title, R.string.tuto_2_body,
                R.string.tuto_3_title, R.string.tuto_3_body, R.string.tuto_4_title, R.string.tuto_4_body};
        List<String> expected = new ArrayList<>();
        // Steps n by 2 to pair each title with its body, giving "title|body|" for each of the 4
        // cards, the form texts() produces.
        for (int n = 0; n < 8; n += 2) expected.add(tutorial.getString(words[n]) + "|" + tutorial.getString(words[n + 1]) + "|");
        assertEquals(expected, new ArrayList<>(cards));
        assertFalse(new PrefManager(app()).isFirstTimeLaunch());
        assertStarted(InstallationActivity.class);
    }
}
