/*
 * Models a group video cheer that is synced from the server. accept fills it from JSON and links
 * its Theme and Song by id, invitations come from CheerRequest lookups, and clips come from
 * VideoClip queries by guid. The static finders filter cheers by status, by organizer and by the
 * current user's invitations, reading that user from UserProfile.getCurrent. removeHidden deletes
 * the cheers the current user should no longer see. Status is stored as the int the server sends,
 * read back as a VideoCheerStatus ordinal.
 */
package com.garrilor.cheerapplife.model;

import app.data.model.JsonCallbacks;
import app.util.DateFormatter;
import io.realm.RealmList;
import io.realm.com_garrilor_cheerapplife_model_VideoCheerRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCheer extends RealmObject implements JsonCallbacks.JsonConsumer, com_garrilor_cheerapplife_model_VideoCheerRealmProxyInterface {
  /**
   * IN_PROCESS is 0 and FINISHED is 1; getStatus indexes values() by the stored int, so reordering
   * these constants changes how stored statuses decode.
   */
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
  /**
   * The constructor sets this to null, and getInvitations does not read it but queries
   * CheerRequest instead.
   */
  private RealmList<CheerRequest> invitations;

  public VideoCheer() {
    super();
    // New cheers start as IN_PROCESS (0) until accept overwrites the status with the server's
    // value.
    this.realmSet$status(VideoCheerStatus.IN_PROCESS.ordinal());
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

    // A stored profile is required here, otherwise getUserId is called on null.
    int userId = UserProfile.getCurrent().getUserId();
    for (VideoCheer cheer : cheers) {
      List<CheerRequest> invites = cheer.getInvitations();

      // A cheer the user organizes is kept without looking at its invitations.
      if (cheer.realmGet$organizerId() == userId) {
        filtered.add(cheer);
        continue;
      } else if (invites == null) {
        continue;
      }

      // Only ACCEPTED invitations that belong to the user count; pending or rejected ones leave
      // the cheer out.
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
    // Produces one cheer for each pending request of the current user, in the order that method
    // returns them.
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
    // A non-null but empty list skips the loop and returns false, so only null counts as having no
    // invitation list.
    if (requests == null) { return true; }

    // For example, user 7 with a PENDING request sees the cheer, while the same user with only a
    // REJECTED request does not.
    for (CheerRequest request : requests) {
      boolean belongsToCurrent = request.getRequestUser().getId() == userId;
      boolean isNotRejected = request.getRequestStatus() != CheerRequest.RequestStatus.REJECTED;
      if (belongsToCurrent && isNotRejected) {
        return true;
      }
    }

    return false;
  }

  public static void removeHidden() {
    Realm realm = Realm.getDefaultInstance();
    // All deletions happen in one transaction, and isVisibleTo reads the invitations inside it.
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

  public double getTotalDurationSeconds() {
    // The clips come back as unmanaged copies, ordered by position.
    List<VideoClip> clips = VideoClip.listByCheerGuid(realmGet$guid());
    int totalDurationMillis = 0;
    for (VideoClip clip : clips) {
      totalDurationMillis += clip.getDuration();
    }

    // Durations are summed as milliseconds and divided as floats: clips of 1500 ms and 2250 ms
    // give 3750 / 1000F = 3.75 seconds.
    return totalDurationMillis / 1000F;
  }

  public boolean isPendingForCurrentUser() {
    // Looks up one request by this cheer's guid; with no request found the answer is false.
    CheerRequest invitation = CheerRequest.findByVideoCheerGuid(realmGet$guid());
    if (invitation == null) { return false; }
    return invitation.getRequestStatus() == CheerRequest.RequestStatus.PENDING;
  }

  @Override
  public void accept(JSONObject json) throws JSONException {
    realmSet$id(json.getInt("id"));

    realmSet$title(json.getString("title"));
    realmSet$description(json.getString("description"));
    // The raw server int is stored and must be 0 or 1 for getStatus to decode it.
    realmSet$status(json.getInt("status"));
    realmSet$cover(json.getString("cover"));
    realmSet$organizerId(json.getInt("organizer"));

    realmSet$deadline(DateFormatter.parseDate(json.getString("deadline")));

    // A null in the JSON keeps any previously stored URL instead of clearing it; the same holds
    // for final_clip.
    if (!json.isNull("preview_clip")) {
      realmSet$previewClip(json.getString("preview_clip"));
    }

    if (!json.isNull("final_clip")) {
      realmSet$finalClip(json.getString("final_clip"));
    }

    // An id that does not match a stored theme leaves the link null.
    realmSet$theme(Theme.findById(json.getInt("theme")));

    // The song is optional; when the JSON holds null, any earlier song link is kept.
    if (!json.isNull("song")) {
      realmSet$song(Song.findById(json.getInt("song")));
    }
  }

  public String getTitle() { return realmGet$title(); }

  public VideoCheerStatus getStatus() {
    // A stored value outside 0 to 1 throws ArrayIndexOutOfBoundsException.
    return VideoCheerStatus.values()[realmGet$status()];
  }

  public String getGuid() { return realmGet$guid(); }

  public String getDescription() { return realmGet$description(); }

  public Date getDeadline() { return realmGet$deadline(); }

  public int getCheerId() { return realmGet$id(); }

  public String getCover() { return realmGet$cover(); }

  /**
   * Opens, commits and closes its own write transaction, as setFinalClip does.
   */
  public void setPreviewClip(String url) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    realmSet$previewClip(url);
    realm.commitTransaction();
    realm.close();
  }

  public void setFinalClip(String url) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    realmSet$finalClip(url);
    realm.commitTransaction();
    realm.close();
  }

  public String getFinalClip() { return realmGet$finalClip(); }

  public void setTheme(Theme theme) { realmSet$theme(theme); }

  public Theme getTheme() { return realmGet$theme(); }

  public void setSong(Song song) { realmSet$song(song); }

  public Song getSong() { return realmGet$song(); }

  public void setStatus(int status) { realmSet$status(status); }

  public int getOrganizerId() { return realmGet$organizerId(); }

  public String getPreviewClip() { return realmGet$previewClip(); }

  @Override public Theme realmGet$theme() {  return theme; }

  @Override public Song realmGet$song() {  return song; }

  @Override public int realmGet$organizerId() {  return organizerId; }

  /**
   * Queries again on every call instead of reading the invitations field.
   */
  public List<CheerRequest> getInvitations() { return CheerRequest.findByVideoCheer(this); }

  public void setInvitations(RealmList invitations) {
    this.invitations = invitations;
  }

  @Override public void realmSet$deadline(Date value) { deadline = value; }

  @Override public void realmSet$song(Song value) { song = value; }

  @Override public void realmSet$theme(Theme value) { theme = value; }

  @Override public void realmSet$guid(String value) { guid = value; }

  @Override public void realmSet$id(int value) { id = value; }

  @Override public void realmSet$title(String value) { title = value; }

  @Override public void realmSet$status(int value) { status = value; }

  @Override public void realmSet$description(String value) { description = value; }

  @Override public void realmSet$organizerId(int value) { organizerId = value; }

  @Override public void realmSet$cover(String value) { cover = value; }

  @Override public void realmSet$previewClip(String value) { previewClip = value; }

  @Override public void realmSet$finalClip(String value) { finalClip = value; }

  @Override public String realmGet$guid() { return guid; }

  @Override public int realmGet$id() { return id; }

  @Override public String realmGet$title() { return title; }

  @Override public String realmGet$description() { return description; }

  @Override public Date realmGet$deadline() { return deadline; }

  @Override public int realmGet$status() { return status; }

  @Override public String realmGet$cover() { return cover; }

  @Override public String realmGet$previewClip() { return previewClip; }

  @Override public String realmGet$finalClip() { return finalClip; }
}
