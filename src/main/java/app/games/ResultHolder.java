/*
 * Binder interface exposing an x2.m_2 result; GamesServiceProxy.requestResult writes one into its
 * parcel.
 */
package app.games;

import android.os.IInterface;

public interface ResultHolder extends IInterface {
    x2.m_2 getResult();
}
