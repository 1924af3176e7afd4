/*
 * Null-branching helpers: checkNull passes a non-null value to r, or runs the fallback n when it
 * is null. checkNullAndRet does the same but returns r's result. notNull and notNullAndRet are the
 * forms without a fallback.
 */
package com.tortetec.util;

public class ObjUtil {
    public interface Action {
        void action();

    }

    public interface Action1<T> {
        void action(T t);

    }

    public interface Action12<T, V> {
        V action(T t);
    }

    public static <T> void notNull(T t, Action1<T> r) {
        checkNull(t, r, null);
    }

    public static <T> void checkNull(T t, Action1<T> r, Action n) {
        if (t == null) {
            if (n != null) {
                n.action();
            }
        } else {
            if (r != null) {
                r.action(t);
            }
        }
    }

    public static <T, V> V notNullAndRet(T t, Action12<T, V> r, V defVal) {
        return checkNullAndRet(t, r, null, defVal);
    }

    public static <T, V> V checkNullAndRet(T t, Action12<T, V> r, Action n, V defVal) {
        if (t == null) {
            if (n != null) {
                n.action();
            }
        } else {
            if (r != null) {
                return r.action(t);
            }
        }
        // Returned for a null value (after n runs) and for a non-null value when r is null.
        return defVal;
    }

}
