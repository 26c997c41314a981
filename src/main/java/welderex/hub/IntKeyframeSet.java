/*
 * Maps an animation fraction to an int by interpolating between keyframe values held by the
 * KeyframeSet base. evaluateInt finds the pair of keyframes around the fraction and applies the
 * later keyframe's interpolator, or the set-wide one when there are exactly two. It then either
 * interpolates linearly with a truncating int cast or hands the pair to the evaluator. evaluate
 * boxes the result, and clone copies each keyframe into a fresh set.
 */
package welderex.hub;

import android.view.animation.Interpolator;

import java.util.ArrayList;

class IntKeyframeSet extends KeyframeSet {
    private int startValue;
    private int endValue;
    private int valueRange;
    /**
     * Guards the one-time caching of startValue, endValue and valueRange for the two-keyframe
     * path; after the first call these fields are reused rather than reread from the list.
     */
    private boolean firstRun = true;

    public IntKeyframeSet(KeyframeValue.KeyframeEntry... keyframes) {
        super(keyframes);
    }

    public int evaluateInt(float fraction) {
        int nextValueInt;
        int nextValue;
        // With exactly two keyframes their fractions are ignored: for example, values 10 and 50 at
        // fraction 0.25 give range 40 and 10 + (int)(0.25 * 40) = 20.
        if (this.numKeyframes == 2) {
            if (this.firstRun) {
                this.firstRun = false;
                this.startValue = ((KeyframeValue.KeyframeEntry) this.keyframes.get(0)).getIntValue();
                this.endValue = ((KeyframeValue.KeyframeEntry) this.keyframes.get(1)).getIntValue();
                this.valueRange = this.endValue-this.startValue;
            }
            if (this.interpolator != null) {
                fraction = this.interpolator.getInterpolation(fraction);
            }
            if (this.evaluator == null) {
                return this.startValue+(int) (fraction*this.valueRange);
            }
            return ((Number) this.evaluator.evaluate(fraction, Integer.valueOf(this.startValue), Integer.valueOf(this.endValue))).intValue();
        } else if (fraction <= 0.0f) {
            KeyframeValue prevKeyframe = this.keyframes.get(0);
            KeyframeValue nextKeyframe = this.keyframes.get(1);
            int prevValueInt2 = ((KeyframeValue.KeyframeEntry) prevKeyframe).getIntValue();
            nextValueInt = ((KeyframeValue.KeyframeEntry) nextKeyframe).getIntValue();
            float prevFraction = prevKeyframe.getFraction();
            float nextFraction = nextKeyframe.getFraction();
            Interpolator interpolator = nextKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            float intervalFraction = (fraction-prevFraction)/(nextFraction-prevFraction);
            if (this.evaluator == null) {
                // The (int) cast truncates toward zero, so a step of 0.3 * -5 = -1.5 adds -1
                // rather than -2.
                return prevValueInt2+((int) (intervalFraction*((float) (nextValueInt-prevValueInt2))));
            }
            return ((Number) this.evaluator.evaluate(intervalFraction, Integer.valueOf(prevValueInt2), Integer.valueOf(nextValueInt))).intValue();
        } else if (fraction >= 1.0f) {
            KeyframeValue prevKeyframe2 = this.keyframes.get(this.numKeyframes-2);
            KeyframeValue nextKeyframe2 = this.keyframes.get(this.numKeyframes-1);
            int prevValueInt3 = ((KeyframeValue.KeyframeEntry) prevKeyframe2).getIntValue();
            nextValue = ((KeyframeValue.KeyframeEntry) nextKeyframe2).getIntValue();
            float prevFraction2 = prevKeyframe2.getFraction();
            float nextFraction2 = nextKeyframe2.getFraction();
            Interpolator interpolator2 = nextKeyframe2.getInterpolator();
            if (interpolator2 != null) {
                fraction = interpolator2.getInterpolation(fraction);
            }
            float intervalFraction2 = (fraction-prevFraction2)/(nextFraction2-prevFraction2);
            if (this.evaluator == null) {
                return prevValueInt3+((int) (intervalFraction2*((float) (nextValue-prevValueInt3))));
            }
            return ((Number) this.evaluator.evaluate(intervalFraction2, Integer.valueOf(prevValueInt3), Integer.valueOf(nextValue))).intValue();
        } else {
            // Walks forward to the first keyframe whose fraction exceeds the input: keyframes at
            // 0, 0.5 and 1 with values 0, 100 and 200 at fraction 0.75 stop at index 2, giving
            // interval (0.75 - 0.5) / 0.5 = 0.5 and 100 + 50 = 150.
            KeyframeValue prevKeyframe3 = this.keyframes.get(0);
            int index = 1;
            while (true) {
                int count = this.numKeyframes;
                if (index >= count) {
                    // Reached only when no keyframe fraction exceeds the input; returns the last
                    // keyframe's value, read through getValue as a Number.
                    return ((Number) this.keyframes.get(count-1).getValue()).intValue();
                }
                KeyframeValue nextKeyframe3 = this.keyframes.get(index);
                if (fraction < nextKeyframe3.getFraction()) {
                    float prevFraction3 = prevKeyframe3.getFraction();
                    Interpolator interpolator3 = nextKeyframe3.getInterpolator();
                    // The interpolator is applied to the overall fraction before it is rescaled to
                    // the interval, not to the interval fraction.
                    if (interpolator3 != null) {
                        fraction = interpolator3.getInterpolation(fraction);
                    }
                    float intervalFraction3 = (fraction-prevFraction3)/(nextKeyframe3.getFraction()-prevFraction3);
                    int prevValueInt4 = ((KeyframeValue.KeyframeEntry) prevKeyframe3).getIntValue();
                    nextValue = ((KeyframeValue.KeyframeEntry) nextKeyframe3).getIntValue();
                    if (this.evaluator == null) {
                        return prevValueInt4+((int) (intervalFraction3*((float) (nextValue-prevValueInt4))));
                    }
                    return ((Number) this.evaluator.evaluate(intervalFraction3, Integer.valueOf(prevValueInt4), Integer.valueOf(nextValue))).intValue();
                }
                index++;
                prevKeyframe3 = nextKeyframe3;
            }
        }
    }

    @Override
    public Object evaluate(float fraction) {
        return Integer.valueOf(evaluateInt(fraction));
    }

    /**
     * Each keyframe is cloned, and the new set starts with firstRun set, so it caches its own
     * two-keyframe values on first use.
     */
    @Override
    public IntKeyframeSet clone() {
        ArrayList<KeyframeValue> keyframes = this.keyframes;
        int numKeyframes = keyframes.size();
        KeyframeValue.KeyframeEntry[] newKeyframes = new KeyframeValue.KeyframeEntry[numKeyframes];
        for (int i = 0; i < numKeyframes; i++) {
            newKeyframes[i] = (KeyframeValue.KeyframeEntry) keyframes.get(i).clone();
        }
        return new IntKeyframeSet(newKeyframes);
    }
}
