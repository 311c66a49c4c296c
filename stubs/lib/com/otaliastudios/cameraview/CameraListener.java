// Stands in for cameraview 1.x's CameraListener (com.otaliastudios.cameraview).
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {
    public void onVideoTaken(File video) {
    }
}
