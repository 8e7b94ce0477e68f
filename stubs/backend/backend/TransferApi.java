// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// transfer and transfer admin (roles 8, 9): /transfer/....
package backend;

public final class TransferApi {
    private TransferApi() {
    }

    public static void register(Backend b) {
    }
}
