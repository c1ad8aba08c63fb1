/*
 * Drives the calls to the reload server over real local sockets: a call before connecting,
 * connects that fail, a stub server serving files from a folder, and an HTTP server that accepts
 * the connect and fails everything after it.
 */
package com.lansavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.lansavio.stubs.ReloadServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The calls to the reload server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassChangeClientTest {

    @Test
    public void connectsToTheFirstReachableHostThenMakesEachCall() throws Exception {
        LansaVioHook.setContext(RuntimeEnvironment.getApplication());
        // Before any connect the client has no server, so a call must throw rather than return.
        try {
            ClassChangeClient.fetchChanges();
            fail("a call before connecting must throw");
        } catch (RuntimeException expected) {
        }
        // Binding port 0 and closing the socket leaves a free port with nothing listening.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertFalse(ClassChangeClient.connectToServer("127.0.0.1", closedPort));
        // A null host must fail the connect instead of throwing.
        assertFalse(ClassChangeClient.connectToServer(null, closedPort));

        File folder = Files.createTempDirectory("reload").toFile();
        ReloadServer server = new ReloadServer(0, folder);
        try {
            // Hosts are separated by ';' and the first one that answers is used; registering sends
            // the package name.
            assertTrue(ClassChangeClient.connectToServer("127.0.0.2;127.0.0.1", server.port()));
            assertEquals(Arrays.asList("com.lansavio"), server.registered);

            // A missing file on the server comes back as null for both fetches.
            assertNull(ClassChangeClient.fetchClassBytes("a.Missing"));
            assertNull(ClassChangeClient.fetchNewVersion("a.Missing"));
            // The stub serves class bytes from a file named after the class plus ".findClass".
            Files.write(new File(folder, "a.B.findClass").toPath(), new byte[] {1, 2});
            assertArrayEquals(new byte[] {1, 2}, ClassChangeClient.fetchClassBytes("a.B"));
            new File(folder, "layout").mkdir();
            Files.write(new File(folder, "layout/main").toPath(), new byte[] {3});
            assertArrayEquals(new byte[] {3}, ClassChangeClient.fetchResource("layout", "main"));

            // No changes is an empty array, not null; ChangePoller reads null as a server that
            // does not answer.
            assertArrayEquals(new byte[0], ClassChangeClient.fetchChanges());
            Files.write(new File(folder, "a.B.getNewVersion").toPath(), new byte[] {4});
            // A new version file puts the class in the change list as one block: length 0,0,0,3,
            // then "a.B".
            assertArrayEquals(new byte[] {0, 0, 0, 3, 'a', '.', 'B'}, ClassChangeClient.fetchChanges());
            assertArrayEquals(new byte[] {4}, ClassChangeClient.fetchNewVersion("a.B"));

            // notifyChanged reports success, and the server records the class name.
            assertTrue(ClassChangeClient.notifyChanged("a.C"));
            assertEquals(Arrays.asList("a.C"), server.changed);
        } finally {
            server.stop();
        }

        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] page = "Internal Server Error".getBytes();
            // Only /init gets 200, so the connect succeeds while every later call gets 500.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/init") ? 200 : 500, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        failing.start();
        try {
            assertTrue(ClassChangeClient.connectToServer("127.0.0.1", failing.getAddress().getPort()));
            // A 500 answer yields null, not the error page's bytes.
            assertNull(ClassChangeClient.fetchClassBytes("a.B"));
        } finally {
            failing.stop(0);
        }
    }
}
