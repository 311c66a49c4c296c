// Stands in for cameraview 1.x's CameraView (com.otaliastudios.cameraview), the camera preview and
// recorder, as there is no camera here. Recording writes a small file (an MP4 with no frames whose
// movie header declares how long the recording ran) when stopped, by stopCapturingVideo or by the owner's pause, and then hands it to each
// listener's onVideoTaken on the main thread.
package com.otaliastudios.cameraview;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout implements LifecycleObserver {
    private final List<CameraListener> listeners = new ArrayList<>();
    private Facing facing = Facing.BACK;
    private SessionType sessionType = SessionType.PICTURE;
    private File recording;
    private long startedAt;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void stopCapturingVideo() {
        final File file = recording;
        if (file == null) return;
        recording = null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108);
            b.putInt(24).put("ftypmp42".getBytes("US-ASCII")).putInt(0).put("mp42isom".getBytes("US-ASCII"));
            b.putInt(8 + 108).put("moov".getBytes("US-ASCII")).putInt(108).put("mvhd".getBytes("US-ASCII"));
            b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) (SystemClock.uptimeMillis() - startedAt));
            b.putInt(0x00010000).putShort((short) 0x0100);
            out.write(b.array());
        } catch (IOException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : listeners) listener.onVideoTaken(file);
            }
        });
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public Facing getFacing() {
        return facing;
    }

    public void startCapturingVideo(File file) {
        if (sessionType != SessionType.VIDEO) throw new IllegalStateException("Not in video session.");
        recording = file;
        startedAt = SystemClock.uptimeMillis();
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }
}
