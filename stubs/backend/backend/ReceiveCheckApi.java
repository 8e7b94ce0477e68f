// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// receiving goods and the open-box check (roles 3, 5, 10): .../receive/..., .../open/....
package backend;

public final class ReceiveCheckApi {
    private ReceiveCheckApi() {
    }

    public static void register(Backend b) {
    }
}
