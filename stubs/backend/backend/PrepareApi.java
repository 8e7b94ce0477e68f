// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// prepare goods (role 1): /stock/....
package backend;

public final class PrepareApi {
    private PrepareApi() {
    }

    public static void register(Backend b) {
    }
}
