package com.lansavio;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.view.MenuInflater;

/**
 * The hooks behind LansaVio: the start, then the activity lifecycle in order.
 */
public class b {

    public static void a(Instrumentation instrumentation) {
        LansaVioBootstrap.initialize(instrumentation, false);
    }

    public static void a(Application application) {
        LansaVioBootstrap.initialize(application);
    }

    // created
    public static void a(Activity activity) {
        ActivityMonitor.getInstance().track(activity);
    }

    // options menu built
    public static void a(Activity activity, MenuInflater menuInflater) {
        ActivityMonitor.getInstance().onOptionsMenu(activity);
    }

    // a later lifecycle step: an activity created before the agent started is tracked from here
    public static void b(Activity activity) {
        ActivityMonitor.getInstance().track(activity);
    }

    // destroyed
    public static void c(Activity activity) {
        ActivityMonitor.getInstance().untrack(activity);
    }
}
