package stub.server;

import java.util.Map;

final class RealNameRoutes {
    private RealNameRoutes() {
    }

    static void register(Map<String, Route> routes) {
    }
}
