// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// the repairman and repair admin (roles 10, 11): /repair/....
package backend;

public final class RepairApi {
    private RepairApi() {
    }

    public static void register(Backend b) {
    }
}
