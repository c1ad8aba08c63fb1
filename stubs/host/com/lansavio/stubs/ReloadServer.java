/*
 * Stand-in for the reload server, the developer's IDE side that compiles, instruments and dexes
 * the app's classes and tells devices what to reload. JDK only. It serves what a folder holds:
 *   NAME.findClass      the /findClass answer for class NAME (the runtime id, the dex, the ITD block)
 *   NAME.getNewVersion  the /getNewVersion answer (the blocks E, D, TD, De)
 *   TYPE/ID             the /resource answer for type TYPE and resource id ID
 * /getChanges lists, once per change, the classes whose getNewVersion file is new or changed since
 * the session last asked (or registered with /init); anything missing is a 404.
 * Run: java stubs/host/com/lansavio/stubs/ReloadServer.java PORT FOLDER
 */
package com.lansavio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReloadServer {

    private static final String NEW_VERSION = ".getNewVersion";

    private final File folder;
    private final HttpServer server;
    /** per session, the content hash of each getNewVersion file when it was last listed */
    private final Map<String, Map<String, Integer>> sessions = new HashMap<>();
    /** the packages of the apps that registered, and the classes that they reported as changed */
    public final List<String> registered = new CopyOnWriteArrayList<>();
    public final List<String> changed = new CopyOnWriteArrayList<>();

    public ReloadServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new ReloadServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("reload server on 127.0.0.1:" + args[0] + ", serving " + new File(args[1]).getAbsolutePath());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        String command = exchange.getRequestURI().getPath().substring(1);
        String session = query.get("id");
        String name = query.get("name");
        if (!command.equals("getChanges")) System.out.println("reload server: " + command + " " + query);
        byte[] body = null;
        switch (command) {
            case "init":
                sessions.put(session, versions());
                registered.add(query.get("pckg"));
                body = new byte[0];
                break;
            case "getChanges":
                body = changes(session);
                break;
            case "findClass":
                body = read(new File(folder, name + ".findClass"));
                break;
            case "getNewVersion":
                body = read(new File(folder, name + NEW_VERSION));
                break;
            case "changed":
                changed.add(name);
                body = new byte[0];
                break;
            case "resource":
                body = read(new File(new File(folder, query.get("type")), query.get("resourceId")));
                break;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    private byte[] changes(String session) throws IOException {
        Map<String, Integer> listed = sessions.get(session);
        if (listed == null) return null;
        Map<String, Integer> now = versions();
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(blocks);
        for (Map.Entry<String, Integer> version : now.entrySet()) {
            if (!version.getValue().equals(listed.get(version.getKey()))) {
                System.out.println("reload server: changed for " + session + ": " + version.getKey());
                byte[] className = version.getKey().getBytes(StandardCharsets.UTF_8);
                out.writeInt(className.length);
                out.write(className);
            }
        }
        listed.putAll(now);
        return blocks.toByteArray();
    }

    private Map<String, Integer> versions() throws IOException {
        Map<String, Integer> versions = new HashMap<>();
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String fileName = file.getName();
            if (fileName.endsWith(NEW_VERSION)) {
                versions.put(fileName.substring(0, fileName.length() - NEW_VERSION.length()),
                        Arrays.hashCode(Files.readAllBytes(file.toPath())));
            }
        }
        return versions;
    }

    private static byte[] read(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }
}

