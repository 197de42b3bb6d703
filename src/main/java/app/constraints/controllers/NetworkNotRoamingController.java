/*
 * Holds back work whose required network type is NOT_ROAMING, based on network state snapshots
 * from the Trackers network tracker.
 */
package app.constraints.controllers;

import android.content.Context;

import app.constraints.Constraints;
import app.constraints.trackers.Trackers;
import app.executor.TaskExecutor;

import app.model.WorkSpec;

import work.Logger;
import work.NetworkType;

public class NetworkNotRoamingController extends ConstraintController<Constraints> {

    private static final String TAG = Logger.tag("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(
            Context context,
            TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).networkStateTracker());
    }

    @Override
    boolean matchesWorkSpec(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isSatisfied(Constraints value) {
        // The work is constrained when the device is disconnected or when isNotRoaming is false.
        // Only a connected network that is not roaming lets matching work run.
        return !value.isConnected() || !value.isNotRoaming();
    }
}
