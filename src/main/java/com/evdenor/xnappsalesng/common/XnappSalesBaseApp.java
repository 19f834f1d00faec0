/*
 * Application class that calls MultiDex.install once the base context is attached; its onCreate
 * adds nothing beyond the default.
 */
package com.evdenor.xnappsalesng.common;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class XnappSalesBaseApp extends MultiDexApplication {


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
