// Stand-in for Play services' binder proxy base: an IInterface over a remote binder.
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;

public class ProxyBase implements IInterface {
    private final IBinder remote;

    protected ProxyBase(IBinder remote, String descriptor) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
