/*
 * Keeps a weak reference to the activity that most recently started or resumed, and tells weakly
 * held listeners when that activity changes. getInstance lazily creates one shared tracker. The
 * constructor does not hook into the Application, so register must be called before any
 * LifecycleCallbacks events reach setActivity and clearActivityIfMatches. A single lock guards the
 * activity reference, the listener set and the registered flag.
 */
package app.games;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class ActivityTracker {
    private final Application application;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Every read or write of activityRef, listeners and registered in this class synchronizes on
     * this object.
     */
    private final Object lock;
    private final Set listeners;
    /**
     * Weak, so the tracker does not keep a finished activity alive; get() can return null once the
     * activity is collected.
     */
    private WeakReference activityRef;
    private boolean registered;

    public ActivityTracker(Application application) {
        this.lifecycleCallbacks = new LifecycleCallbacks(this, null);
        this.lock = new Object();
        // The set is backed by a WeakHashMap, so listeners are held weakly and an equal listener
        // is stored only once. A listener that nothing else references can drop out of the set and
        // stop receiving calls.
        this.listeners = Collections.newSetFromMap(new WeakHashMap<>());
        this.registered = false;
        this.application = application;
    }

    public static ActivityTracker getInstance(Application application) {
        Z1.q_2.i(application);
        AtomicReference reference = instance;
        ActivityTracker existing;
        if ((existing = (ActivityTracker) reference.get()) != null) {
            return existing;
        } else {
            Object created = new ActivityTracker(application);

            // If compareAndSet fails, another thread has already stored a tracker, so get() is
            // non-null and the loop ends. This thread's new tracker is then discarded, and both
            // callers return the one stored tracker.
            do {
                if (reference.compareAndSet(null, created)) {
                    break;
                }
            } while (reference.get() == null);

            return (ActivityTracker) instance.get();
        }
    }

    /**
     * Clears only when the destroyed activity is the tracked one. If an older activity is
     * destroyed after a newer one resumed, the newer one stays tracked. Listeners are not told
     * about the clear.
     */
    static void clearActivityIfMatches(ActivityTracker tracker, Activity activity) {
        synchronized (tracker.lock) {
            if (tracker.activityRef == null) {
                return;
            }

            if (tracker.activityRef.get() == activity) {
                tracker.activityRef = null;
            }

        }
    }

    static void setActivity(ActivityTracker tracker, Activity activity) {
        Z1.q_2.i(activity);
        synchronized (tracker.lock) {
            // An activity fires started and then resumed, and this early return means listeners
            // hear about it once, not twice. Calling getCurrentActivity locks the same monitor
            // again, which works because Java monitors are reentrant.
            if (tracker.getCurrentActivity() == activity) {
                return;
            }

            tracker.activityRef = new WeakReference(activity);
            // Listeners run while the lock is held, so a slow listener also holds up
            // getCurrentActivity, addListener and register on other threads.
            Iterator iterator = tracker.listeners.iterator();

            while (iterator.hasNext()) {
                ((ActivityListener) iterator.next()).onActivityChanged(activity);
            }

        }
    }

    /**
     * Does nothing when no activity is tracked or the tracked one has been collected.
     */
    private void notifyListener(ActivityListener listener) {
        Activity activity = this.getCurrentActivity();
        if (activity == null) {
            return;
        }

        listener.onActivityChanged(activity);
    }

    public Activity getCurrentActivity() {
        synchronized (lock) {
            if (this.activityRef == null) {
                return null;
            } else {
                return (Activity) this.activityRef.get();
            }
        }
    }

    public void addListener(ActivityListener listener) {
        Z1.q_2.i(listener);
        synchronized (this.lock) {
            this.listeners.add(listener);
        }

        // A listener added on the main thread is told about the current activity right away. From
        // any other thread, the notification is handed to the E2.k_2.a executor. Either way it
        // runs outside the lock and reads the activity again at that moment.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.notifyListener(listener);
        } else {
            E2.k_2.a.execute(() -> {
                notifyListener(listener);
            });
        }
    }

    public void register() {
        synchronized (lock) {
            // The flag turns repeat calls into no-ops, so the callbacks are never registered twice
            // and events are not delivered twice.
            if (!this.registered) {
                this.application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
                this.registered = true;
            }

        }
    }

    static {
        // instance starts empty; the first getInstance call fills it.
        SENTINEL = 0;
        instance = new AtomicReference();
    }

    private static final AtomicReference<ActivityTracker> instance;
    public static final int SENTINEL;
}
