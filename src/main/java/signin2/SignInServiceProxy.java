/*
 * Client side of the sign-in service binder.
 */
package signin2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import ipc.BaseProxy;
import ipc.ParcelHelper;

public final class SignInServiceProxy extends BaseProxy
implements IInterface
{
	SignInServiceProxy(IBinder iBinder) {
		super(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
	}
	
	/**
	 * Writes the callback binder and then the options, in that order, and sends code 102. The
	 * remote side must read them in the same order.
	 */
	public final void signIn(SignInCallbacks callbacks, GoogleSignInOptions options)
			throws RemoteException
	{
		Parcel parcel = obtainData();
		ParcelHelper.writeStrongInterface(parcel, callbacks);
		ParcelHelper.writeParcelable(parcel, options);
		transactAndReadException(102, parcel);
	}

	/**
	 * Same layout as signIn, sent as code 103.
	 */
	public final void signOut(SignInCallbacks callbacks, GoogleSignInOptions options)
			throws RemoteException
	{
		Parcel parcel = obtainData();
		ParcelHelper.writeStrongInterface(parcel, callbacks);
		ParcelHelper.writeParcelable(parcel, options);
		transactAndReadException(103, parcel);
	}
}
