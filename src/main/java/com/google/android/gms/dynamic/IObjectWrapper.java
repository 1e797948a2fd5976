/*
 * Declares a Binder interface with no methods beyond asBinder. Its Stub attaches the descriptor on
 * construction, and asInterface turns a binder back into the interface.
 */
package com.google.android.gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.StubBase;

public interface IObjectWrapper extends IInterface {

    public static class Stub extends StubBase implements IObjectWrapper {
        public Stub() {
            attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static IObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // A Stub in this process comes back as itself; any other binder is wrapped in
            // ObjectWrapperProxy.
            return queryLocalInterface instanceof IObjectWrapper ? (IObjectWrapper) queryLocalInterface : new ObjectWrapperProxy(binder);
        }
    }
}
