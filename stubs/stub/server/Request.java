package stub.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request as the stand-in sees it: the path and the query and form parameters, URL-decoded. */
public final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final byte[] body;

    Request(String method, String path, String query, byte[] body, String contentType) {
        this.method = method;
        this.path = path;
        this.body = body;
        parse(query);
        if (contentType == null || !contentType.contains("json")) {
            parse(new String(body, java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    private void parse(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** The parameter's value, or "" when absent. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }
}
