/*
 * Checks that EventDispatcher delivers an event posted through EventUtil on a worker thread to a
 * registered subscriber later, on the main looper, and not at post time. It also checks that a
 * subscriber gets nothing once it is unregistered.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.video.downloader.bean.EventInfo;
import com.video.downloader.utils.EventUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    @Test
    public void anEventPostedOffTheMainThreadReachesARegisteredScreenOnTheMainThreadOnly() throws Exception {
        final List<String> received = new ArrayList<>();
        EventDispatcher.Subscriber screen = new EventDispatcher.Subscriber() {
            @Override
            public void onEvent(EventInfo eventInfo) {
                // A failure here is raised while the main looper runs the delivery, so the test
                // fails if onEvent is ever called on another thread.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                received.add(eventInfo.getId() + ":" + eventInfo.getWhatString());
            }
        };
        EventDispatcher.getInstance().register(screen);

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventUtil.post(4003, "http://example.com/");
            }
        });
        worker.start();
        // join makes sure the post has finished before the check that nothing has arrived yet.
        worker.join();
        assertTrue("delivered only through the main looper", received.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("[4003:http://example.com/]", received.toString());

        EventDispatcher.getInstance().unregister(screen);
        EventUtil.post(4001);
        ShadowLooper.idleMainLooper();
        // The count is still one: the 4001 event posted after unregister reached no one.
        assertEquals(1, received.size());
    }
}
