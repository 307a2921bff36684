package app.events;

import android.os.Handler;
import android.os.Looper;

import com.video.downloader.bean.EventInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus: screens register to receive every posted {@link EventInfo} in their
 * {@code onEvent}, always on the main thread.
 */
public class EventDispatcher {

    public interface Subscriber {
        void onEvent(EventInfo eventInfo);
    }

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * Copy-on-write lets screens register or unregister during a delivery without breaking its
     * loop.
     */
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(Subscriber subscriber) {
        // Registering twice still delivers each event once.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Delivers the event to the screens registered at delivery time: at once when posted on the
     * main thread, otherwise through the main looper.
     */
    public void post(final EventInfo eventInfo) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(eventInfo);
        } else {
            // A new Handler per post; the event runs later, on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(eventInfo);
                }
            });
        }
    }

    private void deliver(EventInfo eventInfo) {
        // The loop walks the list as it stood when it began, so a screen registered during this
        // delivery misses the event.
        for (Subscriber subscriber : subscribers) {
            // a screen unregistered by an earlier one in this delivery no longer hears it
            if (subscribers.contains(subscriber)) {
                subscriber.onEvent(eventInfo);
            }
        }
    }
}
