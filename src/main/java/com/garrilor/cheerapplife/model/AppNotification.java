/*
 * Stores one notification preference row per type in Realm, with a display title and a notified
 * flag, using the NotificationType ordinal as the primary key. createDefaults seeds a row for each
 * type inside a write transaction the caller has already opened. findByType and findByAction look
 * a row up by ordinal, and updateNotified toggles the flag inside its own transaction. Because
 * rows are keyed by ordinal, the order of the enum constants is part of the stored data.
 */
package com.garrilor.cheerapplife.model;

import android.util.Log;

import io.realm.com_garrilor_cheerapplife_model_AppNotificationRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class AppNotification extends RealmObject implements com_garrilor_cheerapplife_model_AppNotificationRealmProxyInterface {
  /**
   * Ordinals are persisted in the type field, so inserting or reordering constants here changes
   * which stored row each constant refers to; for example CHAT_MESSAGE is ordinal 5.
   */
  public enum NotificationType {
    NEW_INVITATION,
    REMIND_INVITATION,
    UPDATE_INVITATION,
    NEW_VIDEO_CLIP,
    END_CHEER,
    CHAT_MESSAGE
  }

  private String title;
  private boolean notified;
  @PrimaryKey
  private int type;

  public AppNotification() {}

  // One entry per notification type, keyed by the type's ordinal.
  public static void createDefaults(Realm realm) {
    // Each title pairs with the entry at the same index in defaultTypes, so both arrays must keep
    // the same length and order.
    String[] defaultNotifications = new String[] {
        "Nueva invitación",
        "Recordatorios Invitaciones",
        "Actualizaciones de Invitaciones",
        "Nuevo Clip en mis Cheers",
        "Cheer finalizado",
        "Nuevo mensaje del chat",
    };

    NotificationType[] defaultTypes = new NotificationType[] {
        NotificationType.NEW_INVITATION,
        NotificationType.REMIND_INVITATION,
        NotificationType.UPDATE_INVITATION,
        NotificationType.NEW_VIDEO_CLIP,
        NotificationType.END_CHEER,
        NotificationType.CHAT_MESSAGE,
    };

    for (int i = 0; i < defaultNotifications.length; i++) {
      // createObject needs an open write transaction, and it fails for an ordinal that is already
      // stored, which is why UserProfile.initialize empties the database before calling this.
      AppNotification notification = realm.createObject(AppNotification.class, defaultTypes[i].ordinal());
      // Every type starts enabled.
      notification.realmSet$notified(true);
      notification.realmSet$title(defaultNotifications[i]);
    }
  }

  /**
   * Opens, commits and closes its own write transaction around the flag change, so callers must
   * not already be inside one on this thread.
   */
  public void updateNotified(boolean notified) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    realmSet$notified(notified);
    realm.commitTransaction();
    realm.close();
  }

  public static AppNotification findByType(NotificationType type) {
    // Returns null when no row has that ordinal, for example before createDefaults has run.
    return Realm.getDefaultInstance().where(AppNotification.class)
        .equalTo("type", type.ordinal()).findFirst();
  }

  public static List<AppNotification> listAll() {
    return Realm.getDefaultInstance().where(AppNotification.class).findAll();
  }

  // Maps a push action name to its notification type.
  public static AppNotification findByAction(String action) {
    int type;
    // A null action throws NullPointerException here, because switching on a String dereferences
    // it.
    switch (action) {
      case "invitation_created":
        type = NotificationType.NEW_INVITATION.ordinal();
        break;
      case "invitation_reminder":
        type = NotificationType.REMIND_INVITATION.ordinal();
        break;
      // Both replies fold into UPDATE_INVITATION, which is ordinal 2.
      case "invitation_accepted":
      case "invitation_rejected":
        type = NotificationType.UPDATE_INVITATION.ordinal();
        break;
      case "message_created":
        type = NotificationType.CHAT_MESSAGE.ordinal();
        break;
      case "video_clip_created":
        type = NotificationType.NEW_VIDEO_CLIP.ordinal();
        break;
      // All three outcome actions share END_CHEER; for example "video_cheer_error" resolves to
      // ordinal 4.
      case "video_cheer_preview_finished":
      case "video_cheer_finished":
      case "video_cheer_error":
        type = NotificationType.END_CHEER.ordinal();
        break;
      default:
        Log.d("Notification", "Unknown action received!");
        // Callers must handle null for any action not listed above.
        return null;
    }

    return Realm.getDefaultInstance().where(AppNotification.class)
        .equalTo("type", type).findFirst();
  }

  public boolean isNotified() { return realmGet$notified(); }

  public String getTitle() { return realmGet$title(); }

  public int getType() { return realmGet$type(); }

  @Override public void realmSet$type(int value) { type = value; }

  @Override public void realmSet$title(String value) { title = value; }

  @Override public void realmSet$notified(boolean notified) { this.notified = notified; }

  @Override public int realmGet$type() { return this.type; }

  @Override public String realmGet$title() { return this.title; }

  @Override public boolean realmGet$notified() { return this.notified; }
}
