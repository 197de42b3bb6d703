package app.games;

import com.google.android.gms.common.api.Status;

/**
 * Implements X1.d_2 by wrapping a Z1.d_2.e_2. Both a and b call callback.a() with no arguments, so
 * the status is not passed on, and a(Object) throws ClassCastException when its argument is not a
 * Status.
 */
final class StatusCallback implements X1.d_2 {

  final Z1.d_2.e_2 callback;

  StatusCallback(Z1.d_2.e_2 callback) {
    this.callback = callback;
  }

  @Override
  public final void a(Object status) {
    status = (Status) status;
    this.callback.a();
  }

  @Override
  public final void b(Status status) {
    this.callback.a();
  }
}
