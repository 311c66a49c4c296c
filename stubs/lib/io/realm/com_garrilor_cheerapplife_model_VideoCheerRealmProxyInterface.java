// Stands in for the proxy interface that Realm's annotation processor generates for VideoCheer.
package io.realm;

import com.garrilor.cheerapplife.model.Song;
import com.garrilor.cheerapplife.model.Theme;

import java.util.Date;

/**
 * Declares realmGet$ and realmSet$ pairs for twelve VideoCheer fields, including links to Theme
 * and Song objects.
 */
public interface com_garrilor_cheerapplife_model_VideoCheerRealmProxyInterface {
    String realmGet$guid();
    void realmSet$guid(String value);
    int realmGet$id();
    void realmSet$id(int value);
    String realmGet$title();
    void realmSet$title(String value);
    String realmGet$description();
    void realmSet$description(String value);
    Date realmGet$deadline();
    void realmSet$deadline(Date value);
    int realmGet$status();
    void realmSet$status(int value);
    String realmGet$cover();
    void realmSet$cover(String value);
    Theme realmGet$theme();
    void realmSet$theme(Theme value);
    Song realmGet$song();
    void realmSet$song(Song value);
    String realmGet$previewClip();
    void realmSet$previewClip(String value);
    String realmGet$finalClip();
    void realmSet$finalClip(String value);
    int realmGet$organizerId();
    void realmSet$organizerId(int value);
}
