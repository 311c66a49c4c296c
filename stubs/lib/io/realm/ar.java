// Stands in for the proxy interface that Realm's annotation processor generates for AppNotification.
package io.realm;

public interface ar {
    void a(int value);
    void b(String value);
    void b(boolean notified);
    int e();
    String f();
    boolean g();
}
