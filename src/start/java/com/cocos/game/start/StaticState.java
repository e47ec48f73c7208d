package com.cocos.game.start;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The app keeps singletons and settings in static fields, and Robolectric keeps one class loader
 * for many launches. The first launch notes every static field of the app's stateful classes; each
 * later launch puts them back, so every launch starts like a fresh process.
 */
final class StaticState {
    private static final String[] CLASSES = {
            "com.cocos.game.JsbBridgeMgr", "com.cocos.game.NativeApi", "com.cocos.game.ThinkingSDK",
            "com.cocos.game.SdkAccountBase", "com.cocos.lib.JsbBridge",
            "com.valnonor.sdk.ValnonorSDKManager", "com.valnonor.sdk.util.UConstants",
            "com.valnonor.sdk.util.NetWork", "com.valnonor.sdk.util.NetUtil",
            "com.valnonor.sdk.window.FloatWindowManager", "cn.thinkingdata.analytics.TDAnalytics"};
    private static Map<Field, Object> initial;

    private StaticState() {
    }

    static void reset() throws Exception {
        if (initial == null) {
            initial = new HashMap<>();
            for (String name : CLASSES) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        initial.put(field, copy(field.get(null)));
                    }
                }
            }
            return;
        }
        for (Map.Entry<Field, Object> entry : initial.entrySet()) {
            Field field = entry.getKey();
            if (!Modifier.isFinal(field.getModifiers())) {
                field.set(null, copy(entry.getValue()));
            } else if (field.get(null) instanceof Collection) {
                ((Collection<?>) field.get(null)).clear();
            }
        }
    }

    private static Object copy(Object value) throws Exception {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof org.json.JSONObject) {
            return new org.json.JSONObject(value.toString());
        }
        return value;
    }
}
