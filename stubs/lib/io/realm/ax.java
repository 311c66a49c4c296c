// Stands in for the proxy interface that Realm's annotation processor generates for Theme.
package io.realm;

public interface ax {
    void a(String value);
    void a(boolean active);
    void b(int value);
    void b(String value);
    void c(int duration);
    void c(String color);
    void d(int duration);
    void d(String value);
    void e(int order);
    void e(String value);
    void f(String cover);
    String h();
    int i();
    String j();
    String k();
    String l();
    String m();
    String n();
    int o();
    int p();
    int q();
    boolean r();
}
