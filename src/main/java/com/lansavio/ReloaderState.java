package com.lansavio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The agent's state in this process: the session, the settings, the classes to reload.
 */
public class ReloaderState {

    static final String TAG = ReloaderState.class.getSimpleName();
    static final String HOST_SETTING = "com.lansavio.host";
    static final String PORT_SETTING = "com.lansavio.port";
    static final String FILE_LOGGER_SETTING = "com.lansavio.fileLogger";

    /** Names of the changed classes, taken by ReloadWorker. */
    static final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

    private static final String sessionId = UUID.randomUUID().toString();
    private static final Set<String> hosts = Collections.synchronizedSet(new HashSet<String>());

    public static String getSessionId() {
        return sessionId;
    }

    public static String getAppPackageName() {
        Context ctx = LansaVioHook.getContext();
        return ctx == null ? null : ctx.getPackageName();
    }

    /** Records a class that was loaded from the server. */
    public static void addHost(String className) {
        hosts.add(className);
    }

    public static boolean isFileLoggerEnabled() {
        Bundle settings = getSettings();
        return settings != null && settings.getBoolean(FILE_LOGGER_SETTING);
    }

    /** The meta-data of the app's manifest, or null. */
    static Bundle getSettings() {
        Context ctx = LansaVioHook.getContext();
        if (ctx == null) return null;
        try {
            return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
