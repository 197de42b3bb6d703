/*
 * Forwards activity lifecycle events to ActivityTracker. Started and resumed events set the
 * tracked activity, a destroyed event clears it only if it is the tracked one, and all other
 * events are ignored.
 */
package app.games;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
  final ActivityTracker tracker;

  LifecycleCallbacks(ActivityTracker tracker, SyntheticMarker marker) {
    this.tracker = tracker;
  }

  @Override
  public final void onActivityCreated(Activity activity, Bundle bundle) {

  }

  @Override
  public final void onActivityDestroyed(Activity activity) {
    ActivityTracker.clearActivityIfMatches(this.tracker, activity);
  }

  @Override
  public final void onActivityPaused(Activity activity) {

  }

  @Override
  public final void onActivityResumed(Activity activity) {
    // Resumed also sets the activity, so returning to an activity that gets only onResume still
    // updates the tracker. The same-activity check in setActivity stops a start followed by a
    // resume from notifying twice.
    ActivityTracker.setActivity(this.tracker, activity);
  }

  @Override
  public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

  }

  @Override
  public final void onActivityStarted(Activity activity) {
    ActivityTracker.setActivity(this.tracker, activity);
  }

  @Override
  public final void onActivityStopped(Activity activity) {

  }
}
