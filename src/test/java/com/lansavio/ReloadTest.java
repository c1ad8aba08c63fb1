/*
 * Runs the app under Robolectric against a ReloadServer that serves files from a temporary folder,
 * and drives ClassHotLoader through a first load and a later reload. The server is started once
 * for the class. Each step first writes the server's answer as a file named after the class and
 * the request, then waits for the app to act on it. The helpers build those answers: dex compiles
 * a test class with D8, blocks frames byte arrays with length prefixes, and serialize writes
 * Java-serialized objects. waitFor polls a condition while running the main looper, so work posted
 * there, such as toasts, can happen.
 */
package com.lansavio;

import static java.lang.reflect.Modifier.PUBLIC;
import static java.lang.reflect.Modifier.STATIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuInflater;

import com.android.tools.r8.D8;
import com.android.tools.r8.D8Command;
import com.android.tools.r8.DirectoryClassFileProvider;
import com.android.tools.r8.OutputMode;
import com.android.tools.r8.origin.Origin;
import com.lansavio.android.LansaVio;
import com.lansavio.stubs.AppHost;
import com.lansavio.stubs.ReloadServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app, started from the manifest, loads and reloads classes from the server. */
@RunWith(RobolectricTestRunner.class)
public class ReloadTest {

    /**
     * This is the class that is loaded and then reloaded, and greet returns "v1" so the test can
     * tell which version runs.
     */
    public static class DemoActivity extends Activity {
        public static String greet() { return "v1"; }
    }

    /**
     * Dexed as the replacement for DemoActivity, and its greet returns "v2".
     */
    public static class NewVersion {
        public static String greet() { return "v2"; }
    }

    /**
     * Counts calls to invalidateOptionsMenu, so the test can see that a reload refreshes another
     * activity's menu.
     */
    public static class MenuActivity extends Activity {
        int invalidated;
        @Override public void invalidateOptionsMenu() { invalidated++; }
    }

    static File folder;
    static ReloadServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("reload").toFile();
        // The server listens on the port that the manifest names, which is where the app connects.
        server = AppHost.startServer(folder);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void loadsAClassThenReloadsItWhenTheServerListsItAsChanged() throws Exception {
        // The server adds the app's package to registered when the app calls /init, so loading can
        // begin only after that.
        waitFor(() -> !server.registered.isEmpty());
        String name = DemoActivity.class.getName();
        MethodInfo greet = new MethodInfo(PUBLIC | STATIC, "greet", "()Ljava/lang/String;", null, null);
        MethodInfo stop = new MethodInfo(PUBLIC, "stop", "()V", null, null);
        // The findClass answer has two blocks. The first is a 4-byte big-endian runtime id of 7
        // followed by the dex, and the second is the serialized ClassInfo that the later diff
        // compares against.
        write(name + ".findClass", blocks(concat(new byte[] {0, 0, 0, 7}, dex(DemoActivity.class)),
                serialize(new ClassInfo(Arrays.asList(greet, stop)))));

        Class<?> loaded = ClassHotLoader.loadClass(name);
        assertEquals(name, loaded.getName());
        // The class is defined from the dex in a new loader, so it is a different Class object
        // from the test's own DemoActivity.
        assertNotSame(DemoActivity.class, loaded);
        assertEquals("v1", loaded.getMethod("greet").invoke(null));
        // Registry entries are keyed by the internal name, with slashes instead of dots.
        Event event = Registry.get(0).lookup(name.replace('.', '/'));
        assertEquals(7, event.runtimeId);

        Activity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        MenuActivity other = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // After the reload, the test expects demo to be finishing and restarted, and other's menu
        // to be invalidated once.
        LansaVio._ir_2(demo);
        LansaVio._ir_3(other, new MenuInflater(other));
        final List<String> heard = new ArrayList<String>();
        ClassHotLoader.addListener((className, e) -> heard.add(className));

        MethodInfo start = new MethodInfo(PUBLIC, "start", "()V", null, null);
        byte[] newDex = dex(NewVersion.class);
        // The answer holds four blocks: the new dex twice, the new ClassInfo and an empty
        // TypeDelta. Writing the file changes its content hash, so the server's next /getChanges
        // lists this class.
        write(name + ".getNewVersion", blocks(newDex, newDex,
                serialize(new ClassInfo(Arrays.asList(new MethodInfo(PUBLIC | STATIC, "greet", "()Ljava/lang/String;", null, null), start))),
                serialize(new TypeDelta())));

        // The toast is the only signal that the reload has finished, so the checks below wait for
        // it.
        waitFor(() -> ("Reloaded class: " + name).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("v2", event.eClass.getMethod("greet").invoke(null));
        // Against the original greet and stop, start is added and so counts as changed, greet is
        // unmodified and stop is deleted.
        assertEquals(Arrays.asList(start), event.diff.getChangedMethods());
        assertEquals(Arrays.asList(stop), event.diff.getDeletedMethods());
        assertNotNull(event.typeDelta);
        assertEquals(Arrays.asList(name), heard);
        assertTrue(demo.isFinishing());
        assertEquals(name, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, other.invalidated);
    }

    @Test
    public void aMissingAnswerOrBlockOrRegistrationEndsInALoggedNull() throws Exception {
        waitFor(() -> !server.registered.isEmpty());
        // No findClass file exists for demo.Missing, so the server answers 404.
        assertNull(ClassHotLoader.loadClass("demo.Missing"));
        ClassHotLoader.reloadClass("demo.Missing");
        // This answer holds only two one-byte blocks, so the later blocks of a getNewVersion
        // answer are missing.
        write("demo.Half.getNewVersion", blocks(new byte[] {1}, new byte[] {2}));
        ClassHotLoader.reloadClass("demo.Half");
        byte[] newDex = dex(NewVersion.class);
        // This is a complete answer for a class that was never loaded through findClass, and the
        // expected message names demo.Unregistered.
        write("demo.Unregistered.getNewVersion", blocks(newDex, newDex,
                serialize(new ClassInfo(new ArrayList<MethodInfo>())), serialize(new TypeDelta())));
        ClassHotLoader.reloadClass("demo.Unregistered");

        List<String> logged = AgentStartTest.logged();
        // containsAll is used, so the order of these lines and any other log lines do not matter.
        assertTrue(logged.toString(), logged.containsAll(Arrays.asList("ClassHotLoader >>> bytes is null",
                "ClassHotLoader >>> E is null", "ClassHotLoader >>> TD is null", "ClassHotLoader >>> rt is null: demo.Unregistered")));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 tries 50 ms apart, about 15 seconds. Each try idles the main looper, and the
        // final assertion fails if the condition never held.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    static void write(String file, byte[] content) throws Exception {
        Files.write(new File(folder, file).toPath(), content);
    }

    static byte[] dex(Class<?> type) throws Exception {
        // The class file is read from the test classpath, and dots become slashes, so a nested
        // class resolves to its Outer$Inner.class file.
        byte[] classFile = StreamUtils.readAll(type.getResourceAsStream("/" + type.getName().replace('.', '/') + ".class"));
        Path out = Files.createTempDirectory("d8");
        // The test classes directory is given as classpath so D8 can resolve references to other
        // test classes, and DexIndexed output writes classes.dex into out.
        D8.run(D8Command.builder().addClassProgramData(classFile, Origin.unknown()).setMinApiLevel(21)
                .addClasspathResourceProvider(DirectoryClassFileProvider.fromDirectory(Paths.get("target/test-classes")))
                .setOutput(out, OutputMode.DexIndexed).build());
        return Files.readAllBytes(out.resolve("classes.dex"));
    }

    static byte[] blocks(byte[]... blocks) throws Exception {
        // Each block is its length, written by writeInt as 4 big-endian bytes, followed by its
        // bytes, so {7, 8} becomes 0, 0, 0, 2, 7, 8.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (byte[] block : blocks) {
            out.writeInt(block.length);
            out.write(block);
        }
        return bytes.toByteArray();
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    static byte[] serialize(Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        out.close();
        return bytes.toByteArray();
    }
}
