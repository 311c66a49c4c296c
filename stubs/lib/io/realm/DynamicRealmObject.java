// Stands in for Realm's DynamicRealmObject: a stored object written by field name.
package io.realm;

public class DynamicRealmObject {
    private final Object object;

    DynamicRealmObject(Object object) {
        this.object = object;
    }

    public void setBoolean(String fieldName, boolean value) {
        Realm.set(object, fieldName, value);
    }
}
