/*
 * Saves users through LoginDao into the app's database under Robolectric and reads the history
 * back as username/password strings to check its order, updates and deletion.
 */
package com.valnonor.sdk.db;

import static org.junit.Assert.assertEquals;

import com.valnonor.sdk.domain.LoggedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The login history: newest first, a re-saved user updated in place, delete removes one user. */
@RunWith(RobolectricTestRunner.class)
public class LoginDaoTest {
    /**
     * A fresh application in each test gives each test an empty history.
     */
    private final LoginDao dao = new LoginDao(RuntimeEnvironment.getApplication());

    private void save(String username, String password) throws InterruptedException {
        dao.saveUser(username, password);
        // The order is by save time in milliseconds.
        Thread.sleep(5);
    }

    private List<String> history() {
        List<String> rows = new ArrayList<>();
        for (LoggedUser u : dao.getHistoryUsers()) {
            rows.add(u.username + "/" + u.password);
        }
        return rows;
    }

    @Test
    public void newestFirstAndResavingUpdatesTheUser() throws Exception {
        save("alpha01", "pass01");
        save("beta01", "pass02");
        save("gamma01", "pass03");
        // Three distinct saves come back newest first.
        assertEquals(List.of("gamma01/pass03", "beta01/pass02", "alpha01/pass01"), history());
        // Re-saving alpha01 moves it to the front with its new password and keeps three rows, not
        // four.
        save("alpha01", "pass09");
        assertEquals(List.of("alpha01/pass09", "gamma01/pass03", "beta01/pass02"), history());
        // getLastUser gives the newest save, so its password is the updated one.
        assertEquals("pass09", dao.getLastUser().password);
    }

    @Test
    public void deleteRemovesOnlyThatUser() throws Exception {
        save("alpha01", "pass01");
        save("beta01", "pass02");
        save("gamma01", "pass03");
        // Deleting the middle user keeps the other two in their order.
        dao.deleteUser("beta01");
        assertEquals(List.of("gamma01/pass03", "alpha01/pass01"), history());
    }
}
