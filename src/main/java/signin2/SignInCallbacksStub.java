/*
 * Server side of the callback binder. Codes 101, 102 and 103 read their parcelables in the order
 * the sender wrote them. Any trailing data is rejected before the matching callback runs.
 */
package signin2;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import ipc.BaseStub;
import ipc.ParcelHelper;

public abstract class SignInCallbacksStub extends BaseStub
implements SignInCallbacks
{
	public SignInCallbacksStub()
	{
		super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
	}

	@Override
	protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
	{
		switch (code)
		{
		// Unknown codes return false before any reply is written; known codes fall through to
		// writeNoException.
		default:
			return false;
		case 101:
		{
			GoogleSignInAccount account = (GoogleSignInAccount)ParcelHelper.createParcelable(data, GoogleSignInAccount.CREATOR);
			Status status = (Status)ParcelHelper.createParcelable(data, Status.CREATOR);
			ParcelHelper.enforceNoDataAvail(data);
			onAccountResult(account, status);
			break;
		}
		case 102:
		{
			Status status = (Status)ParcelHelper.createParcelable(data, Status.CREATOR);
			ParcelHelper.enforceNoDataAvail(data);
			onSignInStatus(status);
			break;
		}
		case 103:
		{
			Status status = (Status)ParcelHelper.createParcelable(data, Status.CREATOR);
			ParcelHelper.enforceNoDataAvail(data);
			onSignOutStatus(status);
			break;
		}
		}
		reply.writeNoException();
		return true;
	}
}
