package com.video.downloader.bean;

import android.os.Bundle;

/**
 * One event posted through {@link app.events.EventDispatcher}: its id, with an optional text,
 * object and bundle.
 */
public class EventInfo {

    private final int id;
    private final String whatString;
    private final Object data;
    private final Bundle bundle;

    /**
     * All three of whatString, data and bundle may be null. The fields are final, so an event
     * never changes once it is built.
     */
    public EventInfo(int id, String whatString, Object data, Bundle bundle) {
        this.id = id;
        this.whatString = whatString;
        this.data = data;
        this.bundle = bundle;
    }

    public int getId() {
        return id;
    }

    public String getWhatString() {
        return whatString;
    }

    public Object getData() {
        return data;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
