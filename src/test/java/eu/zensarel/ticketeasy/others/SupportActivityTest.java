/*
 * Checks the FAQ screen with a local docs server. It walks from the categories to the articles of
 * one category and then to a single article, and goes back up one level at a time. It also covers
 * the contact email, the home menu entry and the entry from the tutorial. When the server stops or
 * there is no network, the error page opens with a retry action.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.others.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.home.MainActivity;
import eu.zensarel.ticketeasy.types.Const;
import standin.faq.DocsServer;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    private DocsServer docs;

    @After
    public void stop() {
        if (docs != null) docs.stop();
    }

    /** The titles of the rows the FAQ lists, once it lists count of them. */
    private static List<String> rows(SupportActivity faq, int count) {
        LinearLayout list = faq.findViewById(R.id.mainLinearLayout);
        List<String> titles = new ArrayList<>();
        // The list puts a separator view between rows, so count rows make 2 * count - 1 children:
        // 3 rows give 5 children, with titles at indexes 0, 2 and 4.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2 * count - 1);
        for (int i = 0; i < list.getChildCount(); i += 2) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /**
     * Row r sits at child 2 * r because of the separators between rows.
     */
    private static void tap(SupportActivity faq, int row) {
        ((LinearLayout) faq.findViewById(R.id.mainLinearLayout)).getChildAt(2 * row).performClick();
    }

    @Test
    public void categoriesArticlesAndArticleThenBackUpOneLevel() throws Exception {
        deviceReady();
        installed();
        docs = docs();
        SupportActivity faq = fromMoreTab(R.id.txt_faq, SupportActivity.class).get();
        assertEquals(List.of("Installer l'application", "Acheter des titres", "Valider et contrôle"), rows(faq, 3));
        // Row 2 is "Valider et contrôle"; its title then goes to the action bar.
        tap(faq, 2);
        assertEquals("Valider et contrôle", faq.getSupportActionBar().getTitle());
        assertEquals(List.of("Comment valider mon titre ?", "Que faire en cas de contrôle ?"), rows(faq, 2));
        tap(faq, 1);
        waitUntil(() -> shown(faq, R.id.article_detail));
        assertEquals("Que faire en cas de contrôle ?", text(faq, R.id.txt_title));
        // The article body is loaded into the WebView as HTML data, so the markup is checked in
        // the last loaded data, not in a text view.
        assertTrue(shadowOf((WebView) faq.findViewById(R.id.txt_description)).getLastLoadDataWithBaseURL().data.contains("<i>Contrôle</i>"));

        // Back goes up one level at a time: first from the article to its list, then from the list
        // to the categories. Only back on the categories finishes the screen.
        faq.onBackPressed();
        assertEquals(2, rows(faq, 2).size());
        assertFalse(shown(faq, R.id.article_detail));
        faq.onBackPressed();
        assertEquals(3, rows(faq, 3).size());

        faq.findViewById(R.id.contact_us).performClick();
        // The started intent wraps the email in its EXTRA_INTENT extra, so the email itself is
        // read from there.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String serial = new HMPServiceManagement(app()).getSerialNumber(Const.serviceID);
        // The subject uses the card serial in decimal, converted from hexadecimal as on the
        // preferences screen, plus the app version.
        assertEquals("Demande d'aide - carte " + Long.parseLong(serial, 16) + " - version 2.4.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        faq.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home menu entry opens MainActivity on itemId 4.
        assertEquals(4, home.getIntExtra("itemId", 0));
        faq.onBackPressed();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void tutorialOpensTheValidationArticle() throws Exception {
        deviceReady();
        docs = docs();
        open(TutoActivity.class).findViewById(R.id.more).performClick();
        SupportActivity faq = follow(SupportActivity.class).get();
        // Started from the tutorial, the FAQ opens straight on the validation article. Back then
        // closes the screen instead of showing a list.
        waitUntil(() -> shown(faq, R.id.article_detail));
        assertEquals("Comment valider mon titre ?", text(faq, R.id.txt_title));
        faq.onBackPressed();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void articlesThatFailToLoadShowTheErrorPage() throws Exception {
        deviceReady();
        docs = docs();
        SupportActivity faq = open(SupportActivity.class);
        rows(faq, 3);
        // The server is stopped only after the categories have loaded, so it is the article
        // request that fails.
        docs.stop();
        tap(faq, 2);
        Intent error = nextStarted();
        assertEquals(ErrorPageActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(Const.A_RETRY, error.getStringExtra("error_action"));
    }

    @Test
    public void offlineFaqShowsTheErrorPage() {
        deviceReady();
        // A null active network makes the FAQ act as offline right from opening.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(SupportActivity.class);
        Intent error = nextStarted();
        assertEquals(ErrorPageActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("Une erreur est survenue. Vérifiez votre connexion et réessayez.", error.getStringExtra("error_txt"));
        assertEquals(Const.A_RETRY, error.getStringExtra("error_action"));
    }
}
