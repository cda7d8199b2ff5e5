package stub.server;

import java.util.Map;

final class ExtensionRoutes {
    private ExtensionRoutes() {
    }

    static void register(Map<String, Route> routes) {
    }
}
