// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// the warehouse admin (role 3): express out (/warehouse/courier/...) and the finished-task lists.
package backend;

public final class WarehouseApi {
    private WarehouseApi() {
    }

    public static void register(Backend b) {
    }
}
