/*
 * A Binder IPC interface with one callback, onResult(String, Bundle). On the receiving side, Stub
 * unpacks incoming transactions and calls the implementer's onResult. On the calling side, Proxy
 * packs the arguments into a Parcel and sends them through the remote IBinder. asInterface chooses
 * between the two: a binder from the same process is returned directly, and any other binder gets
 * wrapped in a Proxy. Default is a no-op implementation whose asBinder returns null.
 */
package com.zenvevex.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IZenveVexSdkServiceCallback extends IInterface {
    void onResult(String str, Bundle bundle) throws RemoteException;

    class Default implements IZenveVexSdkServiceCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        public void onResult(String str, Bundle bundle) {
        }
    }

    abstract class Stub extends Binder implements IZenveVexSdkServiceCallback {
        private static final String DESCRIPTOR = "com.zenvevex.service.IZenveVexSdkServiceCallback";

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object, so same-process callers skip Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when its descriptor matches, and
         * otherwise a new Proxy around the binder.
         */
        public static IZenveVexSdkServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IZenveVexSdkServiceCallback)) {
                return (IZenveVexSdkServiceCallback) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        public static IZenveVexSdkServiceCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // The values are read in the order Proxy writes them: the string, then an int
                // flag, then the Bundle only when the flag is nonzero, so a flag of 0 delivers
                // null.
                onResult(data.readString(), data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IZenveVexSdkServiceCallback {
            /**
             * This is a static fallback used when transact returns false. It stays null unless
             * something assigns it.
             */
            public static IZenveVexSdkServiceCallback defaultImpl;
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public void onResult(String str, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    // The receiving Stub checks this token with enforceInterface before it reads
                    // any arguments.
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    // A presence flag is written before the Bundle so that null can be told apart
                    // from an empty Bundle on the other side.
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // No reply parcel is passed. If transact returns false and a default
                    // implementation is set, that implementation gets the call locally.
                    if (this.remote.transact(1, obtain, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    } else {
                        Stub.getDefaultImpl().onResult(str, bundle);
                    }
                } finally {
                    // The Parcel is recycled on every path, including when transact throws.
                    obtain.recycle();
                }
            }
        }
    }
}
