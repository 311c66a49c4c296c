package com.garrilor.cheerapplife;

import android.app.Application;

import com.garrilor.cheerapplife.core.BillingManager;
import com.garrilor.cheerapplife.core.VideoClipMigration;
import com.garrilor.cheerapplife.notifications.NotificationHandler;
import com.onesignal.OneSignal;

import app.sync.MediaCache;
import app.util.ErrorMessages;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Starts the app's singletons before any screen: the database (schema 2, migrated by
 * VideoClipMigration), error messages, the media cache, billing and push notifications.
 */
public class CheerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(2).migration(new VideoClipMigration()).build());
        ErrorMessages.init(this);
        MediaCache.init(this);
        BillingManager.init(this);
        NotificationHandler.initialize(this);
        NotificationHandler handler = new NotificationHandler();
        OneSignal.startInit(this).setNotificationOpenedHandler(handler).setNotificationReceivedHandler(handler).init();
    }
}
