package com.mobile.videoplayer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mobile.videoplayer.R;
import com.mobile.videoplayer.widget.VideoMoreView;

import xyz.doikki.videoplayer.controller.BaseVideoController;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * The player screen. It plays the "videoUrl" of the starting intent (a content, file or web url)
 * under the title "videoTitle" in a VideoView with the id 1000, which VideoMoreView looks up; the
 * controller's "more" control opens that panel (speed, volume, brightness), and it shows when the
 * video cannot be played.
 */
public class VideoPlayerActivity extends Activity {

    protected VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        // VideoMoreView finds the player by this id; changing it leaves the more panel without a
        // player.
        videoView.setId(1000);
        setContentView(videoView);
        // made once the VideoView is on screen, so that the more panel finds it
        BaseVideoController controller = new BaseVideoController(this) {
            @Override
            protected int getLayoutId() {
                return R.layout.video_layout_controller;
            }

            @Override
            protected void onPlayStateChanged(int playState) {
                // super first, so the controller's own handling runs before the error overlay is
                // shown.
                super.onPlayStateChanged(playState);
                // an error stays shown: after a failed open DKPlayer still reports "preparing"
                if (playState == VideoView.STATE_ERROR) {
                    findViewById(R.id.tv_video_error).setVisibility(VISIBLE);
                }
            }
        };
        ((TextView) controller.findViewById(R.id.tv_video_title)).setText(getIntent().getStringExtra("videoTitle"));
        VideoMoreView moreView = controller.findViewById(R.id.video_more_view);
        // moreView is captured once. If the layout lacks video_more_view, a click throws
        // NullPointerException.
        controller.findViewById(R.id.tv_video_more).setOnClickListener(v -> moreView.showMoreView());
        // Attached before setUrl and start so the controller gets every play state from the first
        // one.
        videoView.setVideoController(controller);
        videoView.setUrl(getIntent().getStringExtra("videoUrl"));
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Continues a video paused by onPause.
        videoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the screen leaves the foreground.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player; the VideoView must not be started again after this.
        videoView.release();
    }
}
