package com.lansavio;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;

/**
 * Starts the agent inside the app: keeps the context, installs the crash handler, prepares dex
 * loading and, off the main thread, connects to the reload server and polls it for changes.
 */
public class LansaVioBootstrap {

    private static final String TAG = LansaVioBootstrap.class.getSimpleName();
    private static final EventForwarder forwarder = new EventForwarder(ActivityMonitor.getInstance());
    private static boolean polling = false;

    public static void initialize(Application application) {
        start(application);
    }

    public static void initialize(Instrumentation instrumentation, boolean debug) {
        start(instrumentation.getTargetContext());
        AppLog.infoValue(TAG, "started by the instrumentation, debug", debug);
    }

    /**
     * Starts the instrumentation that the activity's extras name.
     */
    public static void launch(Activity activity) {
        CrashReporter.runInstrumentation(activity);
    }

    private static synchronized void start(Context context) {
        // the context comes first: the settings, read when the log starts, are found through it
        LansaVioHook.setContext(context);
        AppLog.infoDetail(TAG, "starting in " + context.getPackageName());
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashForwardHandler)) {
            CrashReporter.installCrashHandler(context, context.getPackageName(), null, true);
        }
        DexLoader.init();
        ClassHotLoader.addListener(forwarder);

        if (polling) return;
        Bundle settings = ReloaderState.getSettings();
        String host = settings == null ? null : settings.getString(ReloaderState.HOST_SETTING);
        int port = settings == null ? 0 : settings.getInt(ReloaderState.PORT_SETTING);
        if (host == null || port < 1) {
            AppLog.infoDetail(TAG, "no reload server in the manifest's meta-data, the app runs on without reloading");
            return;
        }
        polling = true;
        Thread poller = new Thread(new ChangePoller(host, port), "LansaVio-poller");
        poller.setDaemon(true);
        poller.start();
    }

    static synchronized void pollingStopped() {
        polling = false;
    }
}
