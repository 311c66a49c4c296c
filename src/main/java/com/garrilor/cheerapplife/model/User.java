/*
 * Stores user profiles in Realm, fills them from server JSON through accept, and reads them back
 * by id, by guid, by username search or by the blocked flag. Each public getter, such as
 * getUsername, forwards to a matching Value getter, and setBlocked forwards to setIsBlocked. The
 * guid is the primary key, but accept never sets it, so it has to be given when the object is
 * created.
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

public class User extends RealmObject implements JsonCallbacks.JsonConsumer {

    /**
     * The server id that findById matches and that CheerRequest and Comment use to link their
     * user; the primary key is the guid instead.
     */
    private int id;
    @PrimaryKey
    private String guid;
    private String image;
    private String description;
    private String firstName;
    private String username;
    private Date birthDate;
    /**
     * Number of clips, set only when clips_count is present in the JSON.
     */
    private int clipsCount;
    private boolean isBlocked;

    public static User findById(int id) {
        return Realm.getDefaultInstance()
                .where(User.class)
                .equalTo("id", id)
                .findFirst();
    }

    public static User findByGuid(String guid) {
        return Realm.getDefaultInstance()
                .where(User.class)
                .equalTo("guid", guid)
                .findFirst();
    }

    /**
     * Matches on the username, as the server's user search does, and sorts the matches by it.
     */
    public static List<User> findByName(String query) {
        // Realm's contains is case-sensitive by default, so "ann" does not match "Ann".
        return Realm.getDefaultInstance()
                .where(User.class)
                .contains("username", query)
                .findAll()
                .sort("username");
    }

    public static List<User> findBlocked() {
        // Lists users flagged as blocked, for example through accept reading is_blocked, ordered
        // by username.
        return Realm.getDefaultInstance()
                .where(User.class)
                .equalTo("isBlocked", true)
                .findAll()
                .sort("username");
    }

    @Override
    public void accept(JSONObject data) throws JSONException {
        // id, username and image are required and throw JSONException when missing; the other keys
        // are optional.
        setId(data.getInt("id"));
        setUsername(data.getString("username"));

        // isNull is true both for a JSON null and for a missing key, so either case sets an empty
        // first name instead of null.
        if( !data.isNull("first_name") ) {
            setFirstName(data.getString("first_name"));
        } else {
            setFirstName("");
        }

        if( !data.isNull("description") ) {
            setDescription(data.getString("description"));
        } else {
            setDescription("");
        }

        setImage(data.getString("image"));

        // Unlike the text fields, a missing birth date, clip count or block flag leaves the stored
        // value as it was instead of clearing it.
        if( !data.isNull("birth_date") ) {
            setBirthDate(DateFormatter.parseDate(data.getString("birth_date")));
        }

        if( !data.isNull("clips_count") ) {
            setClipsCount(data.getInt("clips_count"));
        }

        if( !data.isNull("is_blocked") ) {
            setIsBlocked(data.getBoolean("is_blocked"));
        }
    }

    public int getId() {
        return getIdValue();
    }

    public String getFirstName() {
        return getFirstNameValue();
    }

    public String getUsername() {
        return getUsernameValue();
    }

    public String getDescription() {
        return getDescriptionValue();
    }

    public String getImage() {
        return getImageValue();
    }

    public Date getBirthDate() {
        return getBirthDateValue();
    }

    public int getClipsCount() {
        return getClipsCountValue();
    }

    public String getGuid() {
        return getGuidValue();
    }

    public boolean isBlocked() {
        return isBlockedValue();
    }

    /**
     * Same as setIsBlocked; both write the isBlocked field.
     */
    public void setBlocked(boolean isBlocked) {
        setIsBlocked(isBlocked);
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public void setClipsCount(int clipsCount) {
        this.clipsCount = clipsCount;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGuidValue() {
        return this.guid;
    }

    public int getIdValue() {
        return this.id;
    }

    public String getUsernameValue() {
        return this.username;
    }

    public String getFirstNameValue() {
        return this.firstName;
    }

    public Date getBirthDateValue() {
        return this.birthDate;
    }

    public String getDescriptionValue() {
        return this.description;
    }

    public String getImageValue() {
        return this.image;
    }

    public int getClipsCountValue() {
        return this.clipsCount;
    }

    public boolean isBlockedValue() {
        return this.isBlocked;
    }
}
