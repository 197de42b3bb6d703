/*
 * Combines a fixed set of constraint controllers so that a work id counts as eligible only while
 * none of them reports it constrained. The controllers call back into onConstraintMet and
 * onConstraintNotMet. Met ids are re-checked against every controller before reaching the
 * listener, while not-met ids are passed on unchanged. Every public method holds the same lock, so
 * eligibility checks, callbacks and replacement of tracked work never interleave. Callers hand
 * work over with replaceTrackedWork and clear it with reset.
 */
package app.constraints;

import W.Logger;

import android.content.Context;

import b0.BatteryChargingController;
import b0.BatteryNotLowController;
import b0.ConstraintController;
import b0.NetworkConnectedController;
import b0.NetworkMeteredController;
import b0.NetworkNotRoamingController;
import b0.NetworkUnmeteredController;
import b0.StorageNotLowController;

import e0.WorkSpec;

import g0.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class ConstraintsTracker implements ConstraintController.OnConstraintUpdatedCallback {

    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    private final ConstraintsListener listener;
    private final ConstraintController<?>[] trackers;

    private final Object lock;

    public ConstraintsTracker(Context context,
                              TaskExecutor taskExecutor,
                              ConstraintsListener listener) {

        // Controllers receive the application-wide context rather than whatever context the caller
        // passed in.
        context = context.getApplicationContext();
        this.listener = listener;
        this.trackers = new ConstraintController<?>[]{
                new BatteryChargingController(context, taskExecutor),
                new BatteryNotLowController(context, taskExecutor),
                new StorageNotLowController(context, taskExecutor),
                new NetworkConnectedController(context, taskExecutor),
                new NetworkUnmeteredController(context, taskExecutor),
                new NetworkNotRoamingController(context, taskExecutor),
                new NetworkMeteredController(context, taskExecutor)
        };
        lock = new Object();
    }

    @Override
    public void onConstraintMet(List<String> workSpecIds) {
        synchronized (lock) {
            // One controller reporting its constraint met does not clear the others. For example,
            // if ids a and b arrive but storage still constrains b, only [a] is forwarded, and the
            // listener may receive an empty list.
            List<String> workConstrained = new ArrayList<>();
            for (String workSpecId : workSpecIds) {
                if (isEligible(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s",
                            workSpecId));
                    workConstrained.add(workSpecId);
                }
            }
            // With no listener, the callbacks are simply dropped.
            if (listener != null) {
                listener.onConstraintsMet(workConstrained);
            }
        }
    }

    @Override
    public void onConstraintNotMet(List<String> workSpecIds) {
        synchronized (lock) {
            if (listener != null) {
                listener.onAllConstrained(workSpecIds);
            }
        }
    }

    public boolean isEligible(String workSpecId) {
        // Java monitors are reentrant, so onConstraintMet can call this while it already holds the
        // lock.
        synchronized (lock) {
            for (ConstraintController<?> tracker : trackers) {
                if (tracker.isWorkSpecConstrained(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Work %s constrained by %s",
                            workSpecId,
                            tracker.getClass().getSimpleName()));
                    // The check stops at the first constraining controller, which is the one named
                    // in the log.
                    return false;
                }
            }
            return true;
        }
    }

    public void replaceTrackedWork(Iterable<WorkSpec> workSpecs) {
        synchronized (lock) {
            // Callbacks are detached before any controller gets the new work and reattached only
            // after all have it, so onConstraintMet never runs against a mix of old and new
            // tracked work.
            for (ConstraintController<?> tracker : trackers) {
                tracker.setCallback(null);
            }
            for (ConstraintController<?> tracker : trackers) {
                tracker.replace(workSpecs);
            }
            for (ConstraintController<?> tracker : trackers) {
                tracker.setCallback(this);
            }
        }
    }

    public void reset() {
        synchronized (lock) {
            for (ConstraintController<?> tracker : trackers) {
                tracker.reset();
            }
        }
    }
}
