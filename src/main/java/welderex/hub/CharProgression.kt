@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package welderex.hub

/**
 * A progression of values of type `Char`.
 */
public open class CharProgression
/**
 * Creates CharProgression within the specified bounds of a closed range.
 *
 * The progression starts with the [first] value and goes toward the [last] value (inclusive) not excluding, with the [step].
 * In order to go backwards the [step] must be negative.
 *
 * @param start first value of the progression
 * @param endInclusive last value of the progression
 * @param step increment, or difference of successive values in the progression
 * @throws IllegalArgumentException if [step] is zero.
 */
internal constructor(
        start: Char,
        endInclusive: Char,
        step: Int) : Iterable<Char>, MarkerInterface {

    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
        // toString negates a negative step, and -Int.MIN_VALUE overflows back to itself.
        if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    public val first: Char = start

    /**
     * The last element in the progression.
     */
    public val last: Char = kotlin.internal.getProgressionLastElement(start.toInt(), endInclusive.toInt(), step).toChar()

    /**
     * The step of the progression.
     */
    public val step: Int = step

    // The iterator uses the adjusted last, not endInclusive.
    public override fun iterator(): CharIterator = CharProgressionIterator(first, last, step)

    /** Checks if the progression is empty. */

    public open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    // Any two empty progressions are equal, whatever their bounds or step.
    public override fun equals(other: Any?): Boolean =
            other is CharProgression && (isEmpty() && other.isEmpty() ||
                    first == other.first && last == other.last && step == other.step)

    // Every empty progression hashes to -1, which keeps this consistent with equals.
    public override fun hashCode(): Int =
            if (isEmpty()) -1 else (31 * (31 * first.toInt() + last.toInt()) + step)

    // A negative step prints as downTo with a positive step. 'e', 'a', -2 prints "e downTo a step
    // 2".
    public override fun toString(): String = if (step > 0) "$first..$last step $step" else "$first downTo $last step ${-step}"

    companion object {
        /**
         * Creates CharProgression within the specified bounds of a closed range.
         *
         * The progression starts with the [rangeStart] value and goes toward the [rangeEnd] value (inclusive) not excluding, with the [step].
         * In order to go backwards the [step] must be negative.
         *
         * @param rangeStart first value of the progression
         * @param rangeEnd last value of the progression
         * @param step increment, or difference of successive values in the progression
         * @suppress
         */
        @Suppress("FunctionName")
        public fun create(rangeStart: Char, rangeEnd: Char, step: Int): CharProgression =
                CharProgression(rangeStart, rangeEnd, step)
    }
}
