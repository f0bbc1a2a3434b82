/*
 * Checks the account screen of an installed device: account creation is not offered, and the login
 * entry opens LoginActivity.
 */
package eu.zensarel.ticketeasy.others;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static eu.zensarel.ticketeasy.others.AccountTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.zensarel.ticketeasy.R;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @Test
    public void loginOpensLoginAndAccountCreationWaitsForTheMigration() {
        deviceReady();
        installed();
        MyAccountActivity account = open(MyAccountActivity.class);
        // MigrationHelper says step 0 is in progress: no account can be created meanwhile.
        assertFalse(shown(account, R.id.create_account));
        account.findViewById(R.id.login).performClick();
        // Tapping login must start LoginActivity and nothing else.
        assertStarted(LoginActivity.class);
    }
}
