/*
 * Passes a changed VideoCheer to at most one ModelListener held in a lazily created shared
 * instance. A new setListener replaces the old one, and with no listener set the change is
 * dropped.
 */
package com.garrilor.cheerapplife.core;

import com.garrilor.cheerapplife.model.VideoCheer;

public class ModelNotifier {
    private static ModelNotifier instance;
    private ModelListener listener;
    public interface ModelListener {
        void onChanged(VideoCheer cheer);
    }
    public static ModelNotifier getInstance() {
        if (instance == null) {
            instance = new ModelNotifier();
        }
        return instance;
    }
    public void setListener(ModelListener listener) {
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
