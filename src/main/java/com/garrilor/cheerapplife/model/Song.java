/*
 * Caches song records from the server in Realm. accept copies one JSON song into an instance,
 * findById fetches a song by the server's numeric id, and listActive returns the songs flagged
 * active in display order. VideoCheer.accept resolves a cheer's song through findById, so songs
 * must be stored before the cheers that reference them.
 */
package com.garrilor.cheerapplife.model;

import app.data.model.JsonCallbacks;
import io.realm.com_garrilor_cheerapplife_model_SongRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Song extends RealmObject implements JsonCallbacks.JsonConsumer, com_garrilor_cheerapplife_model_SongRealmProxyInterface {
  @PrimaryKey
  private String guid;
  private String title;
  private int id;
  private int duration;
  /**
   * The ascending sort key used by listActive.
   */
  private int order;
  private String track;
  private String artist;
  private boolean isActive;

  public Song() {}

  public static Song findById(int id) {
    // Returns null when no song has that id.
    return Realm.getDefaultInstance().where(Song.class)
        .equalTo("id", id).findFirst();
  }

  public static List<Song> listActive() {
    return Realm.getDefaultInstance().where(Song.class)
        .equalTo("isActive", true)
        .findAll().sort("order");
  }

  @Override
  public void accept(JSONObject json) throws JSONException {
    realmSet$id(json.getInt("id"));
    realmSet$title(json.getString("title"));
    realmSet$duration(json.getInt("duration"));
    realmSet$track(json.getString("track"));
    realmSet$order(json.getInt("order"));
    realmSet$isActive(json.getBoolean("is_active"));
  }

  public int getSongId() { return realmGet$id(); }

  public String getTitle() { return realmGet$title(); }

  public int getDuration() { return realmGet$duration(); }

  public String getTrack() { return realmGet$track(); }

  @Override public void realmSet$artist(String value) { artist = value; }

  @Override public void realmSet$isActive(boolean active) { this.isActive = active; }

  @Override public void realmSet$id(int value) { id = value; }

  @Override public void realmSet$title(String value) { title = value; }

  @Override public void realmSet$duration(int duration) { this.duration = duration; }

  @Override public void realmSet$track(String track) { this.track = track; }

  @Override public void realmSet$order(int value) { order = value; }

  @Override public String realmGet$artist() { return artist; }

  @Override public int realmGet$id() { return id; }

  @Override public String realmGet$title() { return title; }

  @Override public int realmGet$duration() { return duration; }

  @Override public String realmGet$track() { return track; }

  @Override public int realmGet$order() { return order; }

  @Override public boolean realmGet$isActive() { return isActive; }
}
