/*
 * VideoView that, once setVideoSize has given a video size, measures itself to that size's aspect
 * ratio within the space it is offered.
 */
package com.garrilor.cheerapplife.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Videoview with fixed aspect ratio
 */
public class MyVideoView extends VideoView {

    private int videoWidth;
    private int videoHeight;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
        int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
        // Until setVideoSize sets both dimensions to positive values, the default measurement is
        // kept as it is.
        if (videoWidth > 0 && videoHeight > 0) {
            // shrink the dimension that exceeds the video aspect ratio
            if (videoWidth * height  > width * videoHeight) {
                // Cross-multiplying compares the ratios without division; e.g. a 1920x1080 video
                // in 1000x1000 gives 1920000 > 1080000, so height becomes 1000*1080/1920 = 562.
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height  < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
