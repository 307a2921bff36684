/*
 * Posts event 4026 from the view's thread once VideoListParseTask has refilled the tab's list; it
 * holds no state.
 */
package app.jsbridge;

import com.video.downloader.utils.EventUtil;

public class VideoListNotifyTask implements Runnable {
    public VideoListNotifyTask(VideoListParseTask videoListParseTask) {
    }

    @Override
    public void run() {
        EventUtil.post(4026);
    }
}
