/*
 * A VideoView that takes its full size from the parent's measure specs, so it fills its container
 * instead of keeping the video's aspect ratio. setVideoURI, stopPlayback and suspend are
 * synchronized on the instance, the same monitor PcVideoBaseView locks for its calls from both
 * threads.
 */
package com.huawei.filemanager.desktopinstruction.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 视频播放view
 */
public class PcVideoView extends VideoView {

    public PcVideoView(Context context) {
        super(context);
    }

    public PcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
    }

    @Override
    public synchronized void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
    }

    @Override
    public synchronized void stopPlayback() {
        super.stopPlayback();
    }

    @Override
    public synchronized void suspend() {
        super.suspend();
    }
}
