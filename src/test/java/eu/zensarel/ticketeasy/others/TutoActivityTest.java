/*
 * Checks the validation tutorial screen: its title, the link to the matching FAQ article, and the
 * button that closes it.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.home.HomeFixtures.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.zensarel.ticketeasy.R;

@RunWith(RobolectricTestRunner.class)
public class TutoActivityTest {

    @Test
    public void moreOpensTheValidationArticleAndUnderstandCloses() {
        TutoActivity tuto = launch(TutoActivity.class, new Intent());
        assertEquals("Comment valider ?", tuto.getSupportActionBar().getTitle().toString());
        tuto.findViewById(R.id.more).performClick();
        Intent faq = nextStarted();
        assertEquals(SupportActivity.class.getName(), faq.getComponent().getClassName());
        // The tutoValidate extra makes SupportActivity open the validation article directly.
        assertTrue(faq.getBooleanExtra("tutoValidate", false));
        tuto.findViewById(R.id.understand).performClick();
        // The understand button just closes the tutorial.
        assertTrue(tuto.isFinishing());
    }
}
