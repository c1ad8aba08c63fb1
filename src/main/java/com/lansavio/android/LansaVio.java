/*
 * Static entry points, each passing its Android arguments unchanged to a method of b and returning
 * nothing; the class keeps no state of its own.
 */
package com.lansavio.android;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.view.MenuInflater;

import com.lansavio.b;

public class LansaVio {

    public static void _ir_1(Instrumentation instrumentation){
        b.a(instrumentation);
    }
    /**
     * Shares its name with the Instrumentation overload. Java picks between them by argument type,
     * and both forward to b.a.
     */
    public static void _ir_1(Application application) {
        b.a(application);
    }
    public static void _ir_2(Activity activity){
        b.a(activity);
    }
    public static void _ir_3(Activity activity, MenuInflater menuInflater){
        b.a(activity, menuInflater);
    }
    public static void _ir_4(Activity activity){
        b.b(activity);
    }
    public static void _ir_5(Activity activity){
        b.c(activity);
    }
}
