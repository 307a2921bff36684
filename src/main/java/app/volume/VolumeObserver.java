/*
 * Recomputes the music stream volume through a VolumeCurve on each content change. Only when it
 * differs from the last value seen does it store it in the listener's VolumeState and hand it to
 * every sink's publisher. Registering the observer happens outside this class.
 */
package app.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import session.VolumeSink;

import state.SoundSettings;
import state.VolumeState;

import audio.VolumeCurve;

/**
 * Observes changes of the music stream volume and pushes the new volume to the registered sinks.
 */
public final class VolumeObserver extends ContentObserver {
    public final AudioManager audioManager;
    public final Context context;
    public final VolumeCurve curve;

    /**
     * Starts at 0, so the first change pushes unless the curve maps the current level to 0. Only
     * onChange updates it.
     */
    public float lastVolume;

    public final VolumeListener listener;

    public VolumeObserver(Handler handler, Context context, VolumeCurve curve, VolumeListener action) {
        super(handler);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.curve = curve;
        listener = action;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        float currentVolume = currentVolume();
        if (currentVolume != lastVolume) {
            lastVolume = currentVolume;
            pushVolume();
        }
    }

    /**
     * Passes the raw level and the stream maximum to the curve, which decides how the level maps
     * to the float volume.
     */
    public final float currentVolume() {
        int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return curve.toVolume(volumeLevel, max);
    }

    public final void pushVolume() {
        float volume = lastVolume;
        // The listener must be a VolumeState; any other VolumeListener makes this cast throw
        // ClassCastException.
        VolumeState state = (VolumeState) listener;
        state.volume = volume;
        // Falls back to the shared SoundSettings.instance when no settings are set, and keeps it
        // for later pushes.
        if (state.settings == null) {
            state.settings = SoundSettings.instance;
        }
        for (VolumeSink sink : state.settings.sinks()) {
            sink.publisher.setVolume(volume);
        }
    }
}
