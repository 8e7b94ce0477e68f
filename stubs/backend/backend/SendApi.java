// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// send goods (role 2 /ship/..., role 3 /warehouse/ship/...).
package backend;

public final class SendApi {
    private SendApi() {
    }

    public static void register(Backend b) {
    }
}
