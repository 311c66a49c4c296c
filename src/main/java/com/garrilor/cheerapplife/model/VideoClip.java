/*
 * Represents one user's recorded clip within a cheer. It links to its User and VideoCheer and
 * carries a duration, a position, a small video URL, a thumbnail and an error flag. accept fills
 * it from JSON and resolves both links by server id, so users and cheers must be stored first. The
 * list queries other than listAll return unmanaged copies that can be read or changed without a
 * transaction and without touching the database, while findById and listAll return live Realm
 * objects.
 */
package com.garrilor.cheerapplife.model;

import app.data.model.JsonCallbacks;
import io.realm.com_garrilor_cheerapplife_model_VideoClipRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoClip extends RealmObject implements JsonCallbacks.JsonConsumer, com_garrilor_cheerapplife_model_VideoClipRealmProxyInterface {
  @PrimaryKey
  private String guid;
  private int id;
  /**
   * VideoCheer.getTotalDurationSeconds sums this value and divides by 1000, so it is treated as
   * milliseconds.
   */
  private int duration;
  /**
   * The clip's position within its cheer; the guid-based lists sort by it in ascending order.
   */
  private int order;
  private User appUser;
  private VideoCheer videoCheer;
  private String videoSmall;
  private String thumbnail;
  /**
   * listErrorFreeByCheerGuid leaves out the clips where this is true.
   */
  private boolean hasError;

  public VideoClip() {
    super();
  }

  public static List<VideoClip> listAll() {
    return Realm.getDefaultInstance().where(VideoClip.class).findAll();
  }

  // Returns unmanaged copies, ordered by clip position.
  public static List<VideoClip> listByCheerGuid(String guid) {
    Realm realm = Realm.getDefaultInstance();
    // The link path "videoCheer.guid" compares the guid of the linked cheer, so clips whose cheer
    // link is null never match.
    return realm.copyFromRealm(realm.where(VideoClip.class)
        .equalTo("videoCheer.guid", guid)
        .sort("order")
        .findAll());
  }

  public static List<VideoClip> listErrorFreeByCheerGuid(String guid) {
    // Same as listByCheerGuid, but it also drops clips flagged with an error.
    Realm realm = Realm.getDefaultInstance();
    return realm.copyFromRealm(realm.where(VideoClip.class)
        .equalTo("videoCheer.guid", guid)
        .equalTo("hasError", false)
        .sort("order")
        .findAll());
  }

  public static VideoClip findById(int id) {
    // Returns null when no clip has that id.
    return Realm.getDefaultInstance().where(VideoClip.class)
        .equalTo("id", id).findFirst();
  }

  /**
   * Both conditions must hold, so it matches this user's clips in this cheer.
   */
  public static List<VideoClip> listForUserAndCheer(VideoCheer cheer, User user) {
    Realm realm = Realm.getDefaultInstance();
    // Both link paths compare server ids, not guids.
    return realm.copyFromRealm(realm.where(VideoClip.class)
        .equalTo("appUser.id", user.getId()).and()
        .equalTo("videoCheer.id", cheer.getCheerId())
        .findAll());
  }

  public static List<VideoClip> listByAppUser(int userId) {
    Realm realm = Realm.getDefaultInstance();
    // Unlike the guid-based lists, these results are not sorted by order.
    return realm.copyFromRealm(realm.where(VideoClip.class)
        .equalTo("appUser.id", userId).findAll());
  }

  @Override
  public void accept(JSONObject json) throws JSONException {
    realmSet$id(json.getInt("id"));
    // Ids that do not match a stored user or cheer leave these links null.
    realmSet$appUser(User.findById(json.getInt("user")));
    realmSet$videoCheer(VideoCheer.findById(json.getInt("video_cheer")));
    realmSet$videoSmall(json.getString("video_small"));
    realmSet$thumbnail(json.getString("thumbnail"));
    realmSet$duration(json.getInt("duration"));
    realmSet$order(json.getInt("order"));
    realmSet$hasError(json.getBoolean("has_error"));
  }

  public int getDuration() { return realmGet$duration(); }

  public String getThumbnail() { return realmGet$thumbnail(); }

  public int getClipId() { return realmGet$id(); }

  /**
   * On an unmanaged copy this changes only the copy; on a managed clip the caller must already be
   * inside a write transaction.
   */
  public void setOrder(int order) { realmSet$order(order); }

  public User getAppUser() { return realmGet$appUser(); }

  public String getVideoSmall() { return realmGet$videoSmall(); }

  public boolean isErrored() { return realmGet$hasError(); }

  @Override public void realmSet$appUser(User user) { appUser = user; }

  @Override public void realmSet$videoCheer(VideoCheer cheer) { videoCheer = cheer; }

  @Override public void realmSet$hasError(boolean error) { hasError = error; }

  @Override public void realmSet$guid(String guid) { this.guid = guid; }

  @Override public void realmSet$id(int value) { id = value; }

  @Override public void realmSet$videoSmall(String value) { videoSmall = value; }

  @Override public void realmSet$duration(int value) { duration = value; }

  @Override public void realmSet$thumbnail(String value) { thumbnail = value; }

  @Override public void realmSet$order(int order) { this.order = order; }

  @Override public String realmGet$guid() { return this.guid; }

  @Override public int realmGet$id() { return this.id; }

  @Override public User realmGet$appUser() { return this.appUser; }

  @Override public VideoCheer realmGet$videoCheer() { return this.videoCheer; }

  @Override public String realmGet$videoSmall() { return this.videoSmall; }

  @Override public String realmGet$thumbnail() { return this.thumbnail; }

  @Override public int realmGet$duration() { return this.duration; }

  @Override public int realmGet$order() { return this.order; }

  @Override public boolean realmGet$hasError() { return this.hasError; }
}
