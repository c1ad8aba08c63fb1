/*
 * Holds the bootstrap's context in one unlocked static field; both getters return null until it is
 * set.
 */
package com.lansavio;

import android.content.Context;

/**
 * Keeps the context that started the agent.
 */
public class LansaVioHook {

    private static Context context;

    static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context == null ? null : context.getApplicationContext();
    }
}
