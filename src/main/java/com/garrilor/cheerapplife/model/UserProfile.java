package com.garrilor.cheerapplife.model;

import app.net.request.ApiRequest;
import app.sync.MediaCache;
import io.realm.az;
import io.realm.Realm;
import io.realm.RealmObject;

import java.util.Date;

/**
 * Single-row profile of the signed-in user; its firstName value is what goes into the API token
 * header.
 */
public class UserProfile extends RealmObject implements ApiRequest.TokenProvider, az {
  private int userId;
  private String firstName;
  private String lastName;
  private String avatarUrl;
  private Date createdAt;
  private String locale;
  private String token;
  private long timestamp;
  private boolean setupComplete;

  /**
   * A fresh profile starts with setup not complete.
   */
  public UserProfile() {
    super();
    this.b(false);
  }

  public static UserProfile create() {
    // Creates a managed object, so it must be called inside an open write transaction.
    return Realm.getDefaultInstance().createObject(UserProfile.class);
  }

  /**
   * Returns the first profile row, or null when none exists.
   */
  public static UserProfile getCurrent() {
    return Realm.getDefaultInstance().where(UserProfile.class).findFirst();
  }

  /**
   * Clears only the setup flag; the other profile fields are kept.
   */
  public void reset() {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    b(false);
    realm.commitTransaction();
    realm.close();
  }

  @Override
  public String getTokenHeader() {
    // m() reads the firstName slot, where login (AuthHandler) keeps the API token; the token
    // slot holds the picture.
    return ApiRequest.tokenHeader(m());
  }

  // Clears the whole database and the media cache, then recreates the default notifications.
  public static void initialize(Realm realm) {
    // Must run inside a write transaction, because createDefaults inserts rows after the wipe.
    realm.deleteAll();
    MediaCache.getInstance().clearCache();
    AppNotification.createDefaults(realm);
  }

  public boolean isSetupComplete() { return t(); }

  public int getUserId() { return l(); }

  public String getLastName() { return n(); }

  public Date getCreatedAt() { return p(); }

  public String getLocale() { return q(); }

  public String getToken() { return r(); }

  public long getTimestamp() { return s(); }

  public void setUserId(int value) { b(value); }

  public void setFirstName(String value) { f(value); }

  public void setLastName(String value) { g(value); }

  public void setAvatarUrl(String value) { h(value); }

  /**
   * setCreatedAt, setSetupComplete, setTimestamp and setUserId all call b and are told apart only
   * by their argument types.
   */
  public void setCreatedAt(Date value) { b(value); }

  public void setLocale(String value) { i(value); }

  public void setToken(String value) { j(value); }

  public void setSetupComplete(boolean value) { b(value); }

  public void setTimestamp(long value) { b(value); }

  @Override public void b(int value) { userId = value; }

  @Override public void b(long value) { timestamp = value; }

  @Override public void b(Date value) { createdAt = value; }

  @Override public void b(boolean value) { setupComplete = value; }

  @Override public void f(String value) { firstName = value; }

  @Override public void g(String value) { lastName = value; }

  @Override public void h(String value) { avatarUrl = value; }

  @Override public void i(String value) { locale = value; }

  @Override public void j(String value) { token = value; }

  @Override public int l() {  return userId; }

  @Override public String m() {  return firstName; }

  @Override public String n() {  return lastName; }

  @Override public String o() {  return avatarUrl; }

  @Override public Date p() {  return createdAt; }

  @Override public String q() {  return locale; }

  @Override public String r() {  return token; }

  @Override public long s() {  return timestamp; }

  @Override public boolean t() {  return setupComplete; }
}
