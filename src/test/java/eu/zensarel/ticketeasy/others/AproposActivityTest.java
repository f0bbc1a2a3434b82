/*
 * Robolectric test of the About screen on an installed phone. It checks the version line, that the
 * terms link opens the terms page, and that personal data and legal mentions replace the main
 * panel inside the same screen. Back presses step out of a panel first and finish the screen only
 * from the main panel.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.others.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.zensarel.ticketeasy.R;

@RunWith(RobolectricTestRunner.class)
public class AproposActivityTest {

    @Test
    public void versionTermsPersonalDataAndMentions() {
        deviceReady();
        installed();
        AproposActivity about = open(AproposActivity.class);
        assertEquals("By EXAMPLE TRANSIT - Version 2.4.0", text(about, R.id.txt_version));
        about.findViewById(R.id.info_cgv).performClick();
        // The terms open in their own screen, and that screen's WebView must load the terms
        // address.
        CGVActivity terms = follow(CGVActivity.class).get();
        waitUntil(() -> shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        assertEquals("https://www.ticketeasy.example/conditions-generales-de-vente",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

        // Personal data is shown in place: the WebView replaces the main layout and the action bar
        // title changes.
        about.findViewById(R.id.info_personal_data).performClick();
        assertEquals("Données personnelles", about.getSupportActionBar().getTitle());
        waitUntil(() -> shown(about, R.id.webview));
        // The personal-data WebView must never allow mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) about.findViewById(R.id.webview)).getSettings().getMixedContentMode());
        assertFalse(shown(about, R.id.linearLayoutMain));
        assertEquals("https://www.ticketeasy.example/donnees-personnelles",
                shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
        // Back from the WebView returns to the main panel and restores the title instead of
        // finishing.
        about.onBackPressed();
        assertTrue(shown(about, R.id.linearLayoutMain));
        assertFalse(shown(about, R.id.webview));
        assertEquals("À propos", about.getSupportActionBar().getTitle());

        about.findViewById(R.id.mentions).performClick();
        assertTrue(shown(about, R.id.linearLayoutMainMentions));
        assertEquals("Mentions légales", about.getSupportActionBar().getTitle());
        // The mentions panel repeats the same version line.
        assertEquals("By EXAMPLE TRANSIT - Version 2.4.0", text(about, R.id.txt_versionMention));
        about.onBackPressed();
        assertTrue(shown(about, R.id.linearLayoutMain));
        // Back from mentions only returns to the main panel; the second back, from the main panel,
        // is the one that finishes.
        assertFalse(about.isFinishing());
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }
}
