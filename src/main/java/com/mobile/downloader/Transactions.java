package com.mobile.downloader;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Parcel plumbing shared by the DownloadHandler and DownloadListener proxies and stubs.
 */
final class Transactions {

    private Transactions() {
    }

    /**
     * A request parcel that starts with the interface token the stub enforces.
     */
    static Parcel obtain(String descriptor) {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

    /**
     * The token, then a leading int 1/0 telling whether the parcelable follows.
     */
    static Parcel obtain(String descriptor, Parcelable value) {
        Parcel request = obtain(descriptor);
        if (value != null) {
            // The presence int lets a null value travel; read must consume it before the
            // parcelable.
            request.writeInt(1);
            // Flags 0: plain write, not PARCELABLE_WRITE_RETURN_VALUE.
            value.writeToParcel(request, 0);
        } else {
            request.writeInt(0);
        }
        return request;
    }

    /**
     * Reads what obtain(descriptor, value) wrote.
     */
    static <T> T read(Parcel request, Parcelable.Creator<T> creator) {
        // Expects the parcel positioned right after the token and any earlier fields.
        return 0 != request.readInt() ? creator.createFromParcel(request) : null;
    }

    /**
     * Sends one call and waits for the reply (flags 0); an exception the other side wrote is
     * rethrown here. Both parcels are recycled.
     */
    static void call(IBinder remote, int transId, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(transId, request, reply, 0);
            // Read before the finally block recycles the reply.
            reply.readException();
        } finally {
            reply.recycle();
            // The request is recycled here as well, so callers must neither reuse nor recycle it
            // after call.
            request.recycle();
        }
    }
}
