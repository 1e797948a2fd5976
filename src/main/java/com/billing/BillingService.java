/*
 * Defines a six-call billing service interface for Android Binder IPC, with a stub that serves
 * incoming transactions and a private proxy that makes outgoing ones. A client gets an instance
 * through BillingServiceStub.asInterface. In the same process that is the implementing object
 * itself; otherwise it is a BillingServiceProxy that packs each call into a Parcel, sends it under
 * a fixed transaction code and unpacks the reply. onTransact on the serving side reverses each
 * step, so both sides must agree on the descriptor string, the code for each method, and the order
 * and type of every field written and read.
 */
package com.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface BillingService extends IInterface {
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, Bundle extraParams) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, String purchaseToken) throws RemoteException;

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    boolean setBillingEnabled(boolean isAvailable) throws RemoteException;

    /**
     * Abstract base for the serving side: subclasses implement the six interface methods and
     * inherit the Binder dispatch in onTransact.
     */
    public static abstract class BillingServiceStub extends Binder implements BillingService {
        /**
         * Caller-side implementation used when the binder is not local; its only state is the
         * remote binder.
         */
        private static class BillingServiceProxy implements BillingService {
            private IBinder binder;

            BillingServiceProxy(IBinder remote) {
                this.binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public boolean setBillingEnabled(boolean isAvailable) throws RemoteException {
                // Each call takes a request and a reply Parcel from the pool and returns both in
                // the finally block, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token written first is checked by enforceInterface on the receiving
                    // side, which throws a SecurityException on a mismatched descriptor.
                    _data.writeInterfaceToken("com.skubit.android.billing.IBillingService");
                    // Booleans cross the wire as ints, with true as 1 and false as 0, and any
                    // nonzero int in the reply is read back as true.
                    _data.writeInt(isAvailable ? 1 : 0);
                    // Code 1 must match the setBillingEnabled case in onTransact; the codes do not
                    // follow declaration order, since getBuyIntent uses 4 and getSkuDetails uses
                    // 5.
                    this.binder.transact(1, _data, _reply, 0);
                    // Rethrows in this process any exception the remote side wrote in place of
                    // writeNoException, so the result is read only after a clean reply header.
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.skubit.android.billing.IBillingService");
                    // Fields go out in the order onTransact reads them: version, package name,
                    // then type.
                    _data.writeInt(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(type);
                    this.binder.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, Bundle extraParams) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.skubit.android.billing.IBillingService");
                    _data.writeInt(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(type);
                    // A nullable Bundle is preceded by a presence flag: 1 followed by the Bundle's
                    // contents, or a lone 0 for null, which onTransact turns back into null.
                    if (extraParams != null) {
                        _data.writeInt(1);
                        extraParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Replies use the same flag scheme, so a service that returns null yields null
                    // here rather than an empty Bundle.
                    return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, String purchaseToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.skubit.android.billing.IBillingService");
                    _data.writeInt(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(type);
                    _data.writeString(purchaseToken);
                    this.binder.transact(5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.skubit.android.billing.IBillingService");
                    _data.writeInt(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(sku);
                    _data.writeString(type);
                    _data.writeString(payload);
                    this.binder.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.skubit.android.billing.IBillingService");
                    _data.writeInt(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(purchaseToken);
                    // Returns the raw int the service wrote, with no mapping of its value.
                    this.binder.transact(6, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder, and the local object when one was attached under this
         * descriptor in this process. Any other binder gets a new proxy, so callers can use the
         * result the same way in both cases.
         */
        public static BillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface("com.skubit.android.billing.IBillingService");
            // instanceof also rejects a null from queryLocalInterface, which is the remote case.
            if (!(iIn instanceof BillingService)) {
                return new BillingServiceProxy(obj);
            }
            return (BillingService) iIn;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle _result;
            switch (code) {
                case 1:
                    // Each numbered case checks the interface token before reading arguments,
                    // which consumes it so the next read starts at the first argument.
                    data.enforceInterface("com.skubit.android.billing.IBillingService");
                    boolean _result2 = setBillingEnabled(data.readInt() != 0);
                    // writeNoException must come before the result so the proxy's readException
                    // sees a clean header before reading the value.
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    // Returning true tells Binder the code was handled and the reply is valid.
                    return true;
                case 2:
                    data.enforceInterface("com.skubit.android.billing.IBillingService");
                    // Java evaluates arguments left to right, so the three reads happen in the
                    // order the proxy wrote them; reordering these expressions would swap values.
                    int _result3 = isBillingSupported(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                case 3:
                    data.enforceInterface("com.skubit.android.billing.IBillingService");
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    Bundle _arg3 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    _result = getPurchases(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // A null result is sent as a lone 0 so the proxy returns null; otherwise a 1
                    // comes before the Bundle.
                    if (_result != null) {
                        reply.writeInt(1);
                        // Marks this Bundle as a return value.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 4:
                    data.enforceInterface("com.skubit.android.billing.IBillingService");
                    _result = getBuyIntent(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 5:
                    data.enforceInterface("com.skubit.android.billing.IBillingService");
                    _result = getSkuDetails(data.readInt(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 6:
                    data.enforceInterface("com.skubit.android.billing.IBillingService");
                    int _result4 = consumePurchase(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                // Answers with the descriptor and needs no enforceInterface.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.skubit.android.billing.IBillingService");
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which covers system codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
