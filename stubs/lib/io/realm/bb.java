// Stands in for the proxy interface that Realm's annotation processor generates for VideoCheer.
package io.realm;

import com.garrilor.cheerapplife.model.Song;
import com.garrilor.cheerapplife.model.Theme;

import java.util.Date;

public interface bb {
    Theme A();
    Song B();
    int C();
    void a(Date value);
    void b(Song value);
    void b(Theme value);
    void d(String value);
    void e(int value);
    void e(String value);
    void f(int value);
    void f(String value);
    void g(int value);
    void g(String value);
    void h(String value);
    void i(String value);
    String r();
    int s();
    String t();
    String u();
    Date v();
    int w();
    String x();
    String y();
    String z();
}
