/*
 * The start's one run: launches the game with the stand-in server and plays the commands file
 * named by the system property start.commands, echoing each command. Not named like a test, so
 * `mvn test` never runs it; Main runs it through JUnit. With -Dstart.log=true the app's
 * android.util.Log lines are printed too.
 */
package com.cocos.game.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Game.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartRun {

    /** System property naming the commands file. */
    public static final String COMMANDS = "start.commands";

    @Test
    public void play() throws Exception {
        String name = System.getProperty(COMMANDS);
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("set -D" + COMMANDS + "=FILE");
        }
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        Path file = Paths.get(name);
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        try (Game game = Game.launch()) {
            System.out.println("server: " + game.server().baseUrl());
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).strip();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    game.command(line);
                } catch (RuntimeException | Error e) {
                    throw new AssertionError(file.getFileName() + ":" + (i + 1) + ": " + line + ": " + e, e);
                }
                if (game.exitStatus() != null) {
                    System.out.println("(the app's process has ended; the rest of the file is not played)");
                    break;
                }
            }
        }
    }
}
