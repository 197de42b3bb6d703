/*
 * Declares the one call that returns a Task yielding AppSetIdInfo.
 */
package app.appset;

import tasks.Task;

public interface AppSetClient {
    Task<AppSetIdInfo> getAppSetIdTask();
}
