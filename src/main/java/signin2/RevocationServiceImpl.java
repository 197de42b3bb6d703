/*
 * Serves revocation requests over binder. Both calls first check the calling UID and throw
 * SecurityException if that check fails. revokeAccess reads the stored account. If one exists it
 * uses the stored options and calls u() on the client built from them; otherwise it uses
 * GoogleSignInOptions.r and calls v(). signOutFromService clears the shared SignInClient state.
 */
package signin2;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class RevocationServiceImpl extends RevocationStub
{
	private final Context context;

	public RevocationServiceImpl(Context context)
	{
		this.context = context;
	}

	private final void enforceGooglePlayCaller()
	{
		if (!com.google.android.gms.common.util.s_2.a(context, Binder.getCallingUid()))
		{
			throw new SecurityException("Calling UID " + Binder.getCallingUid() + " is not Google Play services.");
		}
	}

	@Override
	public final void revokeAccess()
	{
		enforceGooglePlayCaller();

		SignInStorage storage = SignInStorage.getInstance(context);
		GoogleSignInAccount account = storage.getAccount();
		GoogleSignInOptions dummyOptions = GoogleSignInOptions.r;
		GoogleSignInOptions gso = null;
		if (account != null) {
			gso = storage.getOptions();
		} else {
			gso = dummyOptions;
		}
		com.google.android.gms.auth.api.signin.b_2 client = com.google.android.gms.auth.api.signin.a_2.b(context, gso);
		if (account != null) {
			client.u();
		} else {
			client.v();
		}
	}

	@Override
	public final void signOutFromService()
	{
		enforceGooglePlayCaller();

		SignInClient.getInstance(context).signOut();
	}
}
