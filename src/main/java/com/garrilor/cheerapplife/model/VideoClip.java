package com.garrilor.cheerapplife.model;

import app.data.model.JsonCallbacks;
import io.realm.bd;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clip of a cheer; id, user and cheer are resolved from their server ids when JSON is applied.
 */
public class VideoClip extends RealmObject implements JsonCallbacks.JsonConsumer, bd {
  @PrimaryKey
  private String guid;
  private int id;
  private int duration;
  private int order;
  private User appUser;
  private VideoCheer videoCheer;
  private String videoSmall;
  private String thumbnail;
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
    return realm.copyFromRealm(realm.where(VideoClip.class)
        .equalTo("videoCheer.guid", guid)
        .sort("order")
        .findAll());
  }

  public static List<VideoClip> listErrorFreeByCheerGuid(String guid) {
    Realm realm = Realm.getDefaultInstance();
    return realm.copyFromRealm(realm.where(VideoClip.class)
        .equalTo("videoCheer.guid", guid)
        .equalTo("hasError", false)
        .sort("order")
        .findAll());
  }

  public static VideoClip findById(int id) {
    return Realm.getDefaultInstance().where(VideoClip.class)
        .equalTo("id", id).findFirst();
  }

  /**
   * Both conditions must hold, so it matches this user's clips in this cheer.
   */
  public static List<VideoClip> listForUserAndCheer(VideoCheer cheer, User user) {
    Realm realm = Realm.getDefaultInstance();
    return realm.copyFromRealm(realm.where(VideoClip.class)
        .equalTo("appUser.id", user.getId()).and()
        .equalTo("videoCheer.id", cheer.getCheerId())
        .findAll());
  }

  public static List<VideoClip> listByAppUser(int userId) {
    Realm realm = Realm.getDefaultInstance();
    return realm.copyFromRealm(realm.where(VideoClip.class)
        .equalTo("appUser.id", userId).findAll());
  }

  @Override
  public void accept(JSONObject json) throws JSONException {
    d(json.getInt("id"));
    // The user and the cheer must already be stored locally, otherwise the links are set to null.
    a(User.findById(json.getInt("user")));
    a(VideoCheer.findById(json.getInt("video_cheer")));
    d(json.getString("video_small"));
    e(json.getString("thumbnail"));
    e(json.getInt("duration"));
    f(json.getInt("order"));
    a(json.getBoolean("has_error"));
  }

  public int getDuration() { return n(); }

  public String getThumbnail() { return m(); }

  public int getClipId() { return i(); }

  public void setOrder(int order) { f(order); }

  public User getAppUser() { return j(); }

  public String getVideoSmall() { return l(); }

  public boolean isErrored() { return p(); }

  @Override public void a(User user) { appUser = user; }

  @Override public void a(VideoCheer cheer) { videoCheer = cheer; }

  @Override public void a(boolean error) { hasError = error; }

  @Override public void c(String guid) { this.guid = guid; }

  @Override public void d(int value) { id = value; }

  @Override public void d(String value) { videoSmall = value; }

  @Override public void e(int value) { duration = value; }

  @Override public void e(String value) { thumbnail = value; }

  @Override public void f(int order) { this.order = order; }

  @Override public String h() { return this.guid; }

  @Override public int i() { return this.id; }

  @Override public User j() { return this.appUser; }

  @Override public VideoCheer k() { return this.videoCheer; }

  @Override public String l() { return this.videoSmall; }

  @Override public String m() { return this.thumbnail; }

  @Override public int n() { return this.duration; }

  @Override public int o() { return this.order; }

  @Override public boolean p() { return this.hasError; }
}
