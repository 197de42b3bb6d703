/*
 * Holds back work that needs an unmetered network, judged from network state snapshots taken from
 * the Trackers network tracker.
 */
package app.constraints.controllers;

import android.content.Context;
import android.os.Build;

import app.constraints.Constraints;
import app.constraints.trackers.Trackers;
import app.executor.TaskExecutor;

import app.model.WorkSpec;

import work.NetworkType;

public class NetworkUnmeteredController extends ConstraintController<Constraints> {
    public NetworkUnmeteredController(
            Context context,
            TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).networkStateTracker());
    }

    @Override
    boolean matchesWorkSpec(WorkSpec workSpec) {
        // TEMPORARILY_UNMETERED work is also tracked on API 30 (Android R) and later. On older
        // versions this controller ignores such work, so it is never held back here.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED || (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isSatisfied(Constraints value) {
        // A connected network that is not metered is the only state that lets the work run.
        return !value.isConnected() || value.isMetered();
    }
}
