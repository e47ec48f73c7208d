/*
 * Drives the game's bridge with Game.send under keys such as sdk.account.*, app.*, native.* and
 * ta.*. Each test then checks the JSON reply that Game.lastReply recorded, the app's views and
 * window, or the lines the app logged. Every message and reply is an object with an ints array and
 * a strs array, built here by json() or EMPTY. Tests that need a ready SDK call init() first,
 * which stores consent so no dialog or delay comes; the first-run test clicks through the consent
 * view itself.
 */
package com.cocos.game;

import android.view.ViewGroup;
import android.view.WindowManager;

import com.cocos.game.start.Game;
import com.google.gson.JsonParser;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BridgeTest extends GameCase {

    /**
     * lastReply gives a pair whose index 1 is the reply's JSON text; null means the app has not
     * replied to that key, which tests use to show that a key was ignored.
     */
    private String reply(String key) {
        String[] r = game.lastReply(key);
        return r == null ? null : r[1];
    }

    /**
     * Reads the first int of the latest app.checksplash reply, which these tests treat as
     * milliseconds left; it throws if no such reply was recorded.
     */
    private int remainingMs() {
        return JsonParser.parseString(reply("app.checksplash")).getAsJsonObject().getAsJsonArray("ints").get(0).getAsInt();
    }

    /**
     * Counts any child beyond the first under the content view as the splash.
     */
    private boolean splashShown() {
        return ((ViewGroup) game.top().findViewById(android.R.id.content)).getChildCount() > 1;
    }

    /**
     * Returns the first matching line, not the last, so each prefix must be unique within a test;
     * "" when none matches lets assertEquals show that nothing was tracked.
     */
    private static String analytics(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TDAnalytics")) {
            if (item.msg.startsWith(start)) {
                return item.msg;
            }
        }
        return "";
    }

    @Test
    public void accountTypeIsFive() {
        game.send("sdk.account.type", EMPTY);
        assertEquals("{\"ints\":[5]}", reply("sdk.account.type"));
    }

    @Test
    public void firstRunAsksConsentAndSecondRunInitsAtOnce() {
        // On a first run, init shows the consent view; after tv_enter is clicked, checkinit
        // replies 0 until 600 ms of app time pass, then 1.
        game.send("sdk.account.init", EMPTY);
        game.click("tv_enter");
        assertEquals("1", Util.getSP(game.top(), "first"));
        assertTrue(served("service/getkefu").contains("\"a\":1"));
        assertTrue(served("service/activity").contains("\"code\":1"));
        game.send("sdk.account.checkinit", EMPTY);
        assertEquals("{\"ints\":[0],\"strs\":[\"\"]}", reply("sdk.account.checkinit"));
        game.waitMs(600);
        game.send("sdk.account.checkinit", EMPTY);
        assertEquals("{\"ints\":[1],\"strs\":[\"\"]}", reply("sdk.account.checkinit"));
        game.send("ta.getdata", EMPTY);
        assertNotNull(reply("ta.getdata"));

        // Relaunching keeps the stored "first" flag, so init skips the consent view and is ready
        // at once; clearing the log makes served() see only the second run's calls.
        game.close();
        ShadowLog.clear();
        game = Game.launch();
        game.send("sdk.account.init", EMPTY);
        assertNull(game.view("tv_enter"));
        assertTrue(served("service/getkefu").contains("\"a\":1"));
        game.send("sdk.account.checkinit", EMPTY);
        assertEquals("{\"ints\":[1],\"strs\":[\"\"]}", reply("sdk.account.checkinit"));
    }

    @Test
    public void checkInitRepliesStatusAndMessage() {
        game.send("sdk.account.checkinit", EMPTY);
        assertEquals("{\"ints\":[0],\"strs\":[\"\"]}", reply("sdk.account.checkinit"));
        init();
        game.send("sdk.account.checkinit", EMPTY);
        assertEquals("{\"ints\":[1],\"strs\":[\"\"]}", reply("sdk.account.checkinit"));
    }

    @Test
    public void roleLogReportsTheRoleOfTheChosenSubAccount() {
        // The role log names the sub-account as the account plus "_1" and also sets the SDK's
        // static server id and role level.
        String user = loginNewAccount();
        game.send("sdk.account.log", json(new int[0], "r1", "Hero", "30", "s1", "Server 1"));
        String log = served("user/setRole");
        assertTrue(log, log.contains("xh=" + user + "_1, c=r1, d=Hero, e=30, f=s1") && log.contains("\"a\":1"));
        assertEquals("s1", UConstants.SERVER_ID);
        assertEquals("30", UConstants.ROLE.getLevel());
    }

    @Test
    public void checkSplashKeepsTheSplashWhileTimeRemains() {
        // The int sent is in seconds: 600 gives a remaining time just under 600,000 ms, and 0 ends
        // the splash at once.
        game.send("app.checksplash", json(new int[]{600}));
        assertTrue(remainingMs() > 500_000 && remainingMs() <= 600_000);
        assertTrue(splashShown());
        game.send("app.checksplash", json(new int[]{0}));
        assertEquals(0, remainingMs());
        assertFalse(splashShown());
    }

    @Test
    public void checkSplashAfterItsTimeRepliesZeroAndHides() {
        // After 1000 ms of app time, a 1-second splash has already run out, so the first check
        // replies 0 and hides it.
        game.waitMs(1000);
        game.send("app.checksplash", json(new int[]{1}));
        assertEquals(0, remainingMs());
        assertFalse(splashShown());
    }

    @Test
    public void nativeClipboardAppInfoAndKeepScreenOn() {
        game.send("native.setClipboardData", json(new int[0], "邀请码 X1"));
        assertEquals("邀请码 X1", clip());
        game.send("app.info", EMPTY);
        // app.info replies the strs "3", "1.0.3" and an empty third string.
        assertEquals("{\"ints\":[],\"strs\":[\"3\",\"1.0.3\",\"\"]}", reply("app.info"));
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // 1 sets the window's keep-screen-on flag and 0 clears it.
        game.send("native.keepscreenon", json(new int[]{1}));
        assertTrue((game.top().getWindow().getAttributes().flags & keepOn) != 0);
        game.send("native.keepscreenon", json(new int[]{0}));
        assertEquals(0, game.top().getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void analyticsAnswersOnlyAfterInit() {
        // Before init, ta.getdata gets no reply at all.
        game.send("ta.getdata", EMPTY);
        assertNull(reply("ta.getdata"));
        init();
        game.send("ta.getdata", EMPTY);
        // After init, the strs start with the device's Android id and "Android" and end with the
        // version and a 36-character id.
        assertTrue(reply("ta.getdata").startsWith("{\"ints\":[],\"strs\":[\"" + Game.ANDROID_ID + "\",\"Android\","));
        assertTrue(reply("ta.getdata").matches(".*\"1\\.0\\.3\",\"[-0-9a-f]{36}\"]}"));
        // The id from ta.login and the time from ta.settime appear on each later track line;
        // ta.logout logs that id.
        game.send("ta.login", json(new int[0], "p1"));
        game.send("ta.settime", json(new int[]{2000000000}));
        game.send("ta.track", json(new int[]{1}, "lv", "k", "v"));
        String track = analytics("track lv ");
        assertTrue(track, track.contains("properties={\"k\":\"v\"} super={\"channel\":\"\"} account=p1 "));
        assertTrue(track, track.contains(" time=2000000"));
        game.send("ta.logout", EMPTY);
        assertEquals("logout p1", analytics("logout"));
    }

    @Test
    public void trackTypesItsPairsAndDropsUnknownTypesAndAnUnpairedTail() {
        init();
        game.send("ta.track", json(new int[]{2, 3, 3, 9}, "buy", "count", "3", "vip", "1", "off", "0", "x", "y", "tail"));
        assertTrue(analytics("track buy ").startsWith("track buy properties={\"count\":3,\"vip\":true,\"off\":false} "));
        // With only one type given, only the first pair is kept.
        game.send("ta.track", json(new int[]{1}, "short", "k", "v", "n", "1"));
        assertTrue(analytics("track short ").startsWith("track short properties={\"k\":\"v\"} "));
        // A value that fails its type, "2.5" as type 2, drops the whole event, so no track line
        // appears.
        game.send("ta.track", json(new int[]{2}, "bad", "count", "2.5"));
        assertEquals("", analytics("track bad "));
    }
}
