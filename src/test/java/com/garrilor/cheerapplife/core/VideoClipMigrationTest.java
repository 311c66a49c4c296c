/*
 * Stores a clip flagged as errored under schema version 1, then sets a version-2 default
 * configuration that carries VideoClipMigration, and expects the same clip to read as not errored.
 */
package com.garrilor.cheerapplife.core;

import static org.junit.Assert.assertFalse;

import com.garrilor.cheerapplife.model.VideoClip;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Test;

public class VideoClipMigrationTest {
    @Test
    public void clipsStoredAtVersionOneHaveNoErrorAtVersionTwo() {
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(1).build());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        VideoClip clip = realm.createObject(VideoClip.class, "c1");
        clip.realmSet$hasError(true);
        realm.commitTransaction();

        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(2).migration(new VideoClipMigration()).build());

        assertFalse(clip.isErrored());
    }
}
