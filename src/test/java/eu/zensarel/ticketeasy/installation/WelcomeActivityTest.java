/*
 * Robolectric test that taps Next through the welcome slides to the last one, then taps its
 * confirm button. It checks that the first-launch flag is cleared and that the installation screen
 * is started.
 */
package eu.zensarel.ticketeasy.installation;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.zensarel.ticketeasy.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void lastSlideStoresFirstLaunchAndOpensInstallation() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Three taps move the pager from slide 0 to slide 3.
        for (int i = 0; i < 3; i++) welcome.findViewById(R.id.btn_next).performClick();
        // The always-true wait, as used after setup in the account helpers, lets queued work run
        // before the pager is read.
        waitUntil(() -> true);
        assertEquals(3, ((ViewPager) welcome.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.i_understand).getVisibility());
        welcome.findViewById(R.id.i_understand).performClick();
        assertFalse(new PrefManager(app()).isFirstTimeLaunch());
        assertStarted(InstallationActivity.class);
    }
}
