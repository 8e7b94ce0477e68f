// Stand-in for the app's HTTP backend (the real server cannot be had): thrown by a handler to
// reply {"resultCode":0,"msg":<message>}.
package backend;

public class Fail extends RuntimeException {
    public Fail(String msg) {
        super(msg);
    }
}
