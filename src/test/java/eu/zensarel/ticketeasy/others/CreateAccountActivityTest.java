/*
 * Checks the account creation screen from start to end. A ready, installed device fills in the
 * four form fields and taps the create button. The test then checks what follows: the screen
 * closes, a confirmation toast appears, the service reports itself online, and the stored user
 * information holds the typed email.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.others.AccountTestSupport.*;
import static org.junit.Assert.*;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceInstallation;
import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.zensarel.ticketeasy.R;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    @Test
    public void accountIsCreatedForThisPhoneAndTheScreenCloses() {
        deviceReady();
        installed();
        CreateAccountActivity create = open(CreateAccountActivity.class);
        type(create, R.id.editTextFirstName, "Paul");
        type(create, R.id.editTextName, "Martin");
        type(create, R.id.editTextEmail, "paul.martin@example.fr");
        type(create, R.id.editTextPassword, "Metro-99");
        create.findViewById(R.id.create_account_button).performClick();
        // The account is created off the click's own call stack, so the test waits for the
        // activity to finish before it reads the toast or the service state.
        waitUntil(create::isFinishing);
        assertEquals("Votre compte a bien été créé", ShadowToast.getTextOfLatestToast());
        assertTrue(new HMPServiceManagement(app()).getIsOnline());
        // A new HMPServiceInstallation reads back the stored user information, so this proves the
        // typed email was saved and not just shown on screen.
        assertEquals("paul.martin@example.fr", new HMPServiceInstallation(app()).getUserInformation().email);
    }
}
