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
        // The Realm instance is never closed, and the method must run on a thread that can open
        // Realm.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<KeyValueRecord> storingName = realm.where(KeyValueRecord.class)
                .equalTo("table", table)
                .findAll();
        // The query runs before the transaction begins; writers on other threads could insert the
        // same key in between and create duplicates.
        realm.beginTransaction();
        KeyValueRecord config;
        if (!storingName.isEmpty()) {
            // If duplicates exist, only the first match is updated; load() also reads the first
            // match.
            config = storingName.get(0);
        } else {
            config = realm.createObject(KeyValueRecord.class);
            config.setTable(table);
        }
        config.setValue(data);

        realm.commitTransaction();
    }

    /**
     * Return a record or null
     *
     * @return  the stored value, or null
     */
    public static String load(String table) {
        // The returned value belongs to a live object; the Realm instance is left open, which
        // keeps it readable.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<KeyValueRecord> storingName = realm.where(KeyValueRecord.class)
                .equalTo("table", table)
                .findAll();
        if(!storingName.isEmpty()) {
            return storingName.get(0).getValue();
        } else {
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
