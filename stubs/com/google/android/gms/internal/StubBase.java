// Stand-in for Play services' binder stub base: a Binder that is its own IInterface.
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class StubBase extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
