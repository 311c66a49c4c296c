/*
 * Keeps one Realm row per video cheer and notification type, holding how many notifications of
 * that type came in. An incoming action string is first resolved to its AppNotification type, so
 * actions that map to the same type share a row. increment either raises the count on that row or
 * inserts the row with a count of one. totalCount sums the rows for a cheer, either across all
 * types or for a list of actions, and removeAll deletes the rows for the given actions. Each
 * method that takes an action ignores an action with no known type.
 */
package com.garrilor.cheerapplife.model;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

// Counts notifications per video cheer and notification type.
public class CheerNotification extends RealmObject {

    private int count;
    private AppNotification notification;
    private VideoCheer videoCheer;

    /**
     * Calling this twice for the same cheer and action leaves one row with count 2, not two rows.
     */
    public static void increment(int videoCheerId, String action) {
        CheerNotification not = findByVideoCheerAndType(videoCheerId, action);

        if( not != null ) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            // The count is changed on a managed object, so the change must happen inside the write
            // transaction opened just above.
            not.setCount(not.getCount() + 1);
            realm.commitTransaction();
            realm.close();
        } else {
            insert(videoCheerId, action);
        }
    }

    public static int totalCount(VideoCheer cheer) {
        int count = 0;

        for( CheerNotification not : listForVideoCheer(cheer) ) {
            count += not.getCount();
        }

        return count;
    }

    public static int totalCount(VideoCheer cheer, List<String> actions) {
        int count = 0;
        List<AppNotification> counted = new ArrayList<>();

        for( String action : actions ) {
            // Several actions share one notification type, and so one row: each type counts once.
            AppNotification type = AppNotification.findByAction(action);
            if( type != null && !counted.contains(type) ) {
                counted.add(type);
                // countOf looks the row up again from the action, so it finds the same row that
                // the type check above matched.
                count += countOf(cheer, action);
            }
        }

        return count;
    }

    public static void removeAll(VideoCheer cheer, List<String> actions) {
        for( String action : actions ) {
            remove(cheer, action);
        }
    }

    private static int countOf(VideoCheer cheer, String action) {
        CheerNotification not = findByVideoCheerAndType(cheer.getCheerId(), action);

        if( not == null ) {
            return 0;
        }

        return not.getCount();
    }

    private static void insert(int videoCheerId, String action) {
        AppNotification type = AppNotification.findByAction(action);

        if( type == null ) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        CheerNotification not = realm.createObject(CheerNotification.class);
        // The video cheer is looked up by its id. The row links to the cheer and to the type,
        // which are the two fields that later queries filter on.
        not.setVideoCheer(VideoCheer.findById(videoCheerId));
        not.setType(type);
        not.setCount(1);
        realm.commitTransaction();
        realm.close();
    }

    private static List<CheerNotification> listForVideoCheer(VideoCheer cheer) {
        // Rows are matched through the id field of the linked cheer.
        return Realm.getDefaultInstance()
                .where(CheerNotification.class)
                .equalTo("videoCheer.id", cheer.getCheerId())
                .findAll();
    }

    private static CheerNotification findByVideoCheerAndType(int cheerId, String action) {
        AppNotification type = AppNotification.findByAction(action);

        if( type == null ) {
            return null;
        }

        // The query compares the numeric value of the type, not the object itself, so this id is
        // read first.
        int typeId = type.getType();

        return Realm.getDefaultInstance()
                .where(CheerNotification.class)
                .equalTo("videoCheer.id", cheerId)
                .and()
                    .equalTo("notification.type", typeId)
                .findFirst();
    }

    private static void remove(VideoCheer cheer, String action) {
        CheerNotification not = CheerNotification.findByVideoCheerAndType(cheer.getCheerId(), action);

        if( not != null ) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            not.deleteFromRealm();
            realm.commitTransaction();
            realm.close();
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(AppNotification type) {
        this.notification = type;
    }

    public void setVideoCheer(VideoCheer videoCheer) {
        this.videoCheer = videoCheer;
    }

    public int getCount() {
        return this.count;
    }

    public AppNotification getType() {
        return this.notification;
    }

    public VideoCheer getVideoCheer() {
        return this.videoCheer;
    }
}
