/*
 * Talks over plain HTTP GET to a change server that supplies class bytes, resources and change
 * lists for this app session. connectToServer must succeed first: it picks the first reachable
 * host, stores baseUrl and registers the session through the init endpoint, and every fetch and
 * notifyChanged throws until that registration has returned true. Every request carries the
 * session id from ReloaderState and uses a fresh AndroidHttpClient with a 3000 ms connect and 5000
 * ms read timeout, closed afterwards. Request failures are logged and turned into null or false
 * rather than thrown.
 */
package com.lansavio;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.StrictMode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpConnectionParams;

public class ClassChangeClient {

    private static final String TAG = ClassChangeClient.class.getSimpleName();

    private static String baseUrl = null;

    private static final String FIND_CLASS_PATH = "findClass";
    private static final String RESOURCE_PATH = "resource";

    private static final String NEW_VERSION_PATH = "getNewVersion";
    
    private static final String CHANGES_PATH = "getChanges";

    private static final String CHANGED_PATH = "changed";
    private static final String INIT_PATH = "init";

    /**
     * True only after registerClient has returned true following a reachable host;
     * checkInitialized reads it.
     */
    private static boolean initialized = false;

    static {
        // Lifts all StrictMode thread restrictions on the thread that initializes this class, so
        // the blocking socket and HTTP calls below are not flagged as violations there.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * Returns the class bytes only on status 200. Both 304 and 404 mean the server has no such
     * class, but any other status or an exception also yields null, so a caller cannot tell "not
     * found" from a failed request.
     */
    public static synchronized byte[] fetchClassBytes(String className) {
        checkInitialized();
        Uri.Builder builder = Uri.parse(baseUrl + FIND_CLASS_PATH).buildUpon();
        builder.appendQueryParameter("name", className);
        builder.appendQueryParameter("id", ReloaderState.getSessionId());
        final String url = builder.build().toString();
        final HttpGet httpGet = new HttpGet(url);
        AndroidHttpClient httpClient = newHttpClient();
        try {
            AppLog.tracePair(TAG, "execute: " + url);
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (304 == statusCode) {
              AppLog.tracePair(TAG, "class not found in ws: " + className);
              return null;
            } else if (404  == statusCode) {
                AppLog.tracePair(TAG, "class not found in ws: " + className);
                return null;
            } else if (200 != statusCode) {
                AppLog.tracePair(TAG, "can't fetch class " + className + ": " + statusCode);
                return null;
            } else {
                // The whole response body is read into memory before the client is closed in the
                // finally block.
                return StreamUtils.readAll(response.getEntity().getContent());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns for 304, 404 and other statuses.
            httpClient.close();
        }
    }

    private static void checkInitialized() {
        if (! initialized) throw new RuntimeException("sender service is not initialized");
    }

    /**
     * Builds the same name-and-id query as fetchClassBytes but against any endpoint, and leaves
     * the status handling to executeForBytes.
     */
    private synchronized static byte[] fetchNamed(String className, String command) {
        checkInitialized();
        Uri.Builder builder = Uri.parse(baseUrl + command).buildUpon();
        builder.appendQueryParameter("name", className);
        builder.appendQueryParameter("id", ReloaderState.getSessionId());
        final String url = builder.build().toString();
        AppLog.tracePair(TAG, "execute: " + url);
        return executeForBytes(url);
    }

    /**
     * Sends type, resourceId and the session id to the resource endpoint; null means a non-200
     * reply or a failed request.
     */
    public synchronized static byte[] fetchResource(String type, String resourceId) {
        checkInitialized();
        Uri.Builder builder = Uri.parse(baseUrl + RESOURCE_PATH).buildUpon();
        builder.appendQueryParameter("type", type);
        builder.appendQueryParameter("resourceId", resourceId);
        builder.appendQueryParameter("id", ReloaderState.getSessionId());
        final String url = builder.build().toString();
        return executeForBytes(url);
    }

    public synchronized static byte[] fetchChanges() {
        checkInitialized();
        return executeForBytes(buildUrl(CHANGES_PATH));
    }

    /**
     * Does not check initialization itself; each caller calls checkInitialized first.
     */
    private static String buildUrl(String command) {
        Uri.Builder builder = Uri.parse(baseUrl + command).buildUpon();
        builder.appendQueryParameter("id", ReloaderState.getSessionId());
        return builder.build().toString();
    }

    /**
     * Timeouts are in milliseconds; redirects are followed, so a redirected reply still ends in
     * the final status.
     */
    private static AndroidHttpClient newHttpClient() {
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("mozilla");
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);
        HttpClientParams.setRedirecting(httpClient.getParams(), true);
        return httpClient;
    }

    /**
     * A null host or a port below 1 returns false without touching the network. Candidates are
     * tried in order, e.g. "a;b" with port 8080 probes a:8080, then b:8080 only if a failed.
     */
    public static boolean connectToServer(String host, int port) {
        if (host == null || port < 1) {
            AppLog.tracePair(TAG, "can't init class change pooler no metadata");
            return false;
        }

        // host may hold several candidates separated by ';', the first reachable one wins
        String[] hosts = host.split(";");
        for (String hst : hosts) {
            boolean reachable = isReachable(hst, port);
            if (reachable) {
                baseUrl = "http://" + hst + ":" + port + "/";
                break;
            }
        }

        if (baseUrl == null) {
            AppLog.trace("can't connect to the server");
            return false;
        }
        AppLog.tracePair(TAG, "initialized class change puller " + baseUrl);
        // A host that accepts the socket but refuses the init request still leaves the client
        // unusable, since initialized takes the registration result.
        initialized = registerClient();
        return initialized;
    }

    /**
     * A non-200 reply has its body consumed before null is returned, so the connection's resources
     * are released before the client is closed.
     */
    private static byte[] executeForBytes(String url) {
        final AndroidHttpClient httpClient = newHttpClient();
        final HttpGet httpGet = new HttpGet(url);

        try {
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (200 == statusCode) {
                return StreamUtils.readAll(response.getEntity().getContent());
            } else {
                if (response.getEntity() != null) response.getEntity().consumeContent();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            httpClient.close();
        }
    }

    /**
     * A raw TCP connect with a 3000 ms limit serves as the probe; the socket is closed at once,
     * and any exception, including an unresolvable name, counts as unreachable.
     */
    private static boolean isReachable(String host, int port) {
       Socket socket = new Socket();
       boolean connected = false;
       try {
           socket.connect(new InetSocketAddress(host, port), 3000);
           connected = true;
       } catch (Exception e) {
           AppLog.tracePair(TAG, host+":"+port+" not reachable:"+e.getMessage());
       } finally {
           if(socket != null) {
               try {
                   socket.close();
               }
               catch(IOException e) {}
           }
       }
       return connected;
   }

    /**
     * Sends the session id and the app package name to the init endpoint and succeeds only on
     * status 200. It skips checkInitialized because its result is what sets initialized.
     */
    public static synchronized boolean registerClient() {
        Uri.Builder builder = Uri.parse(baseUrl + INIT_PATH).buildUpon();
        builder.appendQueryParameter("id", ReloaderState.getSessionId());
        builder.appendQueryParameter("pckg", ReloaderState.getAppPackageName());
        return executeOk(builder.build().toString());
    }

    /**
     * Tells the server that the named class changed; true only on a 200 reply.
     */
    public static synchronized boolean notifyChanged(String fqName) {
        checkInitialized();
        Uri.Builder builder = Uri.parse(baseUrl + CHANGED_PATH).buildUpon();
        builder.appendQueryParameter("name", fqName);
        builder.appendQueryParameter("id", ReloaderState.getSessionId());
        return executeOk(builder.build().toString()); 
    }

    private static boolean executeOk(String url) {
        final AndroidHttpClient httpClient = newHttpClient();
        final HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            return 200 == response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            httpClient.close();
        }
    }

    /**
     * Asks the getNewVersion endpoint for the named class; null on any non-200 reply or failure.
     */
    public static byte[] fetchNewVersion(String className) {
        return fetchNamed(className, NEW_VERSION_PATH);
    }

}
