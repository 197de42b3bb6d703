/*
 * Immutable set of three boolean options, copied from a SettingsBuilder at construction and
 * compared by value. DEFAULT is built from an untouched builder, so all three of its options are
 * false.
 */
package app.games;

public final class Settings {

  public static final Settings DEFAULT;
  private final boolean optionA;
  private final boolean optionB;
  private final boolean optionC;

  /**
   * Copies the values, so changing the builder later does not change this instance.
   */
  Settings(SettingsBuilder builder) {
    this.optionA = SettingsBuilder.getOptionA(builder);
    this.optionB = SettingsBuilder.getOptionB(builder);
    this.optionC = SettingsBuilder.getOptionC(builder);
  }

  public static SettingsBuilder builder() {
    return new SettingsBuilder(null);
  }

  public boolean getOptionC() {
    return this.optionC;
  }

  public boolean getOptionA() {
    return this.optionA;
  }

  public boolean getOptionB() {
    return this.optionB;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || Settings.class != o.getClass()) return false;
    Settings other = (Settings) o;
    return this.optionA == other.optionA && this.optionB == other.optionB && this.optionC == other.optionC;
  }

  @Override
  public int hashCode() {
    // Combines the options in order A, B, C. For example, A true, B false, C true gives 1, then
    // 31*1+0=31, then 31*31+1=962. All false gives 0.
    int hash = optionA ? 1 : 0;
    hash = 31 * hash + (optionB ? 1 : 0);
    hash = 31 * hash + (optionC ? 1 : 0);
    return hash;
  }

  static {
    SettingsBuilder defaultBuilder = builder();
    DEFAULT = new Settings(defaultBuilder);
  }
}
