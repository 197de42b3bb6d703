/*
 * Holds back work that requires charging, feeding values from the Trackers charging tracker into
 * the shared ConstraintController logic.
 */
package app.constraints.controllers;

import android.content.Context;

import app.constraints.trackers.Trackers;
import app.executor.TaskExecutor;

import app.model.WorkSpec;

/**
 * A {@link ConstraintController} which tracks charging
 * state.
 *
 */
public class BatteryChargingController extends ConstraintController<Boolean> {
    public BatteryChargingController(
            Context context,
            TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).batteryChargingTracker());
    }

    @Override
    boolean matchesWorkSpec(WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging();
    }

    @Override
    boolean isSatisfied(Boolean value) {
        // A false tracker value counts as constrained, so matching work is reported as not met;
        // true lets it run.
        return !value;
    }
}
