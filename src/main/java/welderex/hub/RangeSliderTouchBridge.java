/*
 * Forwards touch start and stop to a RangeSlider listener, casting the untyped slider argument;
 * anything other than a RangeSlider throws ClassCastException.
 */
package welderex.hub;

import androidx.annotation.NonNull;

import com.google.android.material.slider.RangeSlider;

public final class RangeSliderTouchBridge {
    public static void notifyStartTracking(RangeSlider.OnSliderTouchListener listener,
                                           @NonNull Object slider) {
        listener.onStartTrackingTouch((RangeSlider) slider);
    }

    public static void notifyStopTracking(RangeSlider.OnSliderTouchListener listener,
                                          @NonNull Object slider) {
        listener.onStopTrackingTouch((RangeSlider) slider);
    }
}
