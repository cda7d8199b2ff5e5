/*
 * Starts one GyyxServer lazily, registers the two app keys once, and on every call points the
 * gyyx.server system property at the server's base URL, so any test can call ensureStarted first,
 * whatever test class ran before.
 */
package cn.mividor.gyyxsdk;

import stub.server.GyyxServer;

/**
 * One server stand-in per test JVM; the SDK is pointed at it through the gyyx.server setting.
 * Game appId "1001" signs with "testkey"; the adapter's client "2002" with "clientkey".
 */
public final class TestServer {
    private static GyyxServer server;

    private TestServer() {
    }

    public static synchronized GyyxServer ensureStarted() {
        if (server == null) {
            server = GyyxServer.start(0);
            server.store.appKeys.put("1001", "testkey");
            server.store.clientKeys.put("2002", "clientkey");
        }
        System.setProperty("gyyx.server", server.baseUrl());
        return server;
    }
}
