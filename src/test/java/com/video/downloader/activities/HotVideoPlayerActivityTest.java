package com.video.downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.mobile.downloader.DownloadBean;
import com.mobile.videoplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.download.DownloadHelpers;
import media.MediaActions;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * A finished video opened from the downloads list plays in the player. Robolectric's media
 * player stands in for the decoder: it opens the source as the platform does and keeps the speed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HotVideoPlayerActivityTest.Decoder.class)
public class HotVideoPlayerActivityTest {

    /**
     * This replaces the default media player shadow for every test in this class.
     */
    @Implements(MediaPlayer.class)
    public static class Decoder extends ShadowMediaPlayer {
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            // as on a device: a source that does not open throws, a prepare after that is refused
            setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
            // left open: closing needs java.io opened to Robolectric on Java 17
            context.getContentResolver().openFileDescriptor(uri, "r");
            // Registered only after the open succeeded. A missing file throws before this line,
            // which is what puts up the error view in the missing-file test.
            super.setDataSource(context, uri, headers);
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // The params are kept so getPlaybackParams, and the view's speed, read back the speed
            // last set.
            this.params = params;
        }

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final File video = new File(app.getFilesDir(), "Download/clip.mp4");

    @Before
    public void freshProcess() throws Exception {
        // Every source reports 60000 ms of length and a 10 ms prepare. The 100 ms idles cover that
        // prepare, so playback has started when checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        // FileProvider keeps its roots per process; Robolectric keeps them across tests, each of
        // which has another files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** What the downloads list holds for a finished download and how it opens it. */
    private Intent openFromDownloadsList() {
        DownloadBean bean = new DownloadBean();
        bean.localUri = Uri.fromFile(video).toString();
        bean.mimeType = "video/mp4";
        assertTrue(DownloadHelpers.openDownloadedFile(app, bean));
        // This lets the posted start of the player run.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaActions.videoPlayerAction, intent.getAction());
        // the manifest gives that action to the player
        ComponentName player = intent.resolveActivity(app.getPackageManager());
        assertEquals(HotVideoPlayerActivity.class.getName(), player.getClassName());
        return intent;
    }

    private static HotVideoPlayerActivity play(Intent intent) {
        HotVideoPlayerActivity activity = Robolectric.buildActivity(HotVideoPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void aDownloadedVideoPlaysAtTheChosenSpeedAndBackCloses() throws Exception {
        video.getParentFile().mkdirs();
        // The bytes are never decoded; the file only has to exist so the provider can open it.
        Files.write(video.toPath(), new byte[4096]);
        HotVideoPlayerActivity activity = play(openFromDownloadsList());

        VideoView view = activity.findViewById(1000);
        // mUrl is private and read by reflection to see which uri reached the player.
        Field url = BaseVideoView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName(), video).toString(), url.get(view));
        assertEquals(VideoView.STATE_PLAYING, view.getCurrentPlayState());
        assertTrue(view.isPlaying());

        // the panel shows the music volume, 7 of 15 (46 %), and leaves it as it is
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        View more = activity.findViewById(R.id.video_more_view);
        activity.findViewById(R.id.tv_video_more).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // tv_speed_4 sets 1.5x and closes the panel.
        activity.findViewById(R.id.tv_speed_4).performClick();
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(1.5f, view.getSpeed(), 0f);

        // back ends in finish() on a device (Robolectric's onBackPressed skips the override);
        // no interstitial is loaded, so the screen closes once the ad's 200 ms have passed
        activity.finish();
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingFileShowsThePlayersError() {
        // The intent is built by hand and the file is never written in this test, so opening the
        // source fails.
        Intent intent = new Intent(MediaActions.videoPlayerAction);
        intent.putExtra("videoTitle", video.getName());
        intent.putExtra("videoUrl", Uri.fromFile(video).toString());
        HotVideoPlayerActivity activity = play(intent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_video_error).getVisibility());
        assertFalse(((VideoView) activity.findViewById(1000)).isPlaying());
    }
}
