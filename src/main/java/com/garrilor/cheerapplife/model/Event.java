/*
 * Stores calendar entries in Realm: ordinary events and yearly birthdays. Each entry keeps a date
 * and also keeps the month of that date as a separate field. create and update write the fields
 * inside their own transaction, and both derive the month from the date. findByMonth queries on
 * that month and on the date range. createBirthday builds a repeating BIRTHDAY entry from a user
 * search result, and the lookups by guid or by user id return the first match.
 */
package com.garrilor.cheerapplife.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import com.garrilor.cheerapplife.account.UserSearch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Event extends RealmObject {

    /**
     * Stored by ordinal in the type field, so EVENT is 0 and BIRTHDAY is 1.
     */
    public enum EventType {
        EVENT, BIRTHDAY
    }

    @PrimaryKey
    private String guid;
    private String title;
    private Date date;
    private String name;
    private int userId;
    private String description;
    /**
     * A 1-based month from 1 to 12, taken from the date by create and update.
     */
    private int month;
    private boolean repeated;
    private int type;
    private VideoCheer videoCheer;

    public static List<Event> findByMonth(int month, int year) throws ParseException{
        // The month is 1-based here, matching the stored month field. The range ends one
        // millisecond before the next month starts (the lenient parser turns month 13 into January
        // of the next year), so the whole last day counts, whatever the month's length.
        Date firstDay = new SimpleDateFormat("yyyy-MM-dd").parse(String.format("%d-%d-01", year, month));
        Date lastDay = new Date(new SimpleDateFormat("yyyy-MM-dd").parse(String.format("%d-%d-01", year, month + 1)).getTime() - 1);

        List<Event> list = Realm.getDefaultInstance()
                .where(Event.class)
                .between("date", firstDay, lastDay)
                .and()
                    .equalTo("repeated", false)
                .or()
                .equalTo("month", month)
                .and()
                    .equalTo("repeated", true)
                .findAll();
        return list;
    }

    public static Event findByGuid(String guid) {
        return Realm.getDefaultInstance()
                .where(Event.class)
                .equalTo("guid", guid)
                .findFirst();
    }

    /**
     * Returns the first event with this user id; createBirthday stores the user id of the person
     * whose birthday it is.
     */
    public static Event findByUserId(int userId) {
        return Realm.getDefaultInstance()
                .where(Event.class)
                .equalTo("userId", userId)
                .findFirst();
    }

    /**
     * The username becomes the title, the image goes into the description, and the entry repeats;
     * no name is set.
     */
    public static Event createBirthday(UserSearch.SearchResult user) {
        String title = user.getUsername();
        Date date = user.getBirthDate();
        int userId = user.getUserId();
        String description = user.getImage();

        return create(title, null, EventType.BIRTHDAY, date, true, userId, description);
    }

    public static Event create(String title, String name, EventType eventType, Date date, Boolean repeat, int userId, String description) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        // A random UUID string is the primary key, so each call creates a new row, even for
        // identical arguments.
        Event event = realm.createObject(Event.class, UUID.randomUUID().toString());
        event.setTitle(title);

        if( name != null ) {
            event.setName(name);
        }

        // A missing date falls back to the current moment, so the month below is always computed
        // from a real date.
        if( date == null ) {
            date = new Date();
        }

        event.setDate(date);
        event.setType(eventType.ordinal());
        event.setRepeated(repeat);

        // Only positive user ids are stored; otherwise the field keeps its default value of 0.
        if( userId > 0 ) {
            event.setUserId(userId);
        }

        if( description != null ) {
            event.setDescription(description);
        }

        // The month is read in the default time zone of Calendar.getInstance.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // We add 1 because Calendar indexes the month at 0, we need to increment it.
        event.setMonth(calendar.get(Calendar.MONTH) + 1);

        realm.commitTransaction();

        realm.close();

        return event;
    }

    /**
     * The event must be a managed object, because its setters run inside this transaction. Unlike
     * in create, the date is not given a default here, so it must be non-null for the month step.
     */
    public static Event update(Event event, String title, String name, Date date, Boolean repeat, String description) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        event.setTitle(title);

        if( name != null ) {
            event.setName(name);
        }

        // The month is recomputed below from the new date, so the two fields stay in step.
        event.setDate(date);
        event.setRepeated(repeat);

        if( description != null ) {
            event.setDescription(description);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // We add 1 because Calendar indexes the month at 0, we need to increment it.
        event.setMonth(calendar.get(Calendar.MONTH) + 1);

        realm.commitTransaction();
        realm.close();

        return event;
    }

    public static Event deleteByUserId(int userId) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        // Only the first event for the user is removed; a user without one has nothing to remove.
        Event event = Event.findByUserId(userId);
        if( event != null ) {
            event.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();

        return event;
    }

    /**
     * Only the years are subtracted: a birth year Y and an event in year Y+30 give 30, whatever
     * the months and days are.
     */
    public int ageAt(Date eventDate) {
        Calendar eventCal = Calendar.getInstance();
        eventCal.setTime(eventDate);

        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(getDate());

        return eventCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
    }

    public String getTitle() {
        return getTitleValue();
    }

    public String getName() {
        return getNameValue();
    }

    public Date getEventDate() {
        return getDate();
    }

    public boolean isRepeated() {
        return isRepeatedValue();
    }

    public String getDescription() {
        return getDescriptionValue();
    }

    public Event.EventType getEventType() {
        // The stored int indexes the enum, so 1 gives BIRTHDAY.
        return Event.EventType.values()[getType()];
    }

    public String getEventGuid() {
        return getGuid();
    }

    public VideoCheer getVideoCheer() {
        return this.getVideoCheerValue();
    }

    public void setVideoCheer(VideoCheer videoCheer) {
        setVideoCheerValue(videoCheer);
    }

    public void setRepeated(boolean repeated) {
        this.repeated = repeated;
    }

    public void setVideoCheerValue(VideoCheer videoCheer) {
        this.videoCheer = videoCheer;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getTitleValue() {
        return this.title;
    }

    public String getNameValue() {
        return this.name;
    }

    public Date getDate() {
        return this.date;
    }

    public int getMonth() {
        return this.month;
    }

    public boolean isRepeatedValue() {
        return this.repeated;
    }

    public String getDescriptionValue() {
        return this.description;
    }

    public int getType() {
        return this.type;
    }

    public VideoCheer getVideoCheerValue() {
        return this.videoCheer;
    }

    public int getUserId() {
        return this.userId;
    }
}
