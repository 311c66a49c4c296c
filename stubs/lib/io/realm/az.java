// Stands in for the proxy interface that Realm's annotation processor generates for UserProfile.
package io.realm;

import java.util.Date;

public interface az {
    void b(int value);
    void b(long value);
    void b(Date value);
    void b(boolean value);
    void f(String value);
    void g(String value);
    void h(String value);
    void i(String value);
    void j(String value);
    int l();
    String m();
    String n();
    String o();
    Date p();
    String q();
    String r();
    long s();
    boolean t();
}
