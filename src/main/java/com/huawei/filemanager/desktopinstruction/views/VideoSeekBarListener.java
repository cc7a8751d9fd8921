/*
 * Keeps a PcVideoBaseView's time label and playback position in step with its seek bar. Each
 * progress change rewrites the current-time text. Starting a drag clears pending handler messages
 * 1 and 2. Releasing seeks the video, re-posts message 1 only while playing, and schedules message
 * 2 after 2000 ms.
 */
package com.huawei.filemanager.desktopinstruction.views;

import android.widget.SeekBar;

import com.huawei.utils.PcUtils;

class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PcVideoBaseView videoView;

    VideoSeekBarListener(PcVideoBaseView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user drags and programmatic progress updates, because fromUser is ignored.
        PcVideoBaseView.setFormattedTime(videoView, videoView.currentTimeView, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Removing both queued messages keeps handler work from running while the thumb is being
        // dragged.
        videoView.uiHandler.removeMessages(1);
        videoView.uiHandler.removeMessages(2);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == null) {
            PcUtils.logWarning("PCVideoBaseView", "onStopTrackingTouch, seekBar is null");
            return;
        }
        int position = seekBar.getProgress();
        videoView.videoView.seekTo(position);
        if (videoView.videoView.isPlaying()) {
            videoView.uiHandler.sendEmptyMessage(1);
        }
        // Message 2 is queued whether or not the video is playing, after a 2000 ms delay.
        videoView.uiHandler.sendEmptyMessageDelayed(2, 2000L);
    }
}
