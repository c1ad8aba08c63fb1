/*
 * Runs with the manifest's Application, with one reload server started for the class in a
 * temporary folder. The tests cover the agent's start from that Application and from the runner,
 * the launcher activity that starts an instrumentation, the crash dialog's two buttons, and the
 * uncaught-exception handler chain.
 */
package com.lansavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.lansavio.android.LansaVioActivity;
import com.lansavio.android.LansaVioApplication;
import com.lansavio.android.LansaVioRunner;
import com.lansavio.stubs.AppHost;
import com.lansavio.stubs.ReloadServer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The start from the manifest's Application, the runner and the launcher, the crash parts. */
@RunWith(RobolectricTestRunner.class)
public class AgentStartTest {

    static ReloadServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The class's tests share this server; the folder is what the server serves from.
        server = AppHost.startServer(Files.createTempDirectory("reload").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theApplicationStartsTheAgentWhichRegistersWithTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LansaVioApplication);
        assertSame(app, LansaVioHook.getContext());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashForwardHandler);
        // Registration happens on the poller thread, so the test waits until the server has
        // recorded the package name.
        ReloadTest.waitFor(() -> server.registered.contains("com.lansavio"));
    }

    @Test
    public void theRunnerStartsTheAgentOnItsTargetContext() {
        ContextWrapper target = new ContextWrapper(RuntimeEnvironment.getApplication());
        LansaVioRunner runner = new LansaVioRunner();
        // Sets the runner's private field by reflection so its start sees this wrapper; the assert
        // requires exactly it as the kept context.
        ReflectionHelpers.setField(runner, "mAppContext", target);
        runner.onCreate(new Bundle());
        assertSame(target, LansaVioHook.getContext());
    }

    @Test
    public void theLauncherStartsTheNamedInstrumentationAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        // The extras name the package, the instrumentation class and the debug flag that the
        // launcher hands on.
        Intent intent = new Intent(app, LansaVioActivity.class).putExtra("packageName", "com.lansavio")
                .putExtra("name", LansaVioRunner.class.getName()).putExtra("isDebug", false);
        LansaVioActivity activity = Robolectric.buildActivity(LansaVioActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        // The launcher finishes at once, and the false debug extra must reach the bootstrap's log
        // line.
        assertTrue(logged().contains("LansaVioBootstrap >>> started by the instrumentation, debug false"));
    }

    @Test
    public void theCrashDialogRestartsTheAppOnYesAndIsDismissedOnNo() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a launcher activity for the package so the restart has an intent to start;
        // without it the Yes button would only log and finish.
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.lansavio";
        main.activityInfo.name = "com.lansavio.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.lansavio"), main);
        // "crush" is the extra key the crash handler puts on its intent.
        Intent crush = new Intent(app, LansaVioActivity.class).putExtra("crush", true);

        LansaVioActivity first = Robolectric.buildActivity(LansaVioActivity.class, crush).setup().get();
        AlertDialog yes = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ops...", shadowOf(yes).getTitle());
        yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.lansavio.Main", shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        LansaVioActivity second = Robolectric.buildActivity(LansaVioActivity.class, crush).setup().get();
        AlertDialog no = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(no.isShowing());
        // No only dismisses the dialog; the activity stays.
        assertFalse(second.isFinishing());
    }

    @Test
    public void anUncaughtExceptionBringsUpTheDialogAndReachesThePreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Throwable> previous = new ArrayList<Throwable>();
        // This handler stands in as the previous one, which installCrashHandler must wrap and
        // call.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(e));
        CrashReporter.installCrashHandler(app, "com.lansavio", null, true);
        final RuntimeException boom = new RuntimeException("boom");
        Thread crashing = new Thread(() -> { throw boom; });
        crashing.start();
        // join returns after the dying thread has run its uncaught handler, so both effects are in
        // place.
        crashing.join();

        // Exactly one delivery, of the same exception, plus a dialog intent carrying the crash
        // extra.
        assertEquals(1, previous.size());
        assertSame(boom, previous.get(0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LansaVioActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("crush", false));
    }

    /**
     * Collects the logcat messages under AppLog's tag; AppLogTest uses it too.
     */
    static List<String> logged() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppLog.TAG)) messages.add(item.msg);
        return messages;
    }
}
