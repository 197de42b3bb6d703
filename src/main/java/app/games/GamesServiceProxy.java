/*
 * Client-side binder proxy for the interface whose descriptor is passed to the x2.a_2 constructor.
 * Most methods take a parcel from o0(), write their arguments into it in a fixed order, and pass
 * it with a numeric code to M0. getIntent and getDataHolder instead pass their parcel to E0 and
 * read one object from the parcel it returns.
 */
package app.games;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.data.DataHolder;

import x2.S_2;

public final class GamesServiceProxy extends x2.a_2 implements IInterface {
  GamesServiceProxy(IBinder binder) {
    super(binder, "com.google.android.gms.games.internal.IGamesService");
  }

  public final void setLong(long value) {
    Parcel parcel = this.o0();
    parcel.writeLong(value);
    this.M0(5001, parcel);
  }

  /**
   * The receiving side reads arguments in the order and encoding they were written. Reordering
   * these writes would shift every later value.
   */
  public final void loadGameDetails(g_2 gamesCallbacks, String packageName, p2.h_2 callbacks, f2.a_2 data) {
    Parcel parcel = this.o0();
    S_2.d(parcel, gamesCallbacks);
    parcel.writeString(packageName);
    S_2.c(parcel, callbacks);
    S_2.c(parcel, data);
    this.M0(12007, parcel);
  }

  public final void submitScoreWithTag(g_2 gamesCallbacks, String leaderboardId, long score, String scoreTag) {
    Parcel parcel = this.o0();
    S_2.d(parcel, gamesCallbacks);
    parcel.writeString(leaderboardId);
    parcel.writeLong(score);
    parcel.writeString(scoreTag);
    this.M0(7002, parcel);
  }

  public final Intent getIntent() {
    // The Intent is read through Intent.CREATOR before recycle, because a recycled parcel may be
    // reused and must not be read afterwards.
    Parcel parcel = this.E0(9003, this.o0());
    Intent intent = (Intent)S_2.a(parcel, Intent.CREATOR);
    parcel.recycle();
    return intent;
  }

  public final void setLobbyOptions(g_2 gamesCallbacks, String packageName, boolean enabled, int minimumVersion) {
    Parcel parcel = this.o0();
    S_2.d(parcel, gamesCallbacks);
    parcel.writeString(packageName);
    // The boolean is written as the int 1 or 0.
    parcel.writeInt(enabled ? 1 : 0);
    parcel.writeInt(minimumVersion);
    this.M0(15001, parcel);
  }

  public final DataHolder getDataHolder() {
    Parcel parcel = this.E0(5013, o0());
    DataHolder holder = (DataHolder) S_2.a(parcel, DataHolder.CREATOR);
    parcel.recycle();
    return holder;
  }

  public final void signOut() {
    this.M0(5006, this.o0());
  }

  public final void registerBinder(IBinder binder, Bundle extras) {
    Parcel parcel = this.o0();
    parcel.writeStrongBinder(binder);
    S_2.c(parcel, extras);
    this.M0(5005, parcel);
  }

  /**
   * The ResultHolder is written with S_2.d, like the callback objects in the other methods, and
   * the timeout long follows it.
   */
  public final void requestResult(ResultHolder result, long timeout) {
    Parcel parcel = this.o0();
    S_2.d(parcel, result);
    parcel.writeLong(timeout);
    this.M0(15501, parcel);
  }

  public final void bindCallback(g_2 gamesCallbacks) {
    Parcel parcel = this.o0();
    S_2.d(parcel, gamesCallbacks);
    this.M0(5002, parcel);
  }
}
