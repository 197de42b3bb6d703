/*
 * Binder callbacks for sign-in results. Each one receives a Status, and onAccountResult also
 * receives the account.
 */
package signin2;

import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract interface SignInCallbacks
extends IInterface
{
	public abstract void onAccountResult(GoogleSignInAccount account, Status status);

	public abstract void onSignInStatus(Status status);

	public abstract void onSignOutStatus(Status status);
}
