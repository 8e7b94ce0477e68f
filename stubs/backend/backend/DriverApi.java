// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// the driver (role 4): /driver/....
package backend;

public final class DriverApi {
    private DriverApi() {
    }

    public static void register(Backend b) {
    }
}
