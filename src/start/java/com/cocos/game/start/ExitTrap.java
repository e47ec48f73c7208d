/*
 * Catches the app's System.exit while a Game runs. The app ends its process in two places (the
 * privacy dialog's tv_exit and sdk.account.exitgame); on a phone that closes the game, but here it
 * would end the JVM that runs the start or the tests. While armed, System.exit throws Exit instead
 * and the status is noted, so Game can report the end of the process and stop. Installed once per
 * JVM as a permissive SecurityManager that checks nothing else (Java 17 warns once that
 * setSecurityManager is deprecated). Disarmed, System.exit works as usual.
 */
package com.cocos.game.start;

import java.security.Permission;

final class ExitTrap extends SecurityManager {

    /** Thrown in place of ending the process. */
    static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    private static volatile boolean armed;
    private static volatile Integer status;

    private ExitTrap() {
    }

    /** Arms the trap (installing it the first time) and forgets any earlier exit. */
    static synchronized void arm() {
        status = null;
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            try {
                System.setSecurityManager(new ExitTrap());
            } catch (UnsupportedOperationException | SecurityException e) {
                System.out.println("note: System.exit cannot be caught here (" + e + ")");
                return;
            }
        }
        armed = true;
    }

    static void disarm() {
        armed = false;
    }

    /** The status the app asked to exit with since arm(), or null. */
    static Integer status() {
        return status;
    }

    @Override
    public void checkExit(int code) {
        if (armed) {
            status = code;
            throw new Exit(code);
        }
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
