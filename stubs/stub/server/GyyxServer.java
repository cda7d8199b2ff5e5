package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's server (accounts, tokens, SMS, real-name, pay orders, statistics), which
 * cannot be had here. One in-process HTTP server on 127.0.0.1 with in-memory state; it checks the
 * sign of each request and answers from what it stores. Point the SDK at it with the system
 * property gyyx.server=http://127.0.0.1:PORT.
 */
public final class GyyxServer {
    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;

    private GyyxServer(int port) throws IOException {
        InitRoutes.register(routes);
        AccountRoutes.register(routes);
        SmsRoutes.register(routes);
        RealNameRoutes.register(routes);
        PayRoutes.register(routes);
        FloatRoutes.register(routes);
        ExtensionRoutes.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static GyyxServer start(int port) {
        try {
            return new GyyxServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        GyyxServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("[stub-server] listening on " + server.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    ex.getRequestURI().getRawQuery(), readAll(ex.getRequestBody()),
                    ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> record = new LinkedHashMap<>(req.params);
            record.put("_path", req.path);
            record.put("_method", req.method);
            store.received.add(record);
            Route route = routes.get(req.path);
            if (store.down.contains(req.path)) {
                reply = Reply.fail(500, "Server Error", "service unavailable");
            } else if (route == null) {
                reply = Reply.fail(404, "Request Error", "no route");
            } else if (!signOk(req)) {
                reply = Reply.fail(400, "Paramter Error", "sign error");
            } else {
                reply = route.handle(req, store);
            }
        } catch (Exception e) {
            reply = Reply.fail(500, "Server Error", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** md5(path + "?" + sorted raw k=v of the params without sign/sign_type + key). */
    private boolean signOk(Request req) {
        String sign = req.params.get("sign");
        if (sign == null) {
            return Store.UNSIGNED.contains(req.path);
        }
        String key = store.appKeys.get(req.p("appId"));
        if (key == null) {
            key = store.clientKeys.get(req.params.containsKey("client_id") ? req.p("client_id") : req.p("clientId"));
        }
        if (key == null) {
            return false;
        }
        TreeMap<String, String> sorted = new TreeMap<>(req.params);
        sorted.remove("sign");
        sorted.remove("sign_type");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return Store.md5(req.path + "?" + sb + key).equalsIgnoreCase(sign);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
