// Stands in for the proxy interface that Realm's annotation processor generates for UserProfile.
package io.realm;

import java.util.Date;

/**
 * Declares realmGet$ and realmSet$ pairs for nine UserProfile fields, including a Date and a long.
 */
public interface com_garrilor_cheerapplife_model_UserProfileRealmProxyInterface {
    int realmGet$userId();
    void realmSet$userId(int value);
    String realmGet$firstName();
    void realmSet$firstName(String value);
    String realmGet$lastName();
    void realmSet$lastName(String value);
    String realmGet$avatarUrl();
    void realmSet$avatarUrl(String value);
    Date realmGet$createdAt();
    void realmSet$createdAt(Date value);
    String realmGet$locale();
    void realmSet$locale(String value);
    String realmGet$token();
    void realmSet$token(String value);
    long realmGet$timestamp();
    void realmSet$timestamp(long value);
    boolean realmGet$setupComplete();
    void realmSet$setupComplete(boolean value);
}
