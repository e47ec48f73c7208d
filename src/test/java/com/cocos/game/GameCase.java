package com.cocos.game;

import android.content.ClipboardManager;
import android.widget.TextView;

import com.cocos.game.start.Game;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.valnonor.sdk.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Each test launches the game (AppActivity against the platform stand-in server) through the
 * start's driver, and plays the script's and the player's part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Game.QUALIFIERS)
public abstract class GameCase {
    protected static final String EMPTY = "{\"ints\":[],\"strs\":[]}";

    protected Game game;
    private HttpServer replying;

    @Before
    public void launchGame() {
        game = Game.launch();
    }

    @After
    public void closeGame() {
        game.close();
        if (replying != null) replying.stop(0);
    }

    /** Init as on a second run: consent is stored, so no dialog and no delay. */
    protected void init() {
        Util.saveSP(RuntimeEnvironment.getApplication(), "first", "1");
        game.send("sdk.account.init", EMPTY);
    }

    /** Init, then log in with a new quick account and its sub-account; returns the account. */
    protected String loginNewAccount() {
        init();
        game.send("sdk.account.login", EMPTY);
        game.click("tab_quick");
        String username = text("et_username");
        game.click("btn");
        game.item("lv", 0);
        return username;
    }

    /** The SDK's log of its last encrypted call to this platform path (address, params, reply), or "". */
    protected static String served(String path) {
        String found = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("valnonor")) {
            if (item.msg.contains("/" + path + "\n")) {
                found = item.msg;
            }
        }
        return found;
    }

    /** The stand-in server's seed (seed.json as loaded); a test may change it before the app asks. */
    protected JsonObject seed() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(game.server(), "state"), "seed");
    }

    protected String text(String id) {
        return ((TextView) game.view(id)).getText().toString();
    }

    protected String clip() {
        ClipboardManager cm = game.top().getSystemService(ClipboardManager.class);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    protected String lastToast() {
        return game.toasts().get(game.toasts().size() - 1);
    }

    /** Base URL of a server that answers every request with body, as a broken platform might. */
    protected String replying(byte[] body) throws IOException {
        replying = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        replying.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        replying.start();
        return "http://localhost:" + replying.getAddress().getPort() + "/";
    }

    protected static String json(int[] ints, String... strs) {
        StringBuilder sb = new StringBuilder("{\"ints\":[");
        for (int i = 0; i < ints.length; i++) {
            sb.append(i == 0 ? "" : ",").append(ints[i]);
        }
        sb.append("],\"strs\":[");
        for (int i = 0; i < strs.length; i++) {
            sb.append(i == 0 ? "" : ",").append('"').append(strs[i]).append('"');
        }
        return sb.append("]}").toString();
    }
}
