package stub.server;

import java.util.Map;

final class SmsRoutes {
    private SmsRoutes() {
    }

    static void register(Map<String, Route> routes) {
    }
}
