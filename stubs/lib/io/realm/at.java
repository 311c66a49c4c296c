// Stands in for the proxy interface that Realm's annotation processor generates for PurchaseReceipt.
package io.realm;

import java.util.Date;

public interface at {
    void a(Date value);
    void a(boolean validated);
    void b(String value);
    void b(boolean consumed);
    void c(String value);
    void d(String value);
    String h();
    String i();
    String j();
    Date k();
    boolean l();
    boolean m();
}
