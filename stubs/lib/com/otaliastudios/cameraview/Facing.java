// Stands in for cameraview 1.x's Facing (com.otaliastudios.cameraview).
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
