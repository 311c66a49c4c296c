// Stands in for the proxy interface that Realm's annotation processor generates for VideoClip.
package io.realm;

import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.VideoCheer;

/**
 * Declares realmGet$ and realmSet$ pairs for nine VideoClip fields, linking to a User and a
 * VideoCheer.
 */
public interface com_garrilor_cheerapplife_model_VideoClipRealmProxyInterface {
    String realmGet$guid();
    void realmSet$guid(String value);
    int realmGet$id();
    void realmSet$id(int value);
    int realmGet$duration();
    void realmSet$duration(int value);
    int realmGet$order();
    void realmSet$order(int value);
    User realmGet$appUser();
    void realmSet$appUser(User value);
    VideoCheer realmGet$videoCheer();
    void realmSet$videoCheer(VideoCheer value);
    String realmGet$videoSmall();
    void realmSet$videoSmall(String value);
    String realmGet$thumbnail();
    void realmSet$thumbnail(String value);
    boolean realmGet$hasError();
    void realmSet$hasError(boolean value);
}
