/*
 * Maps a SpinKit Style value to a newly created sprite of the matching type. Each call constructs
 * a new object, so two calls never return the same instance.
 */
package welderex.hub;

import com.github.ybq.android.spinkit.Style;

public class SpinnerFactory {
    /**
     * The case labels and constructors pair one to one; for example, createSpinner(Style.WAVE)
     * returns a new WaveSprite.
     */
    public static SpinnerSprite createSpinner(Style mStyle) {
        // The result stays null for any Style constant not among the fifteen cases below, so
        // callers must handle a null result.
        SpinnerSprite spinner = null;
        // A null style throws NullPointerException here, as switching on a null enum does.
        switch (mStyle) {
            case ROTATING_PLANE:
                spinner = new RotatingPlaneSprite();
                break;
            case DOUBLE_BOUNCE:
                spinner = new DoubleBounceSprite();
                break;
            case WAVE:
                spinner = new WaveSprite();
                break;
            case WANDERING_CUBES:
                spinner = new WanderingCubesSprite();
                break;
            case PULSE:
                spinner = new PulseSprite();
                break;
            case CHASING_DOTS:
                spinner = new ChasingDotsSprite();
                break;
            case THREE_BOUNCE:
                spinner = new ThreeBounceSprite();
                break;
            case CIRCLE:
                spinner = new CircleSprite();
                break;
            case CUBE_GRID:
                spinner = new CubeGridSprite();
                break;
            case FADING_CIRCLE:
                spinner = new FadingCircleSprite();
                break;
            case FOLDING_CUBE:
                spinner = new FoldingCubeSprite();
                break;
            case ROTATING_CIRCLE:
                spinner = new RotatingCircleSprite();
                break;
            case MULTIPLE_PULSE:
                spinner = new MultiplePulseSprite();
                break;
            case PULSE_RING:
                spinner = new PulseRingSprite();
                break;
            case MULTIPLE_PULSE_RING:
                spinner = new MultiplePulseRingSprite();
                break;
        }
        return spinner;
    }
}
