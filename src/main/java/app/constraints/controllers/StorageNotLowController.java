/*
 * Holds back work that requires storage not to be low, using the storage-not-low tracker from
 * Trackers.
 */
package app.constraints.controllers;

import android.content.Context;

import app.constraints.trackers.Trackers;
import app.executor.TaskExecutor;

import app.model.WorkSpec;

/**
 * A {@link ConstraintController} which tracks storage not low.
 *
 */
public class StorageNotLowController extends ConstraintController<Boolean> {

    public StorageNotLowController(
            Context context,
            TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).storageNotLowTracker());
    }

    @Override
    boolean matchesWorkSpec(WorkSpec workSpec) {
        return workSpec.constraints.requiresStorageNotLow();
    }

    @Override
    boolean isSatisfied(Boolean value) {
        // A false tracker value holds matching work back; true reports the constraint as met to
        // the listener.
        return !value;
    }
}
