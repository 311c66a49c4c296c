package com.garrilor.cheerapplife.core;

import io.realm.ab;
import io.realm.u;
import io.realm.y;

public class VideoClipMigration implements u {
    @Override
    public void a(io.realm.c realm, long old, long newval) {
        ab schema = realm.i();
        // from schema version 1: add hasError to VideoClip, false for existing rows
        if (old == 1) {
            y schemaObj = schema.a("VideoClip");
            schemaObj.a("hasError", boolean.class);
            // Existing rows are set to false explicitly, so no row is left with an unset value.
            schemaObj.a(new y.c() {
                @Override
                public void a(io.realm.d dObj) {
                    dObj.a("hasError", false);
                }
            });
        }
    }
}
