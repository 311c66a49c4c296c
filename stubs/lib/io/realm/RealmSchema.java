// Stands in for Realm's RealmSchema: model classes by their simple names.
package io.realm;

public class RealmSchema {
    RealmSchema() {
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema(className);
    }
}
