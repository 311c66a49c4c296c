// Stands in for cameraview 1.x's SessionType (com.otaliastudios.cameraview).
package com.otaliastudios.cameraview;

public enum SessionType {
    PICTURE, VIDEO
}
