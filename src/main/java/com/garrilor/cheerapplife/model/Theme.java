package com.garrilor.cheerapplife.model;

import app.data.model.JsonCallbacks;
import io.realm.ax;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Theme extends RealmObject implements JsonCallbacks.JsonConsumer, ax {
  @PrimaryKey
  private String guid;
  private String title;
  private int id;
  private int durationStart;
  private int durationEnd;
  private int order;
  private String name;
  private String cover;
  private String videoStartSmall;
  private String videoEndSmall;
  private String color;
  private boolean isActive;

  public Theme() {}

  public static Theme findById(int id) {
    return Realm.getDefaultInstance().where(Theme.class)
        .equalTo("id", id).findFirst();
  }

  /**
   * Only active themes, in ascending server order.
   */
  public static List<Theme> listActive() {
    return Realm.getDefaultInstance().where(Theme.class)
        .equalTo("isActive", true)
        .findAll().sort("order");
  }

  @Override
  public void accept(JSONObject json) throws JSONException {
    // All ten keys are required; a missing one throws JSONException after the earlier setters have
    // run. The name field is not set from JSON.
    b(json.getInt("id"));
    b(json.getString("title"));
    c(json.getString("color"));
    d(json.getString("video_start_small"));
    e(json.getString("video_end_small"));
    f(json.getString("cover"));
    // The two int overloads c and d store the start and end durations; the String overloads of the
    // same names store color and videoStartSmall.
    c(json.getInt("duration_start"));
    d(json.getInt("duration_end"));
    e(json.getInt("order"));
    a(json.getBoolean("is_active"));
  }

  public int getThemeId() { return i(); }

  public String getTitle() { return j(); }

  public String getCover() { return n(); }

  public String getVideoStartSmall() { return l(); }

  public String getColor() { return k(); }

  public String getVideoEndSmall() { return m(); }

  @Override public void a(String value) { name = value; }

  @Override public void a(boolean active) { this.isActive = active; }

  @Override public void b(int value) { id = value; }

  @Override public void b(String value) { title = value; }

  @Override public void c(int duration) { durationStart = duration; }

  @Override public void c(String color) { this.color = color; }

  @Override public void d(int duration) { durationEnd = duration; }

  @Override public void d(String value) { videoStartSmall = value; }

  @Override public void e(int order) { this.order = order; }

  @Override public void e(String value) { videoEndSmall = value; }

  @Override public void f(String cover) { this.cover = cover; }

  @Override public String h() { return name; }

  @Override public int i() { return id; }

  @Override public String j() { return this.title; }

  @Override public String k() { return this.color; }

  @Override public String l() { return this.videoStartSmall; }

  @Override public String m() { return this.videoEndSmall; }

  @Override public String n() { return this.cover; }

  @Override public int o() { return this.durationStart; }

  @Override public int p() { return this.durationEnd; }

  @Override public int q() { return this.order; }

  @Override public boolean r() { return this.isActive; }
}
