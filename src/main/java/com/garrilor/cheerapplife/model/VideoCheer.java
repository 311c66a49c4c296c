package com.garrilor.cheerapplife.model;

import app.data.model.JsonCallbacks;
import app.util.DateFormatter;
import io.realm.RealmList;
import io.realm.bb;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * status stores the VideoCheerStatus ordinal, with IN_PROCESS = 0 and FINISHED = 1.
 */
public class VideoCheer extends RealmObject implements JsonCallbacks.JsonConsumer, bb {
  public enum VideoCheerStatus { IN_PROCESS, FINISHED }

  @PrimaryKey
  private String guid;
  private int id;
  private String title;
  private String description;
  private Date deadline;
  private int status;
  private String cover;
  private Theme theme;
  private Song song;
  private String previewClip;
  private String finalClip;
  private int organizerId;
  private RealmList<CheerRequest> invitations;

  /**
   * New cheers start IN_PROCESS with no invitation list.
   */
  public VideoCheer() {
    super();
    this.f(VideoCheerStatus.IN_PROCESS.ordinal());
    this.setInvitations(null);
  }

  public static VideoCheer findByGuid(String guid) {
    return Realm.getDefaultInstance().where(VideoCheer.class)
        .equalTo("guid", guid).findFirst();
  }

  public static VideoCheer findById(int id) {
    return Realm.getDefaultInstance().where(VideoCheer.class)
        .equalTo("id", id).findFirst();
  }

  public static List<VideoCheer> listAll() {
    return Realm.getDefaultInstance().where(VideoCheer.class)
        .findAll().sort("id");
  }

  // Cheers with the given status that the current user organizes or has accepted an invitation to.
  public static List<VideoCheer> findByStatus(VideoCheerStatus status) {
    List<VideoCheer> cheers = Realm.getDefaultInstance().where(VideoCheer.class)
        .equalTo("status", status.ordinal())
        .findAll().sort("id");

    List<VideoCheer> filtered = new ArrayList<>();

    // Throws NullPointerException if no current user profile exists.
    int userId = UserProfile.getCurrent().getUserId();
    for (VideoCheer cheer : cheers) {
      List<CheerRequest> invites = cheer.getInvitations();

      if (cheer.C() == userId) {
        filtered.add(cheer);
        continue;
      } else if (invites == null) {
        continue;
      }

      // A cheer is added once for each matching accepted invitation, so duplicate invitations for
      // the same user give duplicate entries.
      for (CheerRequest invitation : invites) {
        if ((invitation.getRequestStatus() == CheerRequest.RequestStatus.ACCEPTED) &&
            (invitation.getRequestUser().getId() == UserProfile.getCurrent().getUserId())) {
          filtered.add(cheer);
        }
      }
    }

    return filtered;
  }

  public static List<VideoCheer> findByOrganizer(int organizerId) {
    return Realm.getDefaultInstance().where(VideoCheer.class)
        .equalTo("organizerId", organizerId)
        .findAll();
  }

  public static List<VideoCheer> findActiveByOrganizer(int organizerId) {
    return Realm.getDefaultInstance().where(VideoCheer.class)
        .equalTo("organizerId", organizerId)
        .equalTo("status", VideoCheerStatus.IN_PROCESS.ordinal())
        .findAll();
  }

  public static List<VideoCheer> listInvitedCheers() {
    List<VideoCheer> invitedCheers = new ArrayList<>();
    for (CheerRequest request : CheerRequest.findPendingForCurrentUser()) {
      invitedCheers.add(request.getCheer());
    }
    return invitedCheers;
  }

  // Visible when the user organizes it, it has no invitation list, or the user's invitation was not rejected.
  private static boolean isVisibleTo(VideoCheer cheer, UserProfile user) {
    int userId = user.getUserId();
    if (cheer.getOrganizerId() == userId) {
      return true;
    }

    List<CheerRequest> requests = cheer.getInvitations();
    if (requests == null) { return true; }

    for (CheerRequest request : requests) {
      boolean belongsToCurrent = request.getRequestUser().getId() == userId;
      boolean isNotRejected = request.getRequestStatus() != CheerRequest.RequestStatus.REJECTED;
      if (belongsToCurrent && isNotRejected) {
        return true;
      }
    }

    return false;
  }

  /**
   * Deletes cheers inside a single transaction, then closes the realm handle.
   */
  public static void removeHidden() {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    UserProfile currentUser = UserProfile.getCurrent();
    for (VideoCheer cheer : VideoCheer.listAll()) {
      if (!isVisibleTo(cheer, currentUser)) {
        cheer.deleteFromRealm();
      }
    }
    realm.commitTransaction();
    realm.close();
  }

  /**
   * Clip durations are summed in milliseconds; for example, clips of 1500 and 2500 ms give 4.0
   * seconds. The int total overflows past about 24 days of footage.
   */
  public double getTotalDurationSeconds() {
    List<VideoClip> clips = VideoClip.listByCheerGuid(r());
    int totalDurationMillis = 0;
    for (VideoClip clip : clips) {
      totalDurationMillis += clip.getDuration();
    }

    return totalDurationMillis / 1000F;
  }

  public boolean isPendingForCurrentUser() {
    CheerRequest invitation = CheerRequest.findByVideoCheerGuid(r());
    if (invitation == null) { return false; }
    return invitation.getRequestStatus() == CheerRequest.RequestStatus.PENDING;
  }

  @Override
  public void accept(JSONObject json) throws JSONException {
    // The guid is never set from JSON, and invitations are left untouched.
    e(json.getInt("id"));

    e(json.getString("title"));
    f(json.getString("description"));
    f(json.getInt("status"));
    g(json.getString("cover"));
    g(json.getInt("organizer"));

    a(DateFormatter.parseDate(json.getString("deadline")));

    // Explicit JSON nulls leave the previous clip URL in place, so they do not clear it.
    if (!json.isNull("preview_clip")) {
      h(json.getString("preview_clip"));
    }

    if (!json.isNull("final_clip")) {
      i(json.getString("final_clip"));
    }

    // The theme is required, and findById returns null when that theme is not stored locally. A
    // null song keeps the previous song.
    b(Theme.findById(json.getInt("theme")));

    if (!json.isNull("song")) {
      b(Song.findById(json.getInt("song")));
    }
  }

  public String getTitle() { return t(); }

  public VideoCheerStatus getStatus() {
    // Throws ArrayIndexOutOfBoundsException if the stored status is outside the enum's ordinals.
    return VideoCheerStatus.values()[w()];
  }

  public String getGuid() { return r(); }

  public String getDescription() { return u(); }

  public Date getDeadline() { return v(); }

  public int getCheerId() { return s(); }

  public String getCover() { return x(); }

  public void setPreviewClip(String url) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    h(url);
    realm.commitTransaction();
    realm.close();
  }

  public void setFinalClip(String url) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    i(url);
    realm.commitTransaction();
    realm.close();
  }

  public String getFinalClip() { return z(); }

  public void setTheme(Theme theme) { b(theme); }

  public Theme getTheme() { return A(); }

  public void setSong(Song song) { b(song); }

  public Song getSong() { return B(); }

  public void setStatus(int status) { f(status); }

  public int getOrganizerId() { return C(); }

  public String getPreviewClip() { return y(); }

  @Override public Theme A() {  return theme; }

  @Override public Song B() {  return song; }

  @Override public int C() {  return organizerId; }

  public List<CheerRequest> getInvitations() { return CheerRequest.findByVideoCheer(this); }

  public void setInvitations(RealmList invitations) {
    this.invitations = invitations;
  }

  @Override public void a(Date value) { deadline = value; }

  @Override public void b(Song value) { song = value; }

  @Override public void b(Theme value) { theme = value; }

  @Override public void d(String value) { guid = value; }

  @Override public void e(int value) { id = value; }

  @Override public void e(String value) { title = value; }

  @Override public void f(int value) { status = value; }

  @Override public void f(String value) { description = value; }

  @Override public void g(int value) { organizerId = value; }

  @Override public void g(String value) { cover = value; }

  @Override public void h(String value) { previewClip = value; }

  @Override public void i(String value) { finalClip = value; }

  @Override public String r() { return guid; }

  @Override public int s() { return id; }

  @Override public String t() { return title; }

  @Override public String u() { return description; }

  @Override public Date v() { return deadline; }

  @Override public int w() { return status; }

  @Override public String x() { return cover; }

  @Override public String y() { return previewClip; }

  @Override public String z() { return finalClip; }
}
