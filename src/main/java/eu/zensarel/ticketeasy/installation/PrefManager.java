package eu.zensarel.ticketeasy.installation;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

// Classe regroupant les méthodes de gestion de preferences, utilisée pour la fonction tutoriel
public class PrefManager {
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    // shared pref name
    private static final String PREF_NAME = "androidhive-welcome";

    // All Shared Preferences Keys
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";


    // Constructeur de la classe, appellé lors de sa déclaration
    public PrefManager(Context context) {
        // MODE_PRIVATE: only this app can read the file. PrefManager
        // instances in different activities share the same file.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        // This applies an empty edit. The same editor is kept and reused by setFirstTimeLaunch.
        editor.apply();
    }

    //Methode permettant d'enregistrer une telle valeur de premier tuto
    public void setFirstTimeLaunch(boolean isFirstTime) {
        try {
            editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
            // commit writes synchronously, so the flag is stored before the caller goes on to
            // start the next activity.
            editor.commit();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    // Methode permettant de recuperer la valeur du premier tuto
    public boolean isFirstTimeLaunch() {
        try {
            // The default is true, so a fresh install or cleared data counts as tutorial not yet
            // seen. A read failure also falls through to true.
            return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
        return true;
    }
}
