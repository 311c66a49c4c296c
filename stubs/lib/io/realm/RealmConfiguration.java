// Stands in for Realm's RealmConfiguration: the schema version and its migration.
package io.realm;

/**
 * Only the schema version and migration are kept; Realm's builder takes many more options.
 */
public class RealmConfiguration {
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
