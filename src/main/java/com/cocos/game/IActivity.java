/*
 * Lets SdkAccountBase hide the splash screen and read the millisecond time at which it was shown.
 */
package com.cocos.game;

public interface IActivity {
    void hideSplash();
    long getSplashShowTime();
}
