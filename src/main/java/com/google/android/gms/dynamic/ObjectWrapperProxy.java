/*
 * Wraps a remote IBinder as an IObjectWrapper, giving ProxyBase the same descriptor Stub attaches;
 * Stub.asInterface builds it.
 */
package com.google.android.gms.dynamic;

import android.os.IBinder;

import com.google.android.gms.internal.ProxyBase;

public final class ObjectWrapperProxy extends ProxyBase implements IObjectWrapper {
    ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
