/*
 * Stores requests that link a user to a video cheer, each with a pending, accepted or rejected
 * status. accept fills rows from server JSON and resolves the cheer and user ids to local objects,
 * while get serializes only the status for sending back. The static finders query the default
 * Realm by cheer, by user or by status. The status is kept as the enum's ordinal, so PENDING is 0,
 * ACCEPTED 1 and REJECTED 2.
 */
package com.garrilor.cheerapplife.model;

import app.data.model.JsonCallbacks;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheerRequest extends RealmObject implements JsonCallbacks.JsonConsumer, JsonCallbacks.JsonSupplier {

    public enum RequestStatus {
        PENDING,
        ACCEPTED,
        REJECTED
    }

    @PrimaryKey
    private String guid;
    private int id;

    private int status;

    private VideoCheer videoCheer;

    private User user;

    /**
     * A new request starts as PENDING until accept or setStatus replaces the status.
     */
    public CheerRequest() {
        setStatus(RequestStatus.PENDING.ordinal());
    }

    /**
     * Matches the linked cheer by guid, while findAcceptedByVideoCheer below matches it by numeric
     * id.
     */
    public static List<CheerRequest> findByVideoCheer(VideoCheer videoCheer) {
        List<CheerRequest> results = Realm.getDefaultInstance()
                .where(CheerRequest.class)
                .equalTo("videoCheer.guid", videoCheer.getGuid())
                .findAll();

        return results;
    }

    public static CheerRequest findById(int id) {
        return Realm.getDefaultInstance().where(CheerRequest.class).equalTo("id", id).findFirst();
    }

    public static List<CheerRequest> findAcceptedByVideoCheer(VideoCheer videoCheer) {
        List<CheerRequest> cheerRequest = Realm.getDefaultInstance()
                .where(CheerRequest.class)
                .equalTo("videoCheer.id", videoCheer.getCheerId())
                .and()
                .equalTo("status", RequestStatus.ACCEPTED.ordinal())
                .findAll();

        return cheerRequest;
    }

    /**
     * Uses the logged-in user's id from UserProfile, so it finds this user's own request for the
     * cheer.
     */
    public static CheerRequest findByVideoCheerGuid(String videoCheerGuid) {
        int userId = UserProfile.getCurrent().getUserId();
        return CheerRequest.findByVideoCheerGuidAndUser(userId, videoCheerGuid);
    }

    public static CheerRequest findByVideoCheerGuidAndUser(int userId, String videoCheerGuid) {
        CheerRequest cheerRequest = Realm.getDefaultInstance()
                .where(CheerRequest.class)
                .equalTo("videoCheer.guid", videoCheerGuid)
                .and()
                .equalTo("user.id", userId)
                .findFirst();

        return cheerRequest;
    }

    /**
     * Both filters apply, so the user's accepted or rejected requests are left out.
     */
    public static List<CheerRequest> findPendingForCurrentUser() {
        int userId = UserProfile.getCurrent().getUserId();

        List<CheerRequest> cheerRequest = Realm.getDefaultInstance()
                .where(CheerRequest.class)
                .equalTo("status", CheerRequest.RequestStatus.PENDING.ordinal())
                .and()
                .equalTo("user.id", userId)
                .findAll();

        return cheerRequest;
    }

    @Override
    public void accept(JSONObject data) throws JSONException {
        setId(data.getInt("id"));
        setStatus(data.getInt("status"));
        // The cheer and the user must already be stored locally. Realm's findFirst returns null
        // when nothing matches, which leaves the link empty.
        setVideoCheer(VideoCheer.findById(data.getInt("video_cheer")));
        setUser(User.findById(data.getInt("user")));
    }

    @Override
    public JSONObject get() throws JSONException {
        // Only the status goes into the JSON; id, cheer and user are left out.
        JSONObject result = new JSONObject();

        result.put("status", getStatus());

        return result;
    }

    public User getRequestUser() {
        return this.getUser();
    }

    public RequestStatus getRequestStatus() {
        // The stored int indexes the enum, so 1 gives ACCEPTED, and any value outside 0 to 2
        // throws ArrayIndexOutOfBoundsException.
        return CheerRequest.RequestStatus.values()[getStatus()];
    }

    public int getRequestId() {
        return this.getId();
    }

    public VideoCheer getCheer() {
        return this.getVideoCheer();
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVideoCheer(VideoCheer videoCheer) {
        this.videoCheer = videoCheer;
    }

    public String getGuid() {
        return this.guid;
    }

    public int getId() {
        return this.id;
    }

    public int getStatus() {
        return this.status;
    }

    public VideoCheer getVideoCheer() {
        return this.videoCheer;
    }

    public User getUser() {
        return this.user;
    }
}
