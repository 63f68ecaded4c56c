package com.zenvevex.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What an SDK client app calls over binder: boot (= transaction 1) and sendEvent (= transaction 2), both oneway.
 */
public interface IZenveVexSdkService extends IInterface {
    void boot(IZenveVexSdkServiceCallback callback, String packageName, Bundle request) throws RemoteException;

    void sendEvent(String packageName, String type, Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IZenveVexSdkService {
        private static final String DESCRIPTOR = "com.zenvevex.service.IZenveVexSdkService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IZenveVexSdkService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface instanceof IZenveVexSdkService) {
                return (IZenveVexSdkService) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // Read order matches Proxy.boot: callback binder, package name, then the Bundle behind an int flag.
                IZenveVexSdkServiceCallback callback = IZenveVexSdkServiceCallback.Stub.asInterface(data.readStrongBinder());
                String packageName = data.readString();
                boot(callback, packageName, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                String type = data.readString();
                sendEvent(packageName, type, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IZenveVexSdkService {
            private final IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void boot(IZenveVexSdkServiceCallback callback, String packageName, Bundle request) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    obtain.writeString(packageName);
                    writeBundle(obtain, request);
                    this.remote.transact(1, obtain, null, FLAG_ONEWAY);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void sendEvent(String packageName, String type, Bundle request) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(packageName);
                    obtain.writeString(type);
                    writeBundle(obtain, request);
                    this.remote.transact(2, obtain, null, FLAG_ONEWAY);
                } finally {
                    obtain.recycle();
                }
            }

            private static void writeBundle(Parcel parcel, Bundle bundle) {
                if (bundle != null) {
                    parcel.writeInt(1);
                    bundle.writeToParcel(parcel, 0);
                } else {
                    parcel.writeInt(0);
                }
            }
        }
    }
}
