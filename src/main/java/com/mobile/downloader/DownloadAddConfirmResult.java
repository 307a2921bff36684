/*
 * Defines a Binder interface that a client uses to answer a pending add-download prompt: confirm
 * sends back a DownloadRequest and gets an int, and cancel sends nothing. Stub is the receiving
 * side: onTransact checks the interface token, unpacks the arguments, calls the abstract confirm
 * or cancel and writes the reply. Proxy is the calling side: it writes the same token and
 * arguments into a pooled Parcel, transacts on the remote binder, rethrows any remote exception
 * and reads the result. Both sides must agree on the descriptor string, the two transaction codes
 * and the null-flag int that precedes the request.
 */
package com.mobile.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback result for a download add confirmation
 */
public interface DownloadAddConfirmResult extends IInterface{

    public abstract static class Stub extends Binder implements DownloadAddConfirmResult {

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface with the same string
            // return this object in-process, so calls skip marshalling.
            attachInterface(this, "com.mobile.downloader.IDownloadAddConfirmResult");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int transId, Parcel request, Parcel reply, int flags) throws RemoteException {
            switch (transId) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION is answered with the descriptor, so a caller can ask
                    // the binder which interface it implements.
                    reply.writeString("com.mobile.downloader.IDownloadAddConfirmResult");
                    return true;
                }

                case TRANSACTION_confirm: {
                    // enforceInterface reads the token that Proxy wrote with writeInterfaceToken
                    // and throws if it names another interface, before any argument is read.
                    request.enforceInterface("com.mobile.downloader.IDownloadAddConfirmResult");
                    final DownloadRequest _arg0;
                    // An int flag comes before the request: 0 means null and nothing follows, and
                    // any other value means a parceled DownloadRequest comes next, matching the 1
                    // or 0 that Proxy.confirm writes.
                    if ((0 != request.readInt())) {
                        _arg0 = DownloadRequest.CREATOR.createFromParcel(request);
                    } else {
                        _arg0 = null;
                    }
                    final int ret = confirm(_arg0);
                    // The no-exception header must come before the int, because Proxy reads it
                    // with readException before calling readInt.
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }

                case TRANSACTION_cancel: {
                    request.enforceInterface("com.mobile.downloader.IDownloadAddConfirmResult");
                    cancel();
                    reply.writeNoException();
                    return true;
                }

            }
            return super.onTransact(transId, request, reply, flags);
        }

        /**
         * Flags 0 make transact synchronous, so the caller blocks until the reply has been
         * written.
         */
        public static final int defaultFlags = 0;

        public static class Proxy implements DownloadAddConfirmResult {

            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public int confirm(DownloadRequest request) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so they go
                // back even when transact or readException throws.
                final Parcel request_parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();

                int ret;
                try {
                    request_parcel.writeInterfaceToken("com.mobile.downloader.IDownloadAddConfirmResult");
                    if (null != request) {
                        request_parcel.writeInt(1);
                        request.writeToParcel(request_parcel, 0);
                    } else {
                        request_parcel.writeInt(0);
                    }

                    remote.transact(DownloadAddConfirmResult.Stub.TRANSACTION_confirm, request_parcel, reply, defaultFlags);

                    // A failure on the remote side is rethrown here, so ret is read only after a
                    // clean reply.
                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    reply.recycle();
                    request_parcel.recycle();
                }
                return ret;
            }

            public void cancel() throws RemoteException {
                final Parcel request = Parcel.obtain();
                final Parcel reply = Parcel.obtain();

                try {
                    request.writeInterfaceToken("com.mobile.downloader.IDownloadAddConfirmResult");
                    remote.transact(DownloadAddConfirmResult.Stub.TRANSACTION_cancel, request, reply, defaultFlags);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }

        /**
         * confirm is FIRST_CALL_TRANSACTION + 0 and cancel is + 1, and Stub and Proxy switch on
         * these same values.
         */
        static final int TRANSACTION_confirm = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    int confirm(DownloadRequest request) throws RemoteException;

    void cancel() throws RemoteException;
}
