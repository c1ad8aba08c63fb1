/*
 * Loads classes whose dex bytes come from a server and swaps in new versions of them while the
 * program runs. loadClass fetches a payload, splits an optional runtime-id prefix from the dex
 * data, and defines the class through DexLoader. When a prefix was present, it registers the class
 * in the shared Registry along with its deserialized ClassInfo. reloadClass fetches four blocks,
 * looks up the class's Event in that same Registry by slash-separated name, updates it, then
 * notifies the listeners in the shared set. Failures are logged and end the call early; loadClass
 * then returns null.
 */
package com.lansavio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassHotLoader {

    private static final String tag = ClassHotLoader.class.getSimpleName();
    /**
     * Pattern searched for in the fetched bytes; its first match marks where the dex data starts.
     */
    private static final byte[] dexMagic = "dex".getBytes();

    /**
     * Synchronized so listeners can be added or removed from any thread; a listener equal to one
     * already present is kept once.
     */
    private static final Set<EventListener> listeners = Collections.synchronizedSet(new HashSet<EventListener>());

    /**
     * Returns the defined class, or null when fetching, parsing, the magic search or the type-info
     * block fails; any exception is caught, printed and turned into null.
     */
    public static Class<?> loadClass(String className) {

        try {
            byte[] answer = ServerConnector.fetchClassBytes(className);
            ByteBuffer buffer;
            try {
                buffer = StreamUtils.readBuffer(StreamUtils.wrap(answer));
            } catch (IOException e) {
                AppLog.error(tag, "find class failed", e);
                return null;
            }

            AppLog.tracePair(tag, "get bytes");

            // The first block holds the class payload: an optional prefix followed by the dex
            // bytes.
            byte[] bytes = StreamUtils.readBlock(buffer);
            if (bytes == null) {
                AppLog.infoPair(tag, "bytes is null");
                return null;
            }

            AppLog.tracePair(tag, "class bytes loaded: " + className);

            int magic = indexOf(bytes, dexMagic);
            if (magic == -1) {
                AppLog.tracePair(tag, "magic byte not found: " + className);
                return null;
            } else if (magic < 0) {
                AppLog.tracePair(tag, "can't load code: " + magic + " name: " + className);
                return null;
            }

            ByteBuffer runtimeIdBytes = null;
            byte[] dexBytes;

            // bytes before the dex magic hold the runtime id
            if (magic > 0) {
                AppLog.tracePair(tag, " extracting rtId's: " + className);
                // Example: a match at index 4 gives prefix bytes 0 to 3 and dex data from index 4
                // to the end.
                dexBytes = Arrays.copyOfRange(bytes, magic, bytes.length);
                runtimeIdBytes = ByteBuffer.wrap(Arrays.copyOfRange(bytes, 0, magic));
            } else {
                AppLog.tracePair(tag, " regular bytes " + className);
                dexBytes = bytes;
            }

            List<Class<?>> classList = DexLoader.loadClasses(dexBytes);
            // Only the first class is used; an empty list throws here and ends in the outer catch,
            // returning null.
            Class<?> clazz = classList.get(0);

            String clname = clazz.getName();
            // Names containing "$" or "__I" are not recorded as hosts.
            if (!clname.contains("$") && !clname.contains("__I")) {
                AppLog.tracePair(tag, " monitoring classes: " + className);
                ReloaderState.addHost(clname);
            }

            if (clazz == null) {
                return clazz;
            } else {
                AppLog.tracePair(tag, "class found: " + className);
            }

            if (runtimeIdBytes == null) {
                return clazz;
            }
            AppLog.tracePair(tag, "getting rt id " + className);
            // Reads the first four prefix bytes as a big-endian int, ByteBuffer's default order; a
            // shorter prefix throws BufferUnderflowException, which the outer catch turns into
            // null.
            int runtimeId = runtimeIdBytes.getInt();
            AppLog.tracePair(tag, "rt id= " + runtimeId + " > " + className);


            AppLog.tracePair(tag, "get ITD");
            // Second block of the same buffer, so it must follow the class payload.
            byte[] itdBytes = StreamUtils.readBlock(buffer);

            if (itdBytes != null) {
                ClassInfo original = (ClassInfo) Serializer.deserialize(itdBytes);
                Registry registry = Registry.get(0);
                registry.register(clazz, runtimeId, original);
            } else {
                AppLog.infoPair(tag, "ITD is null");
                // Returns null even though the class was already defined and possibly added as a
                // host.
                return null;
            }

            return clazz;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pushes a new version into the class's registered Event; a missing block, an unknown class or
     * any exception only logs and returns.
     */
    public static void reloadClass(String className) {
        AppLog.infoDetail(tag, "reloading: " + className);
        
        byte[] data = ClassChangeClient.fetchNewVersion(className);
        ByteBuffer buffer;
        try {
            buffer = StreamUtils.readBuffer(StreamUtils.wrap(data));
        } catch (IOException e) {
            AppLog.error(tag, "getNewVersion failed", e);
            return;
        }

        AppLog.tracePair(tag, "get E");
        // E, D, TD and De are read one after another from one buffer, so the sender must use this
        // order; any missing block aborts before anything is loaded.
        byte[] E = StreamUtils.readBlock(buffer);
        if (E == null) {
            AppLog.infoPair(tag, "E is null");
            return;
        }

        AppLog.tracePair(tag, "get D");
        byte[] D = StreamUtils.readBlock(buffer);
        if (D == null) {
            AppLog.infoPair(tag, "D is null");
            return;
        }
        
        AppLog.tracePair(tag, "get TD");
        byte[] TD = StreamUtils.readBlock(buffer);
        if (TD == null) {
            AppLog.infoPair(tag, "TD is null");
            return;
        }

        AppLog.tracePair(tag, "get De");
        byte[] De = StreamUtils.readBlock(buffer);
        if (De == null) {
            AppLog.infoPair(tag, "De is null");
            return;
        }

        try {
            // Deserialized before dex loading, so a malformed block fails before any class is
            // defined.
            ClassInfo current = (ClassInfo) Serializer.deserialize(TD);
            TypeDelta typeDelta = (TypeDelta) Serializer.deserialize(De);

            AppLog.infoDetail(tag, "loading proxy: " + className);
            List<Class<?>> eClasses = DexLoader.loadClasses(E);
            List<Class<?>> dClasses = DexLoader.loadClasses(D);
            AppLog.infoDetail(tag, "loading proxy..done: " + className);

            // Registry keys use slashes: com.foo.Bar becomes com/foo/Bar.
            String key = className.replace(".", "/");
            Registry registry = Registry.get(0);

            Event event = registry.lookup(key);
            if (event == null) {
                AppLog.infoPair(tag, "rt is null: " + className);
                return;
            }

            // Passes the current time in milliseconds, the first class from D and from E, the new
            // ClassInfo and the TypeDelta.
            event.update(System.currentTimeMillis(), dClasses.get(0), eClasses.get(0), current, typeDelta);

            AppLog.infoDetail(tag, "reloading...done: " + className);

            AppLog.echo("Reloaded class: " + className);

            // Each listener runs in its own try, so one failing listener does not stop the rest;
            // listeners run only after a successful update.
            for (EventListener listener : listeners) {
                try {
                    listener.onEvent(className, event);
                } catch (Exception e) {
                    AppLog.error(tag, "error in listener", e);
                }
            }

        } catch (Exception e) {
            AppLog.error(tag, "can't reload: " + className, e);
        }

    }

    public static void addListener(EventListener listener) {
        listeners.add(listener);
    }
    
    public static void removeListener(EventListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Finds the first occurrence of pattern; returns -1 for null input or no match and 0 for an
     * empty pattern.
     */
    private static int indexOf(byte[] data, byte[] pattern) {
        if (data == null || pattern == null) return -1;
        if (pattern.length == 0) return 0;

        int result = -1;
        // Start positions stop where the pattern still fits: data of length 5 and a pattern of
        // length 3 try starts 0 to 2. Data shorter than the pattern tries none and returns -1.
        patternCheck:
        for (int i = 0; i < data.length - pattern.length + 1; i++) {

            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    // A mismatch moves straight to the next start position.
                    continue patternCheck;
                }
            }

            result = i;
            break;
        }

        return result;
    }
}
