/*
 * Checks that the phone number can be changed from the preferences screen when the installation
 * stored none. A too-short number is refused on the modification screen. A valid number closes
 * that screen and then shows on the preferences screen in international form.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.others.AccountTestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import eu.zensarel.ticketeasy.R;

@RunWith(RobolectricTestRunner.class)
public class ModificationsActivityTest {

    @Test
    public void validNumberIsStoredAndShownOnPreferences() {
        installedWithoutPhone();
        ActivityController<PreferencesActivity> controller = fromMoreTab(R.id.txt_preferences, PreferencesActivity.class);
        assertFalse(shown(controller.get(), R.id.phone_number_info));
        controller.get().findViewById(R.id.fl_phone_number).performClick();
        ModificationsActivity modifications = follow(ModificationsActivity.class).get();

        // "06 12" is too short, so the field gets the invalid-number error and the screen stays
        // open.
        type(modifications, R.id.phoneEditText, "06 12");
        modifications.findViewById(R.id.validation).performClick();
        assertEquals(modifications.getString(R.string.ko_invalid_phone_number_update),
                ((EditText) modifications.findViewById(R.id.phoneEditText)).getError().toString());
        assertFalse(modifications.isFinishing());

        type(modifications, R.id.phoneEditText, "06 98 76 54 32");
        modifications.findViewById(R.id.validation).performClick();
        assertTrue(modifications.isFinishing());
        // The preferences activity is taken through pause, stop and restart back to resume so it
        // shows the number again after the modification screen has closed.
        controller.pause().stop().restart().start().resume();
        // The typed number is stored normalised: "06 98 76 54 32" becomes "+33698765432", with
        // spaces removed and the leading 0 replaced by +33.
        waitUntil(() -> text(controller.get(), R.id.phone_number_info).equals("+33698765432"));
        assertTrue(shown(controller.get(), R.id.phone_number_info));
    }
}
