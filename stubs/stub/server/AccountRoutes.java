package stub.server;

import java.util.Map;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(Map<String, Route> routes) {
    }
}
