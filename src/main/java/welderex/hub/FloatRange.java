package welderex.hub;

/**
 * half-open interval
 * <p>
 * (min, max]
 */
public final class FloatRange {

    public float min;

    public float max;

    /**
     * @param min lower bound of the interval
     * @param max upper bound of the interval
     */
    public FloatRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    /**
     * @return true if min < value <= max.
     */
    public boolean isWithinRange(float value) {
        // min itself is excluded and max is included, so with (0, 1] the value 0 is outside and 1
        // is inside.
        return value > min && value <= max;
    }

    /**
     * @return true if value >max.
     */
    public boolean isAboveMax(float value) {
        return value > max;
    }

    /**
     * @return true if value < min.
     */
    public boolean isBelowMin(float value) {
        // Equality with min counts neither as below nor as within the range.
        return value < min;
    }
}
