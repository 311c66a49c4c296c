/*
 * Holds the signed-in user's profile as a single Realm row that has no primary key. getCurrent
 * returns the first row found, so the code relies on at most one row being stored. initialize
 * wipes all stored data and the media cache and reseeds the notification defaults, after which
 * create inserts a fresh profile that the setters fill in. The profile also serves as the
 * ApiRequest token provider and builds the auth header from a stored field.
 */
package com.garrilor.cheerapplife.model;

import app.net.request.ApiRequest;
import app.sync.MediaCache;
import io.realm.com_garrilor_cheerapplife_model_UserProfileRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;

import java.util.Date;

public class UserProfile extends RealmObject implements ApiRequest.TokenProvider, com_garrilor_cheerapplife_model_UserProfileRealmProxyInterface {
  private int userId;
  private String firstName;
  private String lastName;
  private String avatarUrl;
  private Date createdAt;
  private String locale;
  private String token;
  private long timestamp;
  /**
   * Stays false until setup finishes; reset sets it back to false.
   */
  private boolean setupComplete;

  public UserProfile() {
    super();
    // New profiles start with setup marked incomplete.
    this.realmSet$setupComplete(false);
  }

  public static UserProfile create() {
    // createObject needs an open write transaction, and calling this when a profile already exists
    // leaves two rows, of which getCurrent returns only the first.
    return Realm.getDefaultInstance().createObject(UserProfile.class);
  }

  public static UserProfile getCurrent() {
    // Returns null before create has run, or after initialize until create runs again.
    return Realm.getDefaultInstance().where(UserProfile.class).findFirst();
  }

  /**
   * Changes only the setup flag, inside its own transaction; all other profile fields are kept.
   */
  public void reset() {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    realmSet$setupComplete(false);
    realm.commitTransaction();
    realm.close();
  }

  @Override
  public String getTokenHeader() {
    // It reads the firstName slot, where login (AuthHandler) keeps the API token; the token
    // slot holds the picture.
    return ApiRequest.tokenHeader(realmGet$firstName());
  }

  // Clears the whole database and the media cache, then recreates the default notifications.
  public static void initialize(Realm realm) {
    // deleteAll needs an active write transaction on this realm. It also removes the
    // AppNotification rows and the profile, so createDefaults below cannot clash on primary keys,
    // and getCurrent returns null until create runs.
    realm.deleteAll();
    MediaCache.getInstance().clearCache();
    AppNotification.createDefaults(realm);
  }

  public boolean isSetupComplete() { return realmGet$setupComplete(); }

  public int getUserId() { return realmGet$userId(); }

  public String getLastName() { return realmGet$lastName(); }

  public Date getCreatedAt() { return realmGet$createdAt(); }

  public String getLocale() { return realmGet$locale(); }

  public String getToken() { return realmGet$token(); }

  public long getTimestamp() { return realmGet$timestamp(); }

  /**
   * These setters do not open a transaction, so on a managed profile the caller must already be
   * inside one.
   */
  public void setUserId(int value) { realmSet$userId(value); }

  public void setFirstName(String value) { realmSet$firstName(value); }

  public void setLastName(String value) { realmSet$lastName(value); }

  public void setAvatarUrl(String value) { realmSet$avatarUrl(value); }

  public void setCreatedAt(Date value) { realmSet$createdAt(value); }

  public void setLocale(String value) { realmSet$locale(value); }

  public void setToken(String value) { realmSet$token(value); }

  public void setSetupComplete(boolean value) { realmSet$setupComplete(value); }

  public void setTimestamp(long value) { realmSet$timestamp(value); }

  @Override public void realmSet$userId(int value) { userId = value; }

  @Override public void realmSet$timestamp(long value) { timestamp = value; }

  @Override public void realmSet$createdAt(Date value) { createdAt = value; }

  @Override public void realmSet$setupComplete(boolean value) { setupComplete = value; }

  @Override public void realmSet$firstName(String value) { firstName = value; }

  @Override public void realmSet$lastName(String value) { lastName = value; }

  @Override public void realmSet$avatarUrl(String value) { avatarUrl = value; }

  @Override public void realmSet$locale(String value) { locale = value; }

  @Override public void realmSet$token(String value) { token = value; }

  @Override public int realmGet$userId() {  return userId; }

  @Override public String realmGet$firstName() {  return firstName; }

  @Override public String realmGet$lastName() {  return lastName; }

  @Override public String realmGet$avatarUrl() {  return avatarUrl; }

  @Override public Date realmGet$createdAt() {  return createdAt; }

  @Override public String realmGet$locale() {  return locale; }

  @Override public String realmGet$token() {  return token; }

  @Override public long realmGet$timestamp() {  return timestamp; }

  @Override public boolean realmGet$setupComplete() {  return setupComplete; }
}
