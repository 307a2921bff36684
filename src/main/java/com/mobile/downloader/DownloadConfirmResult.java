/*
 * Defines a Binder interface for answering a network-confirmation prompt with a plain yes
 * (confirm) or no (cancel), and neither call carries arguments or returns a value. Stub receives
 * the transaction, checks the descriptor token, calls the abstract method and writes an empty
 * no-exception reply. Proxy writes the token, transacts synchronously on the remote binder and
 * rethrows any remote exception. Stub and Proxy must use the same descriptor string and the same
 * two codes.
 */
package com.mobile.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback result for a download network confirmation
 */
public interface DownloadConfirmResult extends IInterface{

    public abstract static class Stub extends Binder implements DownloadConfirmResult {

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface return this object
            // directly when caller and implementation share a process.
            attachInterface(this, "com.mobile.downloader.IDownloadConfirmResult");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int transId, Parcel request, Parcel reply, int flags) throws RemoteException {
            switch (transId) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.mobile.downloader.IDownloadConfirmResult");
                    return true;
                }

                case TRANSACTION_confirm: {
                    // The token check throws if the caller wrote a different descriptor, so
                    // confirm runs only for a matching caller.
                    request.enforceInterface("com.mobile.downloader.IDownloadConfirmResult");
                    confirm();
                    // Even with no return value, the reply carries the no-exception header that
                    // Proxy.readException expects.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancel: {
                    request.enforceInterface("com.mobile.downloader.IDownloadConfirmResult");
                    cancel();
                    reply.writeNoException();
                    return true;
                }

            }
            return super.onTransact(transId, request, reply, flags);
        }

        public static final int defaultFlags = 0;

        public static class Proxy implements DownloadConfirmResult {

            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void confirm() throws RemoteException {
                final Parcel request = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.mobile.downloader.IDownloadConfirmResult");

                    // With flags 0 the call blocks until the other side has run confirm, and a
                    // dead remote process surfaces as a RemoteException.
                    remote.transact(DownloadConfirmResult.Stub.TRANSACTION_confirm, request, reply, defaultFlags);

                    reply.readException();
                } finally {
                    // Parcels are recycled in finally so they return to the pool whether or not
                    // the call throws.
                    reply.recycle();
                    request.recycle();
                }
            }

            public void cancel() throws RemoteException {
                final Parcel request = Parcel.obtain();
                final Parcel reply = Parcel.obtain();

                try {
                    request.writeInterfaceToken("com.mobile.downloader.IDownloadConfirmResult");

                    remote.transact(DownloadConfirmResult.Stub.TRANSACTION_cancel, request, reply, defaultFlags);

                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }

        /**
         * The code values are the same as in the add-confirm interface, and the descriptor token
         * is what tells the two interfaces apart.
         */
        static final int TRANSACTION_confirm = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    void confirm() throws RemoteException;

    void cancel() throws RemoteException;
}
