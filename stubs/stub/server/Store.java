/*
 * Holds in-memory state in concurrent maps. Config lookups fall back to the given default. Each
 * token is a dashless random UUID mapped to an account name, which byToken resolves to the
 * account. md5 returns lowercase hex.
 */
package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The stand-in's in-memory state: keys, game settings, accounts, tokens and what it received. */
public final class Store {
    /** Paths answered without a sign (each area adds its own in register()). */
    public static final Set<String> UNSIGNED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public final Map<String, String> appKeys = new ConcurrentHashMap<>();
    public final Map<String, String> clientKeys = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> gameConfig = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    public final Map<String, Object> area = new ConcurrentHashMap<>();
    /** Paths that answer 500, as a server that is down there (set by a test's own call). */
    public final Set<String> down = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public String config(String appId, String key, String def) {
        Map<String, String> c = gameConfig.get(appId);
        String v = c == null ? null : c.get(key);
        return v == null ? def : v;
    }

    public void setConfig(String appId, String key, String value) {
        gameConfig.computeIfAbsent(appId, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public Account byToken(String token) {
        String name = token == null ? null : tokens.get(token);
        return name == null ? null : accounts.get(name);
    }

    public String issueToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.account);
        return token;
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
