/*
 * Server side of the revocation binder, keyed by its interface descriptor. Code 1 runs
 * revokeAccess, code 2 runs signOutFromService, and any other code returns false. No reply data is
 * written.
 */
package signin2;

import android.os.Parcel;

import ipc.BaseStub;

public abstract class RevocationStub extends BaseStub
implements RevocationService
{
	public RevocationStub()
	{
		super("com.google.android.gms.auth.api.signin.internal.IRevocationService");
	}
	
	@Override
	protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
	{
		switch (code)
		{
		case 1:
		{
			revokeAccess();
			return true;
		}
		
		case 2:
		{
			signOutFromService();
			return true;
		}
		
		default:
			return false;
		}
	}
}
