// Stands in for the proxy interface that Realm's annotation processor generates for Song.
package io.realm;

public interface com_garrilor_cheerapplife_model_SongRealmProxyInterface {
    String realmGet$title();
    void realmSet$title(String value);
    int realmGet$id();
    void realmSet$id(int value);
    int realmGet$duration();
    void realmSet$duration(int value);
    int realmGet$order();
    void realmSet$order(int value);
    String realmGet$track();
    void realmSet$track(String value);
    String realmGet$artist();
    void realmSet$artist(String value);
    boolean realmGet$isActive();
    void realmSet$isActive(boolean value);
}
