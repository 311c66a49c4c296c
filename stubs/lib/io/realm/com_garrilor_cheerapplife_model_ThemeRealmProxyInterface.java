// Stands in for the proxy interface that Realm's annotation processor generates for Theme.
package io.realm;

/**
 * Declares a realmGet$ and realmSet$ pair for each of eleven Theme fields.
 */
public interface com_garrilor_cheerapplife_model_ThemeRealmProxyInterface {
    String realmGet$title();
    void realmSet$title(String value);
    int realmGet$id();
    void realmSet$id(int value);
    int realmGet$durationStart();
    void realmSet$durationStart(int value);
    int realmGet$durationEnd();
    void realmSet$durationEnd(int value);
    int realmGet$order();
    void realmSet$order(int value);
    String realmGet$name();
    void realmSet$name(String value);
    String realmGet$cover();
    void realmSet$cover(String value);
    String realmGet$videoStartSmall();
    void realmSet$videoStartSmall(String value);
    String realmGet$videoEndSmall();
    void realmSet$videoEndSmall(String value);
    String realmGet$color();
    void realmSet$color(String value);
    boolean realmGet$isActive();
    void realmSet$isActive(boolean value);
}
