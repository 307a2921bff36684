/*
 * Maps an animation's time position to an output value using keyframes. With type TYPE_KEYFRAMES,
 * interpolator is a child TimeInterpolator. The child is applied inside whichever keyframe segment
 * holds the position, and the result is mapped back into that segment. With any other type,
 * interpolator is read as a float array of output values, one per keyframe, and values are blended
 * linearly between the two bracketing keyframes. Both paths assume keyframes are sorted ascending.
 */
package anim;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

// Define an interpolator that handles keyframes.

/**
 Generic keyframe interpolator
 */
public class KeyframeInterpolator implements Interpolator {

    static final int TYPE_KEYFRAMES = 0;
    /**
     * Keyframe positions in ascending order; each adjacent pair forms one segment.
     */
    public float[] keyframes;
    public final int type;
    /**
     * Holds a TimeInterpolator or a float array, depending on type, and is cast to that form on
     * each call.
     */
    public Object interpolator;

    /**
     * Example: keyframes {0, 0.5, 1}, position 0.25, linear child. The position falls in segment 0
     * to 0.5, giving a local value of 0.5, so the result is 0 + 0.5 * 0.5 = 0.25.
     */
    private float getKeyframesInterpolation(float position) {
        if (keyframes.length > 1) {
            for (int i = 0; i < keyframes.length - 1; i++) {
                float start = keyframes[i];
                float end = keyframes[i + 1];
                float duration = end - start;
                // Both ends are inclusive, so a position on a shared keyframe is handled by the
                // earlier segment.
                if (position >= start && position <= end) {
                    // A zero-length segment returns its start and does not divide by zero.
                    if (duration == 0) {
                        return start;
                    }
                    float interPoint = ((TimeInterpolator) this.interpolator).getInterpolation(
                            (position - start) / duration);
                    return start + duration * interPoint;
                }
            }
        }

        // Fewer than two keyframes, or a position outside every segment, falls back to the child
        // on the raw position.
        return ((TimeInterpolator) interpolator).getInterpolation(position);
    }

    private float getFloatArrayInterpolation(float position) {
        // Positions at or beyond the ends are clamped to 0 and 1 before searching.
        if (position <= 0) {
            return 0;
        }
        if (position >= 1f) {
            return 1;
        }

        int start = 0;
        int end = keyframes.length - 1;
        // Binary search narrows start and end to adjacent indices bracketing the position.
        // Example: keyframes {0, 0.5, 1}, values {0, 0.8, 1}, position 0.75 ends with start 1 and
        // end 2, giving 0.8 + 0.5 * 0.2 = 0.9.
        while (end - start > 1) {
            int mid = (start + end) / 2;
            if (position < keyframes[mid]) {
                end = mid;
            } else {
                start = mid;
            }
        }

        float duration = keyframes[end] - keyframes[start];
        if (duration == 0) {
            return ((float[]) interpolator)[start];
        } else {
            float interPoint = (position - keyframes[start]) / duration;
            float startData = ((float[]) interpolator)[start];
            float endData = ((float[]) interpolator)[end];
            float interData = endData - startData;
            return startData + interPoint * interData;
        }
    }

    /**
     Create an interpolator with list of keyframes and child interpolator<br/>
     使用关键帧列表和子插值器创建插值器<br/>
     @param interpolator the child interpolator(子插值器)<br/>
     @param keyframes a float array of keyframes<br/>
     */
    public KeyframeInterpolator(TimeInterpolator interpolator, float[] keyframes) {
        this.type = TYPE_KEYFRAMES;
        this.interpolator = interpolator;
        this.keyframes = keyframes;
    }

    @Override
    public float getInterpolation(float position) {
        switch (type) {
            case TYPE_KEYFRAMES:
                return getKeyframesInterpolation(position);
            default:
                return getFloatArrayInterpolation(position);
        }
    }


}
