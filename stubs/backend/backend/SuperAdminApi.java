// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// the super admin (role 0): /superAdmin/....
package backend;

public final class SuperAdminApi {
    private SuperAdminApi() {
    }

    public static void register(Backend b) {
    }
}
