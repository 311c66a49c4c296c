// Stands in for Realm's RealmMigration, run when a configuration raises the schema version.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
