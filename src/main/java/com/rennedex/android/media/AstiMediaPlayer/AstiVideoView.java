package com.rennedex.android.media.AstiMediaPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes the size it is laid out at (normal, wide, full screen or the popup)
 * instead of keeping the video's aspect.
 */
public class AstiVideoView extends VideoView {

    public AstiVideoView(Context context) {
        super(context);
    }

    public AstiVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
