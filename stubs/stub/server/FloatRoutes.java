package stub.server;

import java.util.Map;

final class FloatRoutes {
    private FloatRoutes() {
    }

    static void register(Map<String, Route> routes) {
    }
}
