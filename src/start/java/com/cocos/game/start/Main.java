/*
 * The start's entry point: `mvn -q test-compile exec:java -Dexec.args=FILE` (see the pom) runs
 * StartRun, under Robolectric, on the commands file FILE, prints any failure and exits non-zero
 * on failure. It exits with System.exit because the app's thread pool keeps non-daemon threads.
 */
package com.cocos.game.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) {
        if (args.length < 1 || args[0].isEmpty()) {
            System.err.println("usage: Main COMMANDS_FILE");
            System.exit(2);
        }
        File file = new File(args[0]);
        if (!file.isFile()) {
            System.err.println("no commands file: " + file.getAbsolutePath());
            System.exit(2);
        }
        System.setProperty(StartRun.COMMANDS, file.getAbsolutePath());
        // Robolectric instruments android-all itself rather than using its preinstrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        int code;
        try {
            Result result = new JUnitCore().run(StartRun.class);
            for (Failure f : result.getFailures()) {
                System.out.println("FAILED: " + f.getTestHeader());
                System.out.println(f.getTrace());
            }
            code = result.wasSuccessful() ? 0 : 1;
            System.out.println(result.wasSuccessful() ? "start: done" : "start: failed");
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            code = 1;
        }
        System.out.flush();
        System.exit(code);
    }
}
