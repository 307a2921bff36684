package com.mobile.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Callbacks from DownloadService to DownloadManager. The manager registers a DownloadListenerStub;
 * the service, in its own process, reaches it through DownloadListenerStub.Proxy.
 */
public interface DownloadListener extends IInterface {

    /**
     * Manager side: unparcels each callback. The two confirm results arrive as binders and are
     * rebuilt here, so the listener can answer the service through them.
     */
    public abstract static class DownloadListenerStub extends Binder implements DownloadListener {

        /**
         * Interface token the service-side Proxy writes and enforceInterface checks; both
         * processes must share it.
         */
        public static final String DESCRIPTOR = "com.mobile.downloader.IDownloadListener";

        public DownloadListenerStub() {
            // Lets asInterface hand back this object directly when the service runs in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object in the same process, otherwise a Proxy that parcels every callback.
         */
        public static DownloadListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process, callbacks skip parceling and beans are passed by reference.
            return local instanceof DownloadListener ? (DownloadListener) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int transId, Parcel request, Parcel reply, int flags) throws RemoteException {
            if (transId == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside onDownloadAdded..unbind go to Binder before the token check, since
            // they carry no token.
            if (transId < TRANSACTION_onDownloadAdded || transId > TRANSACTION_unbind) {
                return super.onTransact(transId, request, reply, flags);
            }
            // Must precede every other read so the fields line up with what the Proxy wrote.
            request.enforceInterface(DESCRIPTOR);
            switch (transId) {
                case TRANSACTION_onDownloadAdded:
                    // The long comes before the int, matching the writes in Proxy.onDownloadAdded.
                    onDownloadAdded(request.readLong(), request.readInt());
                    break;
                case TRANSACTION_onDownloadStatusChanged:
                    onDownloadStatusChanged(Transactions.read(request, DownloadBean.CREATOR));
                    break;
                case TRANSACTION_onDownloadProgressChanged:
                    onDownloadProgressChanged(Transactions.read(request, DownloadBean.CREATOR));
                    break;
                case TRANSACTION_onDownloadListLoaded: {
                    DownloadQuery query = Transactions.read(request, DownloadQuery.CREATOR);
                    // The query is read first, then the list, the order the Proxy writes them. A
                    // null list arrives as null.
                    onDownloadListLoaded(query, request.createTypedArrayList(DownloadBean.CREATOR));
                    break;
                }
                case TRANSACTION_onDownloadAddConfirm: {
                    DownloadRequest downloadRequest = Transactions.read(request, DownloadRequest.CREATOR);
                    IBinder binder = request.readStrongBinder();
                    // A null binder gives a null result. A local object is used as is; anything
                    // else is wrapped in a Proxy so the answer travels back to the service's
                    // process.
                    IInterface local = binder != null ? binder.queryLocalInterface("com.mobile.downloader.IDownloadAddConfirmResult") : null;
                    onDownloadAddConfirm(downloadRequest, local instanceof DownloadAddConfirmResult
                            ? (DownloadAddConfirmResult) local
                            : binder != null ? new DownloadAddConfirmResult.Stub.Proxy(binder) : null);
                    break;
                }
                case TRANSACTION_onDownloadNetworkConfirm: {
                    DownloadBean bean = Transactions.read(request, DownloadBean.CREATOR);
                    IBinder binder = request.readStrongBinder();
                    // Same rebuild as for the add confirm, with the network confirm result type.
                    IInterface local = binder != null ? binder.queryLocalInterface("com.mobile.downloader.IDownloadConfirmResult") : null;
                    onDownloadNetworkConfirm(bean, local instanceof DownloadConfirmResult
                            ? (DownloadConfirmResult) local
                            : binder != null ? new DownloadConfirmResult.Stub.Proxy(binder) : null);
                    break;
                }
                case TRANSACTION_unbind:
                    unbind();
                    break;
            }
            // Written after the callback returns, so the service's readException finds a clean
            // reply.
            reply.writeNoException();
            return true;
        }

        /**
         * Service side, used when the manager lives in another process.
         */
        public static class Proxy implements DownloadListener {

            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            private void call(int transId, Parcel request) throws RemoteException {
                Transactions.call(remote, transId, request);
            }

            private static Parcel obtain(Parcelable value) {
                return Transactions.obtain(DESCRIPTOR, value);
            }

            /**
             * The order long then int must match the stub's reads.
             */
            public void onDownloadAdded(long createdAt, int taskId) throws RemoteException {
                Parcel request = Transactions.obtain(DESCRIPTOR);
                request.writeLong(createdAt);
                request.writeInt(taskId);
                call(TRANSACTION_onDownloadAdded, request);
            }

            public void onDownloadStatusChanged(DownloadBean bean) throws RemoteException {
                call(TRANSACTION_onDownloadStatusChanged, obtain(bean));
            }

            public void onDownloadProgressChanged(DownloadBean bean) throws RemoteException {
                call(TRANSACTION_onDownloadProgressChanged, obtain(bean));
            }

            public void onDownloadListLoaded(DownloadQuery query, List<DownloadBean> beans) throws RemoteException {
                Parcel request = obtain(query);
                // The list follows the query's presence int and fields; a null list is written as
                // null.
                request.writeTypedList(beans);
                call(TRANSACTION_onDownloadListLoaded, request);
            }

            public void onDownloadAddConfirm(DownloadRequest downloadRequest, DownloadAddConfirmResult result) throws RemoteException {
                Parcel request = obtain(downloadRequest);
                // Only the binder of the result travels; the manager answers through it, back in
                // the service's process.
                request.writeStrongBinder(result != null ? result.asBinder() : null);
                call(TRANSACTION_onDownloadAddConfirm, request);
            }

            public void onDownloadNetworkConfirm(DownloadBean bean, DownloadConfirmResult result) throws RemoteException {
                Parcel request = obtain(bean);
                request.writeStrongBinder(result != null ? result.asBinder() : null);
                call(TRANSACTION_onDownloadNetworkConfirm, request);
            }

            public void unbind() throws RemoteException {
                call(TRANSACTION_unbind, Transactions.obtain(DESCRIPTOR));
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION; both sides must keep this order.
         */
        static final int TRANSACTION_onDownloadAdded = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDownloadStatusChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onDownloadProgressChanged = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onDownloadListLoaded = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onDownloadAddConfirm = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onDownloadNetworkConfirm = (IBinder.FIRST_CALL_TRANSACTION + 5);
        /**
         * Upper bound of onTransact's range check; a new callback takes the next number and
         * becomes the new bound.
         */
        static final int TRANSACTION_unbind = (IBinder.FIRST_CALL_TRANSACTION + 6);
    }

    /**
     * Every callback blocks the service's calling thread until the manager's method returns.
     */
    void onDownloadAdded(long createdAt, int taskId) throws RemoteException;

    void onDownloadStatusChanged(DownloadBean bean) throws RemoteException;

    /**
     * Same payload as a status change; only the transaction code tells them apart.
     */
    void onDownloadProgressChanged(DownloadBean bean) throws RemoteException;

    void onDownloadListLoaded(DownloadQuery query, List<DownloadBean> beans) throws RemoteException;

    void onDownloadAddConfirm(DownloadRequest request, DownloadAddConfirmResult result) throws RemoteException;

    void onDownloadNetworkConfirm(DownloadBean bean, DownloadConfirmResult result) throws RemoteException;

    void unbind() throws RemoteException;
}
