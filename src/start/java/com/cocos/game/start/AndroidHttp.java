/*
 * As on a phone, the app's http: URLs go through Android's own HTTP stack: the OkHttp handler that
 * android-all carries, which (unlike the JVM's) lets a POST write its body without
 * setDoOutput(true), as NetUtil does. Installed once per JVM, by Game.launch.
 */
package com.cocos.game.start;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

final class AndroidHttp {
    private static final String INSTALLED = "com.cocos.game.start.androidHttp";

    private AndroidHttp() {
    }

    static synchronized void install() {
        // A system property, since each Robolectric class loader has its own statics.
        if (System.getProperty(INSTALLED) != null) {
            return;
        }
        System.setProperty(INSTALLED, "true");
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                return "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null;
            }
        });
    }
}
