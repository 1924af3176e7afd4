/*
 * Static string helpers: a null-or-empty test, null-tolerant character-sequence equality,
 * stack-trace rendering, array formatting, a null check and log-priority names. The private
 * constructor prevents instances.
 */
package unnamed;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Arrays;

public final class StringUtils {

    private StringUtils() {
    }

    /*判断字符串是否为空或者empty，这个类似于TextUtils.isEmpty*/
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /*判断两个字符序列是否相等*/
    public static boolean equals(CharSequence a, CharSequence b) {
        // Identical references, including two nulls, are equal, and a single null never is.
        // Lengths must match. Two Strings use String.equals; other types compare char by char, so
        // a String and a StringBuilder holding "ab" are equal.
        int length;
        if (a == b) return true;
        if (a != null && b != null && (length = a.length()) == b.length()) {
            if (a instanceof String && b instanceof String) {
                return a.equals(b);
            } else {
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i)) return false;
                }
                return true;
            }
        }
        return false;
    }

    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }

        // 异常链中含有 UnknownHostException 时返回空字符串
        Throwable t2 = t;
        // Walks the whole cause chain. For example, an IOException caused by an
        // UnknownHostException yields an empty string.
        while (t2 != null) {
            if (t2 instanceof UnknownHostException) {
                return "";
            }
            t2 = t2.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints the full trace, including its causes, into an in-memory buffer that is returned
        // as text.
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static String arrayToString(Object args) {
        if (args == null) return "null";
        // A non-array uses its own toString. Each primitive array goes to its matching
        // Arrays.toString overload, and object arrays use deepToString so nested arrays print
        // their contents; new int[][]{{1,2}} gives "[[1, 2]]".
        if (!args.getClass().isArray()) return args.toString();
        if (args instanceof boolean[]) return Arrays.toString((boolean[]) args);
        if (args instanceof byte[]) return Arrays.toString((byte[]) args);
        if (args instanceof char[]) return Arrays.toString((char[]) args);
        if (args instanceof short[]) return Arrays.toString((short[]) args);
        if (args instanceof int[]) return Arrays.toString((int[]) args);
        if (args instanceof long[]) return Arrays.toString((long[]) args);
        if (args instanceof float[]) return Arrays.toString((float[]) args);
        if (args instanceof double[]) return Arrays.toString((double[]) args);
        if (args instanceof Object[]) return Arrays.deepToString((Object[]) args);
        return "Couldn't find a correct type for the object";
    }

    /**
     * Throws NullPointerException with no message for null; otherwise returns the same reference,
     * so it can be used inline.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    private static String logLevelName(int priority) {
        // Maps the android.util.Log priority constants to their names; any other value gives
        // "UNKNOWN".
        switch (priority) {
            case Log.ASSERT:
                return "ASSERT";
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            default:
                return "UNKNOWN";
        }
    }

}
