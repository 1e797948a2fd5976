// Stand-in for the in-app billing helper's inventory: b() the owned purchases.
package org.a.a.a.b;

import java.util.List;

public class f {
    private final List<g> purchases;

    public f(List<g> purchases) {
        this.purchases = purchases;
    }

    public List<g> b() {
        return purchases;
    }
}
