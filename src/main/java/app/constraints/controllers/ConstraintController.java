package app.constraints.controllers;

import app.constraints.ValueCallback;
import app.constraints.trackers.ConstraintTracker;

import app.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller object which observes a particular type of constraints.
 *
 * @param <T> The type of constraint tracked by this controller
 */
public abstract class ConstraintController<T> implements ValueCallback<T> {

    /**
     * Ids of tracked WorkSpecs that request this constraint. The controller is registered with the
     * tracker exactly while this list is non-empty.
     */
    private final List<String> matchingIds = new ArrayList<>();
    private ConstraintTracker<T> tracker;
    /**
     * Last value from the tracker. It is null until the first accept, and null is reported as
     * constraints not met.
     */
    private T value;
    private ConstraintListener listener;

    ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    /**
     * @return {@code true} if the WorkSpec has a requested a constraint
     * this ConstraintController tracks.
     */
    abstract boolean matchesWorkSpec(WorkSpec workSpec);

    /**
     * @return {@code true} if the current value causes execution to be
     * constrained.
     */
    abstract boolean isSatisfied(T value);

    /**
     * @return {@code true} if the tracker has a value, that value constrains
     * execution and the given WorkSpec id is tracked by this controller.
     */
    public boolean isAllowed(String workSpecId) {
        return (value != null && isSatisfied(value) && matchingIds.contains(workSpecId));
    }

    @Override
    public void accept(T value) {
        this.value = value;
        notifyListener(listener, value);
    }

    /**
     * Tells the {@link ConstraintController} to track a new set of {@link WorkSpec}s.
     *
     * @param workSpecs The new set of {@link WorkSpec}s this controller should track.
     */
    public void replaceWorkSpecs(Iterable<WorkSpec> workSpecs) {
        // The list is rebuilt from scratch, so ids missing from the new set are dropped and
        // duplicate ids are added twice.
        matchingIds.clear();
        for (WorkSpec workSpec : workSpecs) {
            if (matchesWorkSpec(workSpec)) {
                matchingIds.add(workSpec.id);
            }
        }

        // Registering only when there are matching ids keeps idle controllers off the tracker.
        if (matchingIds.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }

        // Reports the current state right away, even if the value has not changed.
        notifyListener(listener, value);
    }

    public void stopTracking() {
        // Does nothing when nothing is tracked. The listener is kept either way.
        if (!matchingIds.isEmpty()) {
            matchingIds.clear();
            tracker.removeListener(this);
        }
    }

    public void setListener(ConstraintListener listener) {
        // Passing the same listener again skips notification. A new listener gets the current
        // state at once, and null silences reports.
        if (this.listener != listener) {
            this.listener = listener;
            notifyListener(listener, value);
        }
    }

    private void notifyListener(
            ConstraintListener listener,
            T value) {
        // With no ids or no listener, nothing is reported.
        if (matchingIds.isEmpty() || listener == null) {
            return;
        }

        if (value == null || isSatisfied(value)) {
            // Passes the internal list itself, so later replaceWorkSpecs or stopTracking calls
            // change what the listener holds.
            listener.onConstraintsNotMet(matchingIds);
        } else {
            listener.onConstraintsMet(matchingIds);
        }
    }

    /**
     * Listener to know when constraints are met or not met.
     */
    public interface ConstraintListener {

        /**
         * Called when WorkSpecs are eligible to run.
         */
        void onConstraintsMet(List<String> workSpecIds);

        /**
         * Called when WorkSpecs become ineligible to run.
         */
        void onConstraintsNotMet(List<String> workSpecIds);
    }
}
