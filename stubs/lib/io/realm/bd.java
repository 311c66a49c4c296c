// Stands in for the proxy interface that Realm's annotation processor generates for VideoClip.
package io.realm;

import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.VideoCheer;

public interface bd {
    void a(User user);
    void a(VideoCheer cheer);
    void a(boolean error);
    void c(String guid);
    void d(int value);
    void d(String value);
    void e(int value);
    void e(String value);
    void f(int order);
    String h();
    int i();
    User j();
    VideoCheer k();
    String l();
    String m();
    int n();
    int o();
    boolean p();
}
