/*
 * Keeps one ItemListener in a lazily created shared instance and forwards each VideoCheer passed
 * to notifyListener to it. setListener replaces any earlier listener, and after clearListener, or
 * with no listener set, notifications do nothing.
 */
package com.garrilor.cheerapplife.core;

import com.garrilor.cheerapplife.model.VideoCheer;

public class SyncListenerHolder {
    private static SyncListenerHolder instance;
    private ItemListener listener;
    public interface ItemListener {
        void onChanged(VideoCheer cheer);
    }
    public static SyncListenerHolder getInstance() {
        if (instance == null) {
            instance = new SyncListenerHolder();
        }
        return instance;
    }
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
    public void clearListener() {
        listener = null;
    }
    public void notifyListener(VideoCheer cheer) {
        if (listener != null) {
            listener.onChanged(cheer);
        }
    }
}
