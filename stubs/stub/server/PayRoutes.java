package stub.server;

import java.util.Map;

final class PayRoutes {
    private PayRoutes() {
    }

    static void register(Map<String, Route> routes) {
    }
}
