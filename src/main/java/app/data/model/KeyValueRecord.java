package app.data.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

/**
 * Stores one string value per table key in the default Realm instance.
 */
public class KeyValueRecord extends RealmObject {

    private String table;
    private String value;

    public KeyValueRecord() {
    }

    /**
     * Create or Update a record
     *
     */
    public static void save(String table, String data) {
        // The method must run on a thread that can open Realm.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<KeyValueRecord> records = realm.where(KeyValueRecord.class)
                .equalTo("table", table)
                .findAll();
        // The query runs before the transaction begins; writers on other threads could insert the
        // same key in between and create duplicates.
        realm.beginTransaction();
        KeyValueRecord record;
        if (!records.isEmpty()) {
            // If duplicates exist, only the first match is updated; load() also reads the first
            // match.
            record = records.get(0);
        } else {
            record = realm.createObject(KeyValueRecord.class);
            record.setTable(table);
        }
        record.setValue(data);

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Return a record or null
     *
     * @return  the stored value, or null
     */
    public static String load(String table) {
        // The returned String is a copy, so the Realm instance can be closed before it is used.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<KeyValueRecord> records = realm.where(KeyValueRecord.class)
                .equalTo("table", table)
                .findAll();
        if(!records.isEmpty()) {
            String value = records.get(0).getValue();
            realm.close();
            return value;
        } else {
            realm.close();
            return null;
        }
    }

    public String getTable() {
        return table;
    }

    public String getValue() {
        return value;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
