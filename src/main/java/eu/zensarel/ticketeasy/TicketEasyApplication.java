package eu.zensarel.ticketeasy;

import android.app.Application;

import io.easyprefs.Prefs;

/**
 * Initialises the app-wide preferences before any screen reads them.
 */
public class TicketEasyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.initializeApp(this);
    }
}
