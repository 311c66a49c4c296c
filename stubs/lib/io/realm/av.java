// Stands in for the proxy interface that Realm's annotation processor generates for Song.
package io.realm;

public interface av {
    void a(String value);
    void a(boolean active);
    void b(int value);
    void b(String value);
    void c(int duration);
    void c(String track);
    void d(int value);
    String f();
    int g();
    String h();
    int i();
    String j();
    int k();
    boolean l();
}
