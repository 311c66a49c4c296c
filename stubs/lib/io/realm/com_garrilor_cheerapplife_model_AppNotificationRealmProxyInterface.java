// Stands in for the proxy interface that Realm's annotation processor generates for AppNotification.
package io.realm;

public interface com_garrilor_cheerapplife_model_AppNotificationRealmProxyInterface {
    String realmGet$title();
    void realmSet$title(String value);
    boolean realmGet$notified();
    void realmSet$notified(boolean value);
    int realmGet$type();
    void realmSet$type(int value);
}
