/*
 * Builds a four-page walkthrough on top of FancyWalkthroughActivity. onCreate turns string and
 * drawable resources into cards, styles them, and hands the list to the base class through
 * setOnboardPages. When the finish button is pressed, the base class calls onFinishButtonPressed,
 * which uses the PrefManager created in onCreate to record that the tutorial was seen, then opens
 * InstallationActivity.
 */
package eu.zensarel.ticketeasy.installation;

import android.content.Intent;
import android.os.Bundle;

import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.shashank.sony.fancywalkthroughlib.FancyWalkthroughActivity;
import com.shashank.sony.fancywalkthroughlib.FancyWalkthroughCard;

import eu.zensarel.ticketeasy.R;

import java.util.ArrayList;
import java.util.List;

public class TutorialScreenActivity extends FancyWalkthroughActivity {
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            prefManager = new PrefManager(this);

            // Each card takes a title string, a body string and an icon drawable, all read from
            // resources.
            FancyWalkthroughCard fancyWalkthroughCard1 = new FancyWalkthroughCard(getString(R.string.tuto_1_title), getString(R.string.tuto_1_body), R.drawable.icone_tutoriel1);
            FancyWalkthroughCard fancyWalkthroughCard2 = new FancyWalkthroughCard(getString(R.string.tuto_2_title), getString(R.string.tuto_2_body), R.drawable.valider);
            FancyWalkthroughCard fancyWalkthroughCard3 = new FancyWalkthroughCard(getString(R.string.tuto_3_title), getString(R.string.tuto_3_body), R.drawable.control);
            FancyWalkthroughCard fancyWalkthroughCard4 = new FancyWalkthroughCard(getString(R.string.tuto_4_title), getString(R.string.tuto_4_body), R.drawable.security);


            // Set a color for the background frame
            fancyWalkthroughCard1.setBackgroundColor(R.color.white);
            // All four cards get the same icon layout values, so the icons line up from page to
            // page.
            fancyWalkthroughCard1.setIconLayoutParams(500,500,0,0,0,0);
            fancyWalkthroughCard2.setBackgroundColor(R.color.white);
            fancyWalkthroughCard2.setIconLayoutParams(500,500,0,0,0,0);
            fancyWalkthroughCard3.setBackgroundColor(R.color.white);
            fancyWalkthroughCard3.setIconLayoutParams(500,500,0,0,0,0);
            fancyWalkthroughCard4.setBackgroundColor(R.color.white);
            fancyWalkthroughCard4.setIconLayoutParams(500,500,0,0,0,0);

            // The order of these add calls is the order in which the pages are shown.
            List<FancyWalkthroughCard> pages = new ArrayList<>();
            pages.add(fancyWalkthroughCard1);
            pages.add(fancyWalkthroughCard2);
            pages.add(fancyWalkthroughCard3);
            pages.add(fancyWalkthroughCard4);
            for (FancyWalkthroughCard page : pages) {
                page.setTitleColor(R.color.colorPrimaryDark);
                fancyWalkthroughCard4.setBackgroundColor(R.color.white);
                page.setDescriptionColor(R.color.black);
            }

            //En finish, appel de la methode onFinishButtonPressed en surcharge.
            setFinishButtonTitle(getString(R.string.i_understand));
            // Navigation controls are turned on so the user can move between pages.
            showNavigationControls(true);
            setImageBackground(R.drawable.bg_splashscreen_2);

            setInactiveIndicatorColor(R.color.grey_600);
            setActiveIndicatorColor(R.color.colorAccent);

            // Must come after all cards are configured, because the list is handed to the base
            // class here.
            setOnboardPages(pages);
        } catch (Exception e) {
            // A failure anywhere in setup is reported as ACTIVITY_LAUNCH instead of being
            // rethrown.
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }

    }

    //Methode qui passe le walkthrough comme deja vu et lance l'installation
    @Override
    public void onFinishButtonPressed() {
        try {
            // The flag is written with a synchronous commit before navigating, so later checks of
            // isFirstTimeLaunch return false. Unlike WelcomeActivity.launchHomeScreen, finish() is
            // not called, so this screen stays on the back stack under InstallationActivity.
            prefManager.setFirstTimeLaunch(false);
            startActivity(new Intent(this, InstallationActivity.class));
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }


    /**
     * Pointer capture changes are ignored; the body is empty.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
