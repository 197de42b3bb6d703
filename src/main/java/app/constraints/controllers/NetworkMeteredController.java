/*
 * Holds back work whose required network type is METERED, judging network state snapshots from the
 * network tracker obtained through Trackers.
 */
package app.constraints.controllers;

import android.content.Context;

import app.constraints.Constraints;
import app.constraints.trackers.Trackers;
import app.executor.TaskExecutor;

import app.model.WorkSpec;

import work.Logger;
import work.NetworkType;

/**
 * A {@link ConstraintController} for tracking the
 * metered state of the network.
 *
 */
public class NetworkMeteredController extends ConstraintController<Constraints> {
    private static final String TAG = Logger.tag("NetworkMeteredCtrlr");
    public NetworkMeteredController(
            Context context,
            TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).networkStateTracker());
    }

    @Override
    boolean matchesWorkSpec(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isSatisfied(Constraints value) {
        // Only a connected, metered network lets matching work run. No connection, or an unmetered
        // connection, keeps the work constrained, so an unmetered network does not satisfy this
        // type.
        return !value.isConnected() || !value.isMetered();
    }
}
