/*
 * Tests the billing and object-wrapper binder classes by calling through the proxies that
 * asInterface returns. Each argument and result is therefore written to a parcel and read back.
 * The billing stub computes every result from all of its arguments, so a dropped or reordered
 * argument changes the expected value. The object-wrapper test covers the local stub, a foreign
 * binder and null.
 */
package com.talrotra.vmmo;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.billing.BillingService;
import com.google.android.gms.dynamic.IObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The binder interfaces, called through their proxies as another process would. */
@RunWith(RobolectricTestRunner.class)
public class BinderTest {

    private static Bundle bundle(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("v", value);
        return bundle;
    }

    @Test
    public void billingProxyAndStubAgreeOnEveryCall() throws Exception {
        // The stub is a Binder whose asBinder returns itself. The proxy's transactions therefore
        // reach this stub's onTransact within the same process.
        BillingService.BillingServiceStub stub = new BillingService.BillingServiceStub() {
            public IBinder asBinder() {
                return this;
            }

            public boolean setBillingEnabled(boolean z) {
                return !z;
            }

            public int isBillingSupported(int i, String a, String b) {
                return (i + a + b).length();
            }

            public Bundle getPurchases(int i, String a, String b, Bundle extra) {
                return extra == null ? null : bundle(i + a + b + extra.getString("v"));
            }

            public Bundle getSkuDetails(int i, String a, String b, String c) {
                return bundle("sku" + i + a + b + c);
            }

            public Bundle getBuyIntent(int i, String a, String b, String c, String d) {
                return bundle("buy" + i + a + b + c + d);
            }

            public int consumePurchase(int i, String a, String b) {
                return i * 10 + a.length() + b.length() * 100;
            }
        };
        BillingService proxy = BillingService.BillingServiceStub.asInterface(stub);
        // A distinct object shows the calls below go through the proxy and parcels rather than
        // straight to the stub.
        assertNotSame(stub, proxy);
        assertFalse(proxy.setBillingEnabled(true));
        assertTrue(proxy.setBillingEnabled(false));
        // The third argument is "ina", so the length is 1 + 2 + 3 = 6.
        assertEquals(6, proxy.isBillingSupported(3, "pk", "inapp".substring(0, 3)));
        assertEquals("3pkinappX", proxy.getPurchases(3, "pk", "inapp", bundle("X")).getString("v"));
        // A null bundle must come back as null, not as an empty bundle.
        assertNull(proxy.getPurchases(3, "pk", "inapp", null));
        assertEquals("sku3pkinapptok", proxy.getSkuDetails(3, "pk", "inapp", "tok").getString("v"));
        assertEquals("buy3pkskuinapppay", proxy.getBuyIntent(3, "pk", "sku", "inapp", "pay").getString("v"));
        // 3 * 10 + 2 (length of "pk") + 3 (length of "tok") * 100 = 332.
        assertEquals(332, proxy.consumePurchase(3, "pk", "tok"));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The unknown code 99 returns false. INTERFACE_TRANSACTION writes the interface descriptor
        // into the reply, which is read back here.
        assertFalse(stub.transact(99, data, reply, 0));
        assertTrue(stub.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        assertEquals("com.skubit.android.billing.IBillingService", reply.readString());
    }

    @Test
    public void objectWrapperGivesTheLocalStubOrAProxy() {
        IObjectWrapper.Stub stub = new IObjectWrapper.Stub();
        // A stub passed in comes back as itself. A plain Binder with no local interface gets a
        // proxy that keeps that binder, and null gives null.
        assertSame(stub, IObjectWrapper.Stub.asInterface(stub));
        Binder remote = new Binder();
        IObjectWrapper proxy = IObjectWrapper.Stub.asInterface(remote);
        assertNotSame(remote, proxy);
        assertSame(remote, proxy.asBinder());
        assertNull(IObjectWrapper.Stub.asInterface(null));
    }
}
