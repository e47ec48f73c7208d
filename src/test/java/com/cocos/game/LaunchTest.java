/*
 * Logs in with a fresh quick account and checks that the login reply names its first sub-account,
 * the account plus "_1".
 */
package com.cocos.game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends GameCase {

    @Test
    public void quickAccountLogsInWithItsSubAccount() {
        String username = loginNewAccount();
        assertEquals(username + "_1", game.lastReply("sdk.account.login")[1].split("\"")[5]);
    }
}
