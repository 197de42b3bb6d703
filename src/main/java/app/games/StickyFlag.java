/*
 * Shared holder for a boolean that starts false and can only become true through these methods.
 * Being volatile, a setFlag on one thread is seen by isFlag on others.
 */
package app.games;

public final class StickyFlag {
  private static final StickyFlag INSTANCE = new StickyFlag();
  private volatile boolean flag = false;

  public final void setFlag() {
    this.flag = true;
  }

  public final boolean isFlag() {
    return this.flag;
  }

  public static StickyFlag getInstance() {
    return INSTANCE;
  }

  /**
   * Package-private, so code in this package can create flags separate from the getInstance one.
   */
  StickyFlag() {}
}
