// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// QA (role 6): /qc/....
package backend;

public final class QcApi {
    private QcApi() {
    }

    public static void register(Backend b) {
    }
}
