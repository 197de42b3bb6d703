/*
 * Binder interface exposing two calls: revoking access and signing out.
 */
package signin2;

import android.os.IInterface;

public abstract interface RevocationService
extends IInterface
{
	public abstract void revokeAccess();

	public abstract void signOutFromService();
}
