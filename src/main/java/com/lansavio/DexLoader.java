/*
 * Turns raw dex bytes into loaded classes. init records the app's cache directory once;
 * writeTempJar then packs the bytes as a single classes.dex entry into a temporary jar there.
 * loadClasses opens that jar with DexFile, sending the optimized output to a second temporary
 * file, and loads each class it lists through the parent loader from ClassLoaders. Any failure
 * while loading is rethrown as is, checked exceptions included.
 */
package com.lansavio;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class DexLoader {

    private static final String TAG = DexLoader.class.getSimpleName();
    private static final String DEX_ENTRY_NAME = "classes.dex";

    private static File cacheDir = null;

    /**
     * Idempotent once it has succeeded; it returns false while LansaVioHook has no context, so it
     * can be called again later.
     */
    public synchronized static boolean init() {
        if (cacheDir != null) return true;
        Context ctx = LansaVioHook.getContext();
        if (ctx != null) {
            cacheDir = ctx.getCacheDir();
            AppLog.infoDetail(TAG, "cache loc "+ cacheDir);
            return true;
        } else {
            return false;
        }
    }

    private static File writeTempJar(byte[] classBytes) throws IOException {
        // createTempFile adds its own unique part to this prefix, so two jars created in the same
        // millisecond still get distinct files.
        String name = "IR_temp_"+System.currentTimeMillis();
        AppLog.tracePair(TAG, "ctf..: "+name);
        File tmp = File.createTempFile(name, ".jar", getCacheDir());
        // Only asks for removal when the process exits normally; the files stay in the cache
        // directory until then.
        tmp.deleteOnExit();
        AppLog.tracePair(TAG, "ctf...done: "+name);

        JarOutputStream jout = new JarOutputStream(new FileOutputStream(tmp));
        try {
            // A jar whose single entry is named classes.dex is the layout DexFile reads from.
            JarEntry entry = new JarEntry(DEX_ENTRY_NAME);
            jout.putNextEntry(entry);
            jout.write(classBytes, 0, classBytes.length);
            jout.closeEntry();
            jout.flush();
        } finally {
            jout.close();
        }

        return tmp;
    }

    public static List<Class<?>> loadClasses(byte[] classBytes) {
        try {
            ClassLoader parent = ClassLoaders.getParentLoader();

            File tmpJar = writeTempJar(classBytes);
            String optName = "opt" + System.currentTimeMillis();
            // This second file receives the optimized form that DexFile.loadDex writes; it lives
            // in the same cache directory as the jar.
            File tmpOpt = File.createTempFile(optName, "dex", getCacheDir());
            tmpOpt.deleteOnExit();
            AppLog.tracePair(TAG, "loading data..");
            DexFile dex = DexFile.loadDex(tmpJar.getAbsolutePath(), tmpOpt.getAbsolutePath(), 0);
            AppLog.tracePair(TAG, "loading data.. done");
            List<Class<?>> classes = new ArrayList<Class<?>>();
            Enumeration<String> names = dex.entries();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                AppLog.tracePair(TAG, "loading bytes: " + name);
                // The parent loader is passed as the loader the new classes are tied to, so their
                // references to other classes are resolved through it.
                Class<?> cls = dex.loadClass(name, parent);
                AppLog.tracePair(TAG, "loading bytes... done: " + name);
                classes.add(cls);            
            }
            return classes;
        } catch (Throwable t) {
            // sneakyThrow never returns normally; the throw keyword only satisfies the compiler
            // that this path ends.
            throw sneakyThrow(t);
        }
    }

    private static File getCacheDir() {
        return cacheDir;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
