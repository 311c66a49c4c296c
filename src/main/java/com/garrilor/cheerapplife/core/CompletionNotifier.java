/*
 * Holds at most one CompletionListener in a lazily created shared instance and forwards
 * notifyCompleted to it. setListener replaces any earlier listener, and when none is set, or after
 * clearListener, notifications are dropped.
 */
package com.garrilor.cheerapplife.core;

public class CompletionNotifier {
    private static CompletionNotifier instance;
    private CompletionListener listener;
    public interface CompletionListener {
        void onComplete();
    }
    public static CompletionNotifier getInstance() {
        if (instance == null) {
            instance = new CompletionNotifier();
        }
        return instance;
    }
    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }
    public void clearListener() {
        listener = null;
    }
    public void notifyCompleted() {
        if (listener != null) {
            listener.onComplete();
        }
    }
}
