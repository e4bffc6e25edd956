/*
 * Saves a filled account, including its nested structure, through the controller that
 * NetworkModule provides. It then reads the account back and removes it.
 */
package fr.dalrolix.lec.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fr.dalrolix.lec.CorrelyceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: the account row saved, read back with its structure, and removed. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerDBControllerTest {

    @Test
    public void accountIsSavedReadBackAndRemoved() {
        // This guards that Robolectric runs with the app's own application class.
        assertEquals(CorrelyceApplication.class, RuntimeEnvironment.getApplication().getClass());
        UserManagerDBController controller = new NetworkModule().provideUserManagerDBController();
        AccountDTO account = new AccountDTO();
        account.setId("u7");
        account.setUsername("eleve");
        account.setPassword("secret");
        account.setMef("2111");
        account.setAnonymousId("anon-7");
        account.getStructure().setUai("0750001A");
        account.getStructure().setNomComplet("Lycée Voltaire");
        controller.saveAccount(account);

        AccountDTO read = controller.getAccount();
        // Equality rests on what AccountDTO.toString prints, and the password also gets its own
        // check.
        assertEquals(account.toString(), read.toString());
        assertEquals("secret", read.getPassword());

        controller.removeAccount();
        // After removal the controller gives null, not an empty account.
        assertNull(controller.getAccount());
    }
}
