/*
 * Logs debug lines whose tag and method name come from the caller's stack frame, found with a
 * fresh Throwable, so callers pass only the message.
 */
package il.co.calrivia.utils;

import android.util.Log;

/**
 * Debug logging tagged with the calling class, each message prefixed with the calling method.
 */
public class LoggingHelper {

    public static void d(String message) {
        StackTraceElement caller = getCaller();
        Log.d(getTag(caller), caller.getMethodName() + ": " + message);
    }

    public static void entering() {
        StackTraceElement caller = getCaller();
        Log.d(getTag(caller), "entering " + caller.getMethodName());
    }

    public static void entering(String params) {
        StackTraceElement caller = getCaller();
        Log.d(getTag(caller), "entering " + caller.getMethodName() + "(" + params + ")");
    }

    /**
     * @return the name of the method that calls this one
     */
    public static String getMethodName() {
        return getCaller().getMethodName();
    }

    /**
     * Frame 0 is this method, 1 the LoggingHelper method, 2 its caller.
     */
    private static StackTraceElement getCaller() {
        // Only correct when called directly from a public LoggingHelper method; an extra wrapper
        // in between shifts the frame index.
        return new Throwable().getStackTrace()[2];
    }

    private static String getTag(StackTraceElement caller) {
        String className = caller.getClassName();
        // Gives the simple class name, e.g. a.b.Foo$1 gives Foo$1; a name without dots is kept
        // whole, since lastIndexOf returns -1.
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
