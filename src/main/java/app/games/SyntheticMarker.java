package app.games;

/**
 * Empty class used as the parameter type of the LifecycleCallbacks constructor, which
 * ActivityTracker calls with null.
 */
public final class SyntheticMarker {}
