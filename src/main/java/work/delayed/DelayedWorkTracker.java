package work.delayed;

import work.RunnableTimer;
import work.WorkLogger;

import model.WorkItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds {@link WorkItem}s that have to wait until their next run time. Each one is
 * posted on a {@link RunnableTimer} and handed to the {@link WorkScheduler} once due.
 */
public class DelayedWorkTracker {
    static final String TAG = WorkLogger.tag("DelayedWorkTracker");

    final WorkScheduler processor;
    private final RunnableTimer alarm;
    private final Map<String, Runnable> pending;

    public DelayedWorkTracker(WorkScheduler processor, RunnableTimer alarm) {
        this.processor = processor;
        this.alarm = alarm;
        this.pending = new HashMap<>();
    }

    /**
     * Schedules work for execution at a specific point in the future.
     */
    public void schedule(final WorkItem workSpec) {
        // Rescheduling the same id first drops the earlier timer, so at most one pending runnable
        // exists per id.
        Runnable existingRunnable = pending.remove(workSpec.id);
        if (existingRunnable != null) {
            alarm.cancel(existingRunnable);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WorkLogger
                        .get()
                        .debug(TAG, String.format("Scheduling work %s", workSpec.id));
                processor.schedule(workSpec);
            }
        };

        // Registered before posting so a later cancel with this id can find and remove it.
        pending.put(workSpec.id, runnable);

        long now = System.currentTimeMillis();
        // A next run time already in the past gives a negative delay; how that is handled is up to
        // the timer.
        long delay = workSpec.nextRunTime() - now;
        alarm.scheduleWithDelay(delay, runnable);
    }

    /**
     * Cancels work with the given id if it has been scheduled.
     */
    public void cancel(String workSpecId) {
        Runnable runnable = pending.remove(workSpecId);
        if (runnable != null) {
            alarm.cancel(runnable);
        }
    }
}
