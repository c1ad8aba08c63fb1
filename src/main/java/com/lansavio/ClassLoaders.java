package com.lansavio;

import android.content.Context;

public class ClassLoaders {

    /**
     * The app's class loader, the parent of the classes loaded from dex.
     */
    public static ClassLoader getParentLoader() {
        Context ctx = LansaVioHook.getContext();
        return ctx != null ? ctx.getClassLoader() : ClassLoaders.class.getClassLoader();
    }
}
