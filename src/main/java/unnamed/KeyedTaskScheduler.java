/*
 * Posts delayed tasks on the main looper, grouping them under string keys so that all pending
 * tasks of a key can be cancelled together. Each keyed post acquires a reference-counted KeyedRef
 * and uses it as the message token. The custom handler releases that reference after running the
 * task, and the map entry is dropped when the count reaches zero. cancel unmaps the key and
 * removes every message carrying its token. Every access to the map locks on the map itself.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class KeyedTaskScheduler {
    private KeyedTaskScheduler() {
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void dispatchMessage(Message msg) {
            // Keyed posts carry both a callback and their KeyedRef token in msg.obj; messages
            // without a callback go through normal dispatch.
            Runnable callback = msg.getCallback();
            if (callback != null) {
                callback.run();
                if (msg.obj instanceof KeyedRef) {
                    release((KeyedRef) msg.obj);
                }
            } else {
                super.dispatchMessage(msg);
            }
        }
    };
    private static final Map<String, KeyedRef> refs = new HashMap<>();

    private static void postDelayed(String key, Runnable task, long delayInMills) {
        // An empty key posts without a token, so such tasks are neither counted nor cancellable by
        // key.
        if ("".equals(key)) {
            mainHandler.postDelayed(task, delayInMills);
        } else {
            long uptimeMillis = SystemClock.uptimeMillis() + delayInMills;
            // The KeyedRef is the message token. It lets dispatchMessage release it and lets cancel
            // remove every message of the key.
            mainHandler.postAtTime(task, acquire(key), uptimeMillis);
        }
    }

    private static KeyedRef acquire(String key) {
        synchronized (refs) {
            KeyedRef r = refs.get(key);
            if (r == null) {
                r = new KeyedRef(key);
                refs.put(key, r);
            }
            // The count equals the pending messages of the key. For example, two posts under "a"
            // give 2, and the entry is removed only after both have run.
            r.refCount++;
            return r;
        }
    }

    private static void release(KeyedRef r) {
        synchronized (refs) {
            if (--r.refCount == 0) {
                String key = r.key;
                KeyedRef old = refs.remove(key);
                // If cancel unmapped this ref and a later post created a new one for the same key,
                // remove returns the newer ref, so it is put back.
                if (old != r) {
                    refs.put(key, old);
                }
            }
        }
    }

    private static void cancel(String key) {
        KeyedRef ref;
        synchronized (refs) {
            ref = refs.remove(key);
        }
        if (ref == null) return;
        // Removing by token drops every pending message of the key in one call.
        mainHandler.removeCallbacksAndMessages(ref);
    }

    static final class KeyedRef {
        final String key;
        int refCount = 0;

        private KeyedRef(String key) {
            this.key = key;
        }
    }
}
