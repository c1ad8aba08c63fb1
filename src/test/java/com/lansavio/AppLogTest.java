/*
 * Checks the app log with the file logger on, as the manifest sets it: info reaches logcat and the
 * file, trace reaches the file only, and echo shows a toast. The file also holds the bootstrap's
 * start line, so the file log is already running when the agent starts.
 */
package com.lansavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's log, with the file logger on as the manifest sets it. */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    @Test
    public void theLogReachesLogcatAndTheFileAndEchoShowsAToast() throws Exception {
        AppLog.info("to both");
        AppLog.trace("to the file only");
        AppLog.echo("shown");
        // The toast is posted to the main looper, so it shows only after idling.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AgentStartTest.logged().contains("to both"));
        assertFalse(AgentStartTest.logged().contains("to the file only"));
        // The file lives under external storage in the LansaVio folder; each line carries its
        // level and message.
        String file = new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "LansaVio/LansaVio-c.log").toPath()), "UTF-8");
        assertTrue(file.contains("INFO >>> LansaVioBootstrap >>> starting in com.lansavio"));
        assertTrue(file.contains("INFO >>> to both"));
        assertTrue(file.contains("TRACE >>> to the file only"));
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
    }

}
