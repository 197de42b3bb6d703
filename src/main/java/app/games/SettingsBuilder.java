/*
 * Mutable builder whose three options start false. Settings reads them through the package-private
 * static getters, and build() copies the current values into a new Settings on each call.
 */
package app.games;

public final class SettingsBuilder {

  private boolean optionA = false;
  private boolean optionB = false;
  private boolean optionC = false;

  /**
   * Package-private, so code outside the package gets builders through Settings.builder().
   */
  SettingsBuilder(BuilderMarker marker) {}

  static boolean getOptionA(SettingsBuilder builder) {
    return builder.optionA;
  }

  static boolean getOptionB(SettingsBuilder builder) {
    return builder.optionB;
  }

  static boolean getOptionC(SettingsBuilder builder) {
    return builder.optionC;
  }

  public SettingsBuilder setOptionA(boolean enabled) {
    this.optionA = true;
    return this; // returns self for chaining
  }

  public SettingsBuilder setOptionB(boolean enabled) {
    this.optionB = true;
    return this;
  }

  public SettingsBuilder setOptionC(boolean enabled) {
    this.optionC = true;
    return this;
  }

  /**
   * Each call returns a separate Settings; two built from the same values are equal under
   * Settings.equals.
   */
  public Settings build() {
    return new Settings(this);
  }
}
