/*
 * Caches theme records from the server, each with a cover, small start and end videos, a color,
 * start and end durations and a display order. accept fills an instance from one JSON object,
 * findById looks a theme up by its numeric server id, and listActive returns the active themes
 * sorted by order. VideoCheer.accept links each cheer to its theme through findById, so themes
 * must be stored first or the link is null.
 */
package com.garrilor.cheerapplife.model;

import app.data.model.JsonCallbacks;
import io.realm.com_garrilor_cheerapplife_model_ThemeRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Theme extends RealmObject implements JsonCallbacks.JsonConsumer, com_garrilor_cheerapplife_model_ThemeRealmProxyInterface {
  @PrimaryKey
  private String guid;
  private String title;
  /**
   * The server's id, separate from guid; findById queries this field.
   */
  private int id;
  private int durationStart;
  private int durationEnd;
  /**
   * The ascending sort key used by listActive.
   */
  private int order;
  private String name;
  private String cover;
  private String videoStartSmall;
  private String videoEndSmall;
  private String color;
  private boolean isActive;

  public Theme() {}

  public static Theme findById(int id) {
    // Returns null when no theme has that id.
    return Realm.getDefaultInstance().where(Theme.class)
        .equalTo("id", id).findFirst();
  }

  public static List<Theme> listActive() {
    return Realm.getDefaultInstance().where(Theme.class)
        .equalTo("isActive", true)
        .findAll().sort("order");
  }

  @Override
  public void accept(JSONObject json) throws JSONException {
    realmSet$id(json.getInt("id"));
    realmSet$title(json.getString("title"));
    // The color is stored exactly as the string found in the JSON.
    realmSet$color(json.getString("color"));
    realmSet$videoStartSmall(json.getString("video_start_small"));
    realmSet$videoEndSmall(json.getString("video_end_small"));
    realmSet$cover(json.getString("cover"));
    realmSet$durationStart(json.getInt("duration_start"));
    realmSet$durationEnd(json.getInt("duration_end"));
    realmSet$order(json.getInt("order"));
    realmSet$isActive(json.getBoolean("is_active"));
  }

  public int getThemeId() { return realmGet$id(); }

  public String getTitle() { return realmGet$title(); }

  public String getCover() { return realmGet$cover(); }

  public String getVideoStartSmall() { return realmGet$videoStartSmall(); }

  public String getColor() { return realmGet$color(); }

  public String getVideoEndSmall() { return realmGet$videoEndSmall(); }

  @Override public void realmSet$name(String value) { name = value; }

  @Override public void realmSet$isActive(boolean active) { this.isActive = active; }

  @Override public void realmSet$id(int value) { id = value; }

  @Override public void realmSet$title(String value) { title = value; }

  @Override public void realmSet$durationStart(int duration) { durationStart = duration; }

  @Override public void realmSet$color(String color) { this.color = color; }

  @Override public void realmSet$durationEnd(int duration) { durationEnd = duration; }

  @Override public void realmSet$videoStartSmall(String value) { videoStartSmall = value; }

  @Override public void realmSet$order(int order) { this.order = order; }

  @Override public void realmSet$videoEndSmall(String value) { videoEndSmall = value; }

  @Override public void realmSet$cover(String cover) { this.cover = cover; }

  @Override public String realmGet$name() { return name; }

  @Override public int realmGet$id() { return id; }

  @Override public String realmGet$title() { return this.title; }

  @Override public String realmGet$color() { return this.color; }

  @Override public String realmGet$videoStartSmall() { return this.videoStartSmall; }

  @Override public String realmGet$videoEndSmall() { return this.videoEndSmall; }

  @Override public String realmGet$cover() { return this.cover; }

  @Override public int realmGet$durationStart() { return this.durationStart; }

  @Override public int realmGet$durationEnd() { return this.durationEnd; }

  @Override public int realmGet$order() { return this.order; }

  @Override public boolean realmGet$isActive() { return this.isActive; }
}
