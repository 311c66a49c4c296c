/*
 * Stores comments on video cheers in Realm, fills them from server JSON through accept, and reads
 * them back per cheer in date order. listByVideoCheer opens its own instance and closes it before
 * returning. The comments it returns are unmanaged copies, so changes made to them are not saved
 * unless they are written back.
 */
package com.garrilor.cheerapplife.model;

import app.data.model.JsonCallbacks;

import app.util.DateFormatter;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends RealmObject implements JsonCallbacks.JsonConsumer {

    @PrimaryKey
    private String guid;

    private String text;
    private User user;
    private VideoCheer videoCheer;
    private Date date;

    public static List<Comment> listByVideoCheer(VideoCheer cheer) {
        Realm realm = Realm.getDefaultInstance();
        // Results are sorted by date and copied out of the database, so they outlive the instance.
        List<Comment> comments = realm.copyFromRealm(realm.where(Comment.class)
                .equalTo("videoCheer.guid", cheer.getGuid())
                .sort("date")
                .findAll());
        realm.close();
        return comments;
    }

    @Override
    public void accept(JSONObject data) throws JSONException {
        // The user and cheer ids are resolved to objects already in the default Realm. The guid is
        // not set here, so it has to come from the object's creation.
        setUser(User.findById(data.getInt("user")));
        setText(data.getString("text"));
        setVideoCheer(VideoCheer.findById(data.getInt("video_cheer")));
        // The date arrives as an ISO date-time string and is parsed before it is stored, so the
        // sort in listByVideoCheer works on real dates and not on text.
        setDate(DateFormatter.parseIsoDateTime(data.getString("date")));
    }

    public String getCommentText() {
        return getText();
    }

    public User getCommentUser() {
        return getUser();
    }

    public Date getCommentDate() {
        return getDate();
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setVideoCheer(VideoCheer videoCheer) {
        this.videoCheer = videoCheer;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getText() {
        return this.text;
    }

    public User getUser() {
        return this.user;
    }

    public VideoCheer getVideoCheer() {
        return this.videoCheer;
    }

    public Date getDate() {
        return this.date;
    }
}
