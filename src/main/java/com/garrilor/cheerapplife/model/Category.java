/*
 * Stores display categories in Realm, fills them from server JSON through accept, and reads them
 * back sorted or by key. findAll returns every category ordered by the numeric order field, and
 * findByIdentifier fetches a single one. The short getters ending in Text, Path or Value only
 * forward to the plain getters.
 */
package com.garrilor.cheerapplife.model;

import app.data.model.JsonCallbacks;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Category extends RealmObject implements JsonCallbacks.JsonConsumer {

    @PrimaryKey
    private String guid;
    private String identifier;
    private String title;
    private String description;
    private String color;
    private String icon;
    private String androidId;
    private int order;

    public static List<Category> findAll() {
        // Sorting is ascending on order, so the category with order 1 comes before the one with
        // order 2.
        return Realm.getDefaultInstance()
                .where(Category.class)
                .findAll()
                .sort("order");
    }

    /**
     * Despite the parameter name, the value is compared with the androidId field, not with
     * identifier; the first match, or null, is returned.
     */
    public static Category findByIdentifier(String identifier) {
        return Realm.getDefaultInstance()
                .where(Category.class)
                .equalTo("androidId", identifier)
                .findFirst();
    }

    @Override
    public void accept(JSONObject data) throws JSONException {
        setTitle(data.getString("title"));
        setDescription(data.getString("description"));
        setColor(data.getString("color"));
        setIcon(data.getString("icon"));
        setAndroidId(data.getString("android_id"));
        setOrder(data.getInt("order"));
    }

    public String getTitleText() {
        return getTitle();
    }

    public String getIconPath() {
        return getIcon();
    }

    public String getAndroidIdText() {
        return getAndroidId();
    }

    public String getColorValue() {
        return getColor();
    }

    public int getOrderValue() {
        return getOrder();
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getColor() {
        return this.color;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public int getOrder() {
        return this.order;
    }
}
