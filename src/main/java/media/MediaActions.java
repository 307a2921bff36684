package media;

/**
 * The intent actions of the app's own audio player, video player and image viewer.
 */
public class MediaActions {

    /**
     * These strings must match the intent filters of the player and viewer activities, or launches
     * by action find nothing.
     */
    public static final String audioPlayerAction = "all.video.downloader.video.saver.action.AUDIO_PLAYER";

    public static final String videoPlayerAction = "all.video.downloader.video.saver.action.VIDEO_PLAYER";

    public static final String imageViewerAction = "all.video.downloader.video.saver.action.IMAGE_VIEWER";
}
