/*
 * Runs LansaVioBootstrap initialization when the application process starts, and boot offers the
 * same initialization for any other Application instance.
 */
package com.lansavio.android;

import android.app.Application;

import com.lansavio.LansaVioBootstrap;

public class LansaVioApplication extends Application {

    @Override
    public void onCreate() {
        LansaVioBootstrap.initialize(this);
    }

	public static void boot(Application application) {
		LansaVioBootstrap.initialize(application);
	}

}
