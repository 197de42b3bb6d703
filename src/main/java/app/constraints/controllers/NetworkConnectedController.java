/*
 * Holds back work whose required network type is CONNECTED, judging each network state snapshot
 * from the Trackers network tracker.
 */
package app.constraints.controllers;

import android.content.Context;

import app.constraints.Constraints;
import app.constraints.trackers.Trackers;
import app.executor.TaskExecutor;

import app.model.WorkSpec;

import work.NetworkType;

public class NetworkConnectedController extends ConstraintController<Constraints> {
    public NetworkConnectedController(
            Context context,
            TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).networkStateTracker());
    }

    @Override
    boolean matchesWorkSpec(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isSatisfied(Constraints value) {
        // The network must be both connected and validated; a connected but unvalidated network
        // still reports the work as not met.
        return !value.isConnected() || !value.isValidated();
    }
}
