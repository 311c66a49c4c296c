// Stands in for Realm's DynamicRealm, the store as a migration sees it.
package io.realm;

public class DynamicRealm {
    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return new RealmSchema();
    }
}
