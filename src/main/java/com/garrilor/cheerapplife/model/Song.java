package com.garrilor.cheerapplife.model;

import app.data.model.JsonCallbacks;
import io.realm.av;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Song extends RealmObject implements JsonCallbacks.JsonConsumer, av {
  @PrimaryKey
  private String guid;
  private String title;
  private int id;
  private int duration;
  private int order;
  private String track;
  private String artist;
  private boolean isActive;

  public Song() {}

  public static Song findById(int id) {
    return Realm.getDefaultInstance().where(Song.class)
        .equalTo("id", id).findFirst();
  }

  /**
   * Only active songs, in ascending server order.
   */
  public static List<Song> listActive() {
    return Realm.getDefaultInstance().where(Song.class)
        .equalTo("isActive", true)
        .findAll().sort("order");
  }

  @Override
  public void accept(JSONObject json) throws JSONException {
    // Every key is required; a missing key throws JSONException partway through, leaving earlier
    // fields already set. The artist field is never filled from JSON.
    b(json.getInt("id"));
    b(json.getString("title"));
    c(json.getInt("duration"));
    c(json.getString("track"));
    d(json.getInt("order"));
    a(json.getBoolean("is_active"));
  }

  public int getSongId() { return g(); }

  public String getTitle() { return h(); }

  public int getDuration() { return i(); }

  public String getTrack() { return j(); }

  @Override public void a(String value) { artist = value; }

  @Override public void a(boolean active) { this.isActive = active; }

  @Override public void b(int value) { id = value; }

  @Override public void b(String value) { title = value; }

  @Override public void c(int duration) { this.duration = duration; }

  @Override public void c(String track) { this.track = track; }

  @Override public void d(int value) { order = value; }

  @Override public String f() { return artist; }

  @Override public int g() { return id; }

  @Override public String h() { return title; }

  @Override public int i() { return duration; }

  @Override public String j() { return track; }

  @Override public int k() { return order; }

  @Override public boolean l() { return isActive; }
}
