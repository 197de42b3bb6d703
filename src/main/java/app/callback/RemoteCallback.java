/*
 * Carries a callback endpoint between processes inside a Parcel. Writing an instance that has no
 * binder yet creates a CallbackStub and sends its binder, and the reading side wraps the binder it
 * receives. Calls that arrive at the stub reach onCallback, either directly or through the
 * handler.
 */
package app.callback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class RemoteCallback implements Parcelable {
    /**
     * When non-null, each callback is posted to this handler. When null, as the parcel constructor
     * leaves it, onCallback runs on the thread that delivered the binder call.
     */
    final Handler handler;
    IRemoteCallback binder;
    final boolean closed;

    public static final Creator<RemoteCallback> CREATOR = new Creator<RemoteCallback>() {
        @Override // android.os.Parcelable.Creator
        public RemoteCallback createFromParcel(Parcel parcel) {
            return new RemoteCallback(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public RemoteCallback[] newArray(int size) {
            return new RemoteCallback[size];
        }
    };

    class BundleRunnable implements Runnable {
        final Bundle extras;
        final int code;

        BundleRunnable(int resultCode, Bundle bundle) {
            code = resultCode;
            extras = bundle;
        }

        @Override // java.lang.Runnable
        public void run() {
            RemoteCallback.this.onCallback(code, extras);
        }
    }

    class CallbackStub extends IRemoteCallback.Stub {
        CallbackStub() {
        }

        @Override // app.callback.IRemoteCallback
        public void sendCallback(int resultCode, Bundle bundle) {
            RemoteCallback remoteCallback = RemoteCallback.this;
            Handler handler = remoteCallback.handler;
            if (handler != null) {
                handler.post(remoteCallback.new BundleRunnable(resultCode, bundle));
            } else {
                remoteCallback.onCallback(resultCode, bundle);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Does nothing by default; subclasses override it to receive the result code and bundle sent
     * through the binder.
     */
    protected void onCallback(int resultCode, Bundle bundle) {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        synchronized (this) {
            // The stub is created only on the first write and under the lock, so concurrent writes
            // share one stub. An instance read from a parcel already holds the remote proxy, so
            // writing it again forwards that proxy unchanged.
            if (binder == null) {
                binder = new CallbackStub();
            }
            parcel.writeStrongBinder(binder.asBinder());
        }
    }

    RemoteCallback(Parcel parcel) {
        closed = false;
        handler = null;
        binder = IRemoteCallback.Stub.asInterface(parcel.readStrongBinder());
    }
}
