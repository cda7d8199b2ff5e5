package stub.server;

import java.util.Map;

final class InitRoutes {
    private InitRoutes() {
    }

    static void register(Map<String, Route> routes) {
    }
}
