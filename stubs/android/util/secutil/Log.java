/*
 * Stand-in for the device vendor's android.util.secutil.Log, which android-all does not hold:
 * it hands each call on to android.util.Log.
 */
package android.util.secutil;

public final class Log {
    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }
}
