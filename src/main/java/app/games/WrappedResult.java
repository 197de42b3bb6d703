/*
 * Holds the x2.m_2 passed at construction and returns that same object from getResult.
 */
package app.games;

final class WrappedResult extends ResultBase {
  final x2.m_2 result;

  WrappedResult(x2.m_2 result) {
    this.result = result;
  }

  @Override
  public final x2.m_2 getResult() {
    return this.result;
  }
}
