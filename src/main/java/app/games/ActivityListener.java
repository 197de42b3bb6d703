/*
 * Callback interface that ActivityTracker calls with the activity it has just started tracking.
 */
package app.games;

import android.app.Activity;

public interface ActivityListener {
  void onActivityChanged(Activity activity);
}
