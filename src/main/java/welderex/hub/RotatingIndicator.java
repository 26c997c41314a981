/*
 * Drawable animation that flips its shape over a duration of 1200: the first half turns X from 0
 * to -180, the second half turns Y from 0 to -180, with ease-in-out timing.
 */
package welderex.hub;

import android.animation.ValueAnimator;
import android.graphics.Rect;

public class RotatingIndicator extends BaseAnimationDrawable
{
    @Override
    public ValueAnimator createAnimator()
    {
        float[] fractions = new float[]{0.0f, 0.5f, 1.0f};
        return new AnimatorBuilder(this)
                .rotateX(fractions, 0, -180, -180)
                .rotateY(fractions, 0, 0, -180)
                .duration(1200)
                .easeInOut(fractions)
                .build();
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        setDrawBounds(adjustBounds(bounds));
    }
}
