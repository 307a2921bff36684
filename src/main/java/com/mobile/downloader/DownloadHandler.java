package com.mobile.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Calls from DownloadManager to DownloadService. The service runs in its own process, so the
 * manager reaches it through Stub.Proxy, which parcels each call for the service's Stub.
 */
public interface DownloadHandler extends IInterface {

    /**
     * Service side: unparcels each transaction and calls the matching method.
     */
    public abstract static class Stub extends Binder implements DownloadHandler {

        /**
         * Interface token: the proxy writes it first and enforceInterface checks it, so both
         * processes must use the same string.
         */
        public static final String DESCRIPTOR = "com.mobile.downloader.IDownloadHandler";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it in the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object in the same process, otherwise a Proxy that parcels every call.
         */
        public static DownloadHandler asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process, calls go straight to the stub with no parceling, so arguments
            // are passed by reference.
            return local instanceof DownloadHandler ? (DownloadHandler) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int transId, Parcel request, Parcel reply, int flags) throws RemoteException {
            // Binder's interface query gets the descriptor and no token check.
            if (transId == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder before enforceInterface, since
            // those parcels carry no token.
            if (transId < TRANSACTION_addDownload || transId > TRANSACTION_registerListener) {
                return super.onTransact(transId, request, reply, flags);
            }
            // Must come before any other read so that the reads line up. A mismatched token throws
            // SecurityException.
            request.enforceInterface(DESCRIPTOR);
            switch (transId) {
                case TRANSACTION_addDownload:
                    // Transactions.read consumes the 1/0 presence int that Transactions.obtain
                    // wrote ahead of the parcelable.
                    addDownload(Transactions.read(request, DownloadRequest.CREATOR));
                    break;
                case TRANSACTION_pauseTasks:
                    pauseTasks(request.createIntArray());
                    break;
                case TRANSACTION_resumeTasks:
                    resumeTasks(request.createIntArray());
                    break;
                case TRANSACTION_restartTasks:
                    restartTasks(request.createIntArray());
                    break;
                case TRANSACTION_deleteTasks:
                    deleteTasks(request.createIntArray());
                    break;
                case TRANSACTION_query:
                    query(Transactions.read(request, DownloadQuery.CREATOR));
                    break;
                case TRANSACTION_renameTask:
                    // The read order int, string, int must match renameTask's writes in the Proxy.
                    // Any nonzero flag means true.
                    renameTask(request.readInt(), request.readString(), 0 != request.readInt());
                    break;
                case TRANSACTION_setConfig:
                    setConfig(Transactions.read(request, DownloadConfig.CREATOR));
                    break;
                case TRANSACTION_registerListener:
                    // A null binder comes back as a null listener through asInterface.
                    registerListener(DownloadListener.DownloadListenerStub.asInterface(request.readStrongBinder()));
                    break;
            }
            // Written once the method has returned, so the proxy's readException sees a clean
            // reply.
            reply.writeNoException();
            return true;
        }

        /**
         * Manager side, used when the service lives in another process.
         */
        public static class Proxy implements DownloadHandler {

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

            private static Parcel obtain() {
                return Transactions.obtain(DESCRIPTOR);
            }

            private static Parcel obtain(Parcelable value) {
                return Transactions.obtain(DESCRIPTOR, value);
            }

            private static Parcel obtain(int[] ids) {
                Parcel request = obtain();
                request.writeIntArray(ids);
                return request;
            }

            public void addDownload(DownloadRequest downloadRequest) throws RemoteException {
                call(TRANSACTION_addDownload, obtain(downloadRequest));
            }

            public void pauseTasks(int[] taskIds) throws RemoteException {
                call(TRANSACTION_pauseTasks, obtain(taskIds));
            }

            public void resumeTasks(int[] taskIds) throws RemoteException {
                call(TRANSACTION_resumeTasks, obtain(taskIds));
            }

            public void restartTasks(int[] taskIds) throws RemoteException {
                call(TRANSACTION_restartTasks, obtain(taskIds));
            }

            public void deleteTasks(int[] taskIds) throws RemoteException {
                call(TRANSACTION_deleteTasks, obtain(taskIds));
            }

            public void query(DownloadQuery query) throws RemoteException {
                call(TRANSACTION_query, obtain(query));
            }

            public void renameTask(int id, String title, boolean modifyUri) throws RemoteException {
                Parcel request = obtain();
                request.writeInt(id);
                request.writeString(title);
                // The boolean travels as an int of 1 or 0, the form the stub reads back.
                request.writeInt(modifyUri ? 1 : 0);
                call(TRANSACTION_renameTask, request);
            }

            public void setConfig(DownloadConfig config) throws RemoteException {
                call(TRANSACTION_setConfig, obtain(config));
            }

            public void registerListener(DownloadListener listener) throws RemoteException {
                Parcel request = obtain();
                // A null listener travels as a null binder, and the stub turns it back into null.
                request.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerListener, request);
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION; both sides must keep this order.
         */
        static final int TRANSACTION_addDownload = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_pauseTasks = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_resumeTasks = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_restartTasks = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_deleteTasks = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_query = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_renameTask = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setConfig = (IBinder.FIRST_CALL_TRANSACTION + 7);
        /**
         * onTransact's range check uses this as its upper bound. A new call takes the next number
         * and becomes the new bound.
         */
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 8);
    }

    /**
     * Each call blocks the caller until the service's method returns, since Transactions.call
     * sends with flags 0.
     */
    void addDownload(DownloadRequest request) throws RemoteException;

    /**
     * A null array arrives as null and an empty one as empty.
     */
    void pauseTasks(int[] taskIds) throws RemoteException;

    void resumeTasks(int[] taskIds) throws RemoteException;

    void restartTasks(int[] taskIds) throws RemoteException;

    void deleteTasks(int[] taskIds) throws RemoteException;

    void query(DownloadQuery query) throws RemoteException;

    void renameTask(int id, String title, boolean modifyUri) throws RemoteException;

    void setConfig(DownloadConfig config) throws RemoteException;

    void registerListener(DownloadListener listener) throws RemoteException;
}
