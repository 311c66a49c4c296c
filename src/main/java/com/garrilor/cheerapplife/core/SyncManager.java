/*
 * Configures the shared SyncController with the app's backend endpoints and the lists of steps to
 * run. Each EndpointType pairs an endpoint path with the model class its rows map to and marks
 * itself incremental. syncAll hands all eight steps to start, while syncMessages hands only the
 * messages step, both for the current UserProfile. The overrides decide from stored KeyValueRecord
 * rows whether local data exists, and they remove hidden video cheers before the base finish runs.
 */
package com.garrilor.cheerapplife.core;

import app.data.model.KeyValueRecord;
import app.sync.SyncController;

import com.garrilor.cheerapplife.model.Category;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.Comment;
import com.garrilor.cheerapplife.model.Song;
import com.garrilor.cheerapplife.model.Theme;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.model.VideoClip;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class SyncManager extends SyncController {
    public enum EndpointType implements IncrementalStep {
        LIST_THEMES("https://backend.example/api/themes/", Theme.class),
        LIST_SONGS("https://backend.example/api/songs/", Song.class),
        /**
         * In-app purchase rows map to Category, not to a purchase model.
         */
        LIST_IN_APP_PURCHASES("https://backend.example/api/in_app_purchases/", Category.class),
        LIST_USERS("https://backend.example/api/users/", User.class),
        LIST_VIDEO_CHEERS("https://backend.example/api/video_cheers/", VideoCheer.class),
        LIST_INVITATIONS("https://backend.example/api/invitations/", CheerRequest.class),
        LIST_VIDEO_CLIPS("https://backend.example/api/video_clips/", VideoClip.class),
        LIST_MESSAGES("https://backend.example/api/messages/", Comment.class);
        private String url;
        private Class modelClass;
        private Map<String,String> headers;

        EndpointType(String url, Class modelClass) {
            this.url = url;
            this.modelClass = modelClass;
        }

        @Override
        public String getPath() {
            return this.url;
        }

        @Override
        public Class getModelClass() {
            return this.modelClass;
        }

        @Override
        public Map<String, String> getQueryParams() {
            return this.headers;
        }

        @Override
        public boolean isIncremental() {
            // Returns true for every constant, since there is no per-endpoint setting.
            return true;
        }
    }
    private SyncManager() {
        listeners = new HashSet<>();
    }
    /**
     * Created eagerly when the class loads, so getInstance needs no null check or locking.
     */
    private final static SyncManager INSTANCE = new SyncManager();
    public static SyncManager getInstance() {
        return INSTANCE;
    }
    public void syncAll(SyncCallback itemListener) {
        // Themes come first and messages last; this list order is what start receives.
        ArrayList<SyncStep> steps = new ArrayList<>();
        steps.add(EndpointType.LIST_THEMES);
        steps.add(EndpointType.LIST_SONGS);
        steps.add(EndpointType.LIST_IN_APP_PURCHASES);
        steps.add(EndpointType.LIST_USERS);
        steps.add(EndpointType.LIST_VIDEO_CHEERS);
        steps.add(EndpointType.LIST_INVITATIONS);
        steps.add(EndpointType.LIST_VIDEO_CLIPS);
        steps.add(EndpointType.LIST_MESSAGES);
        start(UserProfile.getCurrent(), steps, itemListener);
    }
    public void syncMessages(SyncCallback itemListener) {
        ArrayList<SyncStep> steps = new ArrayList<>();
        steps.add(EndpointType.LIST_MESSAGES);
        start(UserProfile.getCurrent(), steps, itemListener);
    }

    @Override
    protected boolean hasLocalData() {
        // The Realm is closed before returning, and only the count leaves this method.
        Realm realm = Realm.getDefaultInstance();
        boolean hasData = realm.where(KeyValueRecord.class).count() > 0;
        realm.close();
        return hasData;
    }

    @Override
    public void finish() {
        // Hidden cheers are removed first, so the removal is done by the time super.finish runs.
        VideoCheer.removeHidden();
        super.finish();
    }
}
