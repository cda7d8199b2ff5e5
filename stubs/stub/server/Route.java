package stub.server;

/** One path of the server stand-in. */
public interface Route {
    Reply handle(Request req, Store store) throws Exception;
}
