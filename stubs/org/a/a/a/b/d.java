// Stand-in for the in-app billing helper's listener interfaces.
package org.a.a.a.b;

import java.util.List;

public class d {

    /** Inventory query finished. */
    public interface e {
        void a(org.a.a.a.b.e result, f inventory);
    }

    /** Purchase finished; the purchase is null unless the result is a success. */
    public interface c {
        void a(org.a.a.a.b.e result, g purchase);
    }

    /** Consumption finished: results.get(i) belongs to purchases.get(i). */
    public interface b {
        void a(List<g> purchases, List<org.a.a.a.b.e> results);
    }

    /** Setup finished. */
    public interface d_2 {
        void a(org.a.a.a.b.e result);
    }
}
