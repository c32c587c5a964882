/*
 * Application subclass holding a public switch flag, mSwitchOn, that any holder of the app
 * instance can read or set through its accessors.
 */
package com.tellerio.yizhengtong.main;

import android.app.Application;

public class YizhengtongApp extends Application {
    private static YizhengtongApp mcontext;
    public boolean  mSwitchOn;
    public boolean ismSwitchOn() {
        return mSwitchOn;
    }

    public void setmSwitchOn(boolean mSwitchOn) {
        this.mSwitchOn = mSwitchOn;
    }



    @Override
    public void onCreate() {
        super.onCreate();

    }

}
