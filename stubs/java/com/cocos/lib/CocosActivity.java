/*
 * Stand-in for the Cocos engine's game activity (com.cocos.lib.CocosActivity), which cannot be had
 * here. It is a plain Activity whose content is a plain view standing for the game's surface; the
 * engine, its renderer and its script runtime are not rebuilt.
 */
package com.cocos.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class CocosActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View surface = new View(this);
        surface.setBackgroundColor(Color.rgb(32, 48, 64));
        setContentView(surface);
    }
}
