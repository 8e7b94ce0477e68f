// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// the builder/installer (role 5): /construction/install/....
package backend;

public final class ConstructionApi {
    private ConstructionApi() {
    }

    public static void register(Backend b) {
    }
}
