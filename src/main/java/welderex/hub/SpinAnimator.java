/*
 * Flips the target first about the X axis and then about the Y axis, over 1.2 seconds with easing.
 */
package welderex.hub;

import android.animation.ValueAnimator;

public class SpinAnimator extends BaseAnimator {

    @Override
    public ValueAnimator createAnimator() {
        // At 0.5 the X angle is already -180 and Y is still 0; at 1 both are -180.
        float[] fractions = new float[]{0f, 0.5f, 1f};
        return new AnimatorBuilder(this)
                .rotateX(fractions, 0, -180, -180)
                .rotateY(fractions, 0, 0, -180)
                .duration(1200L)
                .easeInOut(fractions)
                .build();
    }

}
