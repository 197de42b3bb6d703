/*
 * Declares the app set ID feature and a one-element array containing it.
 */
package app.appset;

import feature.Feature;

/**
 * App set ID constants.
 */
public final class AppSetIds {
  public static final Feature APP_SET_ID_KEY = new Feature("app_set_id", 1L);
  public static final Feature[] APP_SET_ID_KEYS = new Feature[] {APP_SET_ID_KEY};
}
