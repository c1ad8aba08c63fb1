/*
 * Stand-in for the device runtime's dex loading: under Robolectric dalvik.system.DexFile loads
 * nothing. This shadow turns the dex into JVM classes with dex2jar and defines them, as the runtime
 * does, in a class loader whose parent is the loader given. Named in robolectric.properties.
 */
package com.lansavio.stubs;

import com.googlecode.d2j.dex.Dex2jar;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(DexFile.class)
public class ShadowDexFile {

    /** binary name ("a.b.C") to class file bytes */
    private final Map<String, byte[]> classes = new LinkedHashMap<>();
    private ClassLoader loader;

    /** Reads classes.dex from the jar at sourcePathName. */
    @Implementation
    protected static DexFile loadDex(String sourcePathName, String outputPathName, int flags) throws IOException {
        byte[] dex;
        try (ZipFile jar = new ZipFile(sourcePathName)) {
            dex = jar.getInputStream(jar.getEntry("classes.dex")).readAllBytes();
        }
        Path dir = Files.createTempDirectory("dex2jar");
        Path converted = dir.resolve("classes.jar");
        Dex2jar.from(dex).to(converted);

        DexFile dexFile = Shadow.newInstanceOf(DexFile.class);
        ShadowDexFile shadow = Shadow.extract(dexFile);
        try (ZipFile jar = new ZipFile(converted.toFile())) {
            for (ZipEntry entry : Collections.list(jar.entries())) {
                String name = entry.getName();
                if (name.endsWith(".class")) {
                    String className = name.substring(0, name.length() - 6).replace('/', '.');
                    shadow.classes.put(className, jar.getInputStream(entry).readAllBytes());
                }
            }
        }
        converted.toFile().delete();
        new File(dir.toString()).delete();
        return dexFile;
    }

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(classes.keySet());
    }

    /** Defines the class from this dex, not from the parent, as the runtime does. */
    @Implementation
    protected synchronized Class<?> loadClass(String name, ClassLoader parent) {
        if (loader == null) {
            loader = new ClassLoader(parent) {
                @Override
                protected synchronized Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                    byte[] bytes = classes.get(className);
                    if (bytes == null) return super.loadClass(className, resolve);
                    Class<?> loaded = findLoadedClass(className);
                    return loaded != null ? loaded : defineClass(className, bytes, 0, bytes.length);
                }
            };
        }
        try {
            return loader.loadClass(name.replace('/', '.'));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
