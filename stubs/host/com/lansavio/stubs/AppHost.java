/*
 * Stand-in for the device that hosts the app, the start of the agent here. It runs the stand-in
 * reload server on the port that the manifest names, lets Robolectric start the app from the
 * manifest (its Application), then starts LansaVioActivity with the extras that name the
 * manifest's instrumentation, and prints what the agent logs.
 * Run: mvn test -Dtest=AppHost [-Dhost.seconds=N] [-Dhost.folder=DIR]
 * (N seconds, or until stopped; DIR is the server's folder, "reload" by default).
 */
package com.lansavio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lansavio.android.LansaVioActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static String manifest;

    @BeforeClass
    public static void begin() throws Exception {
        ShadowLog.stream = System.out;
        startServer(new File(System.getProperty("host.folder", "reload")));
    }

    /** Runs the stand-in reload server on the port that the manifest names. */
    public static ReloadServer startServer(File folder) throws Exception {
        manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        return new ReloadServer(Integer.parseInt(find("\"com.lansavio.port\"\\s+android:value=\"(\\d+)\"")), folder);
    }

    private static String find(String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(manifest);
        matcher.find();
        return matcher.group(1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(app, LansaVioActivity.class)
                .putExtra("packageName", app.getPackageName())
                .putExtra("name", find("<instrumentation\\s+android:name=\"([\\w.]+)\""))
                .putExtra("isDebug", false);
        Robolectric.buildActivity(LansaVioActivity.class, launch).setup();

        long seconds = Long.getLong("host.seconds", 0);
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
