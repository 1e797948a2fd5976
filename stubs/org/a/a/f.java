// Stand-in for the open in-app billing helper and its store (a billing service: plain stand-in).
// The store answers unpaid: a purchase's result is an error unless a test's own call to setPaid
// has made the store paid; then it gives a purchase of that sku with the payload, owned until
// consumed.
package org.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.a.a.a.b.d;
import org.a.a.a.b.e;
import org.a.a.a.b.g;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class f {
    private static boolean paid;
    private static final List<g> owned = new ArrayList<g>();

    private int requestCode = -1;
    private String sku;
    private String payload;
    private d.c purchaseListener;

    public f(Context context, c options) {
    }

    /** For tests only: sets whether the store's purchases are paid; the store starts owning nothing. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
        owned.clear();
    }

    public void a(d.d_2 listener) {
        listener.a(new e(0, "Setup successful."));
    }

    public void a(d.e listener) {
        synchronized (f.class) {
            listener.a(new e(0, "Inventory refresh successful."), new org.a.a.a.b.f(new ArrayList<g>(owned)));
        }
    }

    public void a(Activity activity, String sku, int requestCode, d.c listener, String payload) {
        this.requestCode = requestCode;
        this.sku = sku;
        this.payload = payload;
        this.purchaseListener = listener;
        activity.startActivityForResult(new Intent("org.a.a.PURCHASE").putExtra("sku", sku), requestCode);
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        d.c listener = purchaseListener;
        purchaseListener = null;
        g purchase = null;
        synchronized (f.class) {
            if (paid && resultCode == Activity.RESULT_OK) {
                purchase = new g(sku, payload);
                owned.add(purchase);
            }
        }
        listener.a(purchase == null ? new e(-1005, "Purchase not paid.") : new e(0, "Success"), purchase);
        return true;
    }

    public void a(List<g> purchases, d.b listener) {
        List<e> results = new ArrayList<e>();
        synchronized (f.class) {
            for (g purchase : purchases) {
                results.add(owned.remove(purchase) ? new e(0, "Consumed.") : new e(8, "Item not owned."));
            }
        }
        listener.a(purchases, results);
    }

    public void b() {
        purchaseListener = null;
    }

    /** Options; the stand-in store verifies nothing and serves every store, so it keeps none of them. */
    public static class c {

        public static class a_2 {

            public a_2 b(int value) {
                return this;
            }

            public a_2 a(int value) {
                return this;
            }

            public a_2 a(Map<String, String> storeKeys) {
                return this;
            }

            public a_2 a(String[] storeNames) {
                return this;
            }

            public c a() {
                return new c();
            }
        }
    }
}
