/*
 * Holds back work that requires the battery not to be low, using the battery-not-low tracker from
 * Trackers.
 */
package app.constraints.controllers;

import android.content.Context;

import app.constraints.trackers.Trackers;
import app.executor.TaskExecutor;

import app.model.WorkSpec;

public class BatteryNotLowController extends ConstraintController<Boolean> {

    public BatteryNotLowController(
            Context context,
            TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).batteryNotLowTracker());
    }

    @Override
    boolean matchesWorkSpec(WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow();
    }

    @Override
    boolean isSatisfied(Boolean value) {
        // Inverts the tracker value: false holds matching work back, and true reports its
        // constraint as met.
        return !value;
    }
}
