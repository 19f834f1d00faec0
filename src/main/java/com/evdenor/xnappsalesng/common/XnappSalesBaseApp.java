package com.evdenor.xnappsalesng.common;

import android.content.Context;

import l4.a_2;
import l4.b_2;

public class XnappSalesBaseApp extends b_2 {


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The base context is attached first, so this is already a usable Context here.
        a_2.d(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
