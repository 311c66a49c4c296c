/*
 * Upgrades stored Realm data when the schema version rises. The single branch handles a start from
 * version 1, and any other old version, such as 0 or 2, returns without changes, whatever the
 * target version is.
 */
package com.garrilor.cheerapplife.core;

import io.realm.RealmSchema;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;

public class VideoClipMigration implements RealmMigration {
    @Override
    public void migrate(io.realm.DynamicRealm realm, long old, long newval) {
        RealmSchema schema = realm.getSchema();
        // from schema version 1: add hasError to VideoClip, false for existing rows
        if (old == 1) {
            RealmObjectSchema schemaObj = schema.get("VideoClip");
            // The field must be added before transform runs, since setBoolean needs the field to
            // exist.
            schemaObj.addField("hasError", boolean.class);
            schemaObj.transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(io.realm.DynamicRealmObject dObj) {
                    dObj.setBoolean("hasError", false);
                }
            });
        }
    }
}
