@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package welderex.hub

import kotlin.ExperimentalStdlibApi
import kotlin.ExperimentalUnsignedTypes
import kotlin.PublishedApi
import kotlin.SinceKotlin
import kotlin.WasExperimental
import kotlin.experimental.and
import kotlin.experimental.inv
import kotlin.experimental.or
import kotlin.experimental.xor
import kotlin.internal.IntrinsicConstEvaluation
import kotlin.jvm.JvmInline

/**
 * Represents an 8-bit unsigned integer.
 *
 * When targeting the JVM, instances of this class are represented as `byte`s.
 * @constructor Creates a UByte with the given [data] byte value.
 */
@SinceKotlin("1.5")
@WasExperimental(ExperimentalUnsignedTypes::class)
@JvmInline
public value class UByte @IntrinsicConstEvaluation @PublishedApi internal constructor(@PublishedApi internal val data: Byte) : Comparable<UByte> {
    /**
     * Compares this value with the specified value for order.
     * Returns zero if this value is equal to the specified other value, a negative number if it's less than other,
     * or a positive number if it's greater than other.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline override operator fun compareTo(other: UByte): Int = (data.toInt() and 0xFF).compareTo(other.data.toInt() and 0xFF)

    /** Compares this value with the specified value for order. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun compareTo(other: UShort): Int = this.toInt().compareTo(other.toInt())

    /** Compares this value with the specified value for order. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun compareTo(other: UInt): Int = this.toUInt().compareTo(other)

    /** Compares this value with the specified value for order. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun compareTo(other: ULong): Int = this.toULong().compareTo(other)

    /** Adds the other value to this value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun plus(other: UByte): UInt = this.toUInt().plus(other.toUInt())

    /** Adds the other value to this value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun plus(other: UShort): UInt = this.toUInt().plus(other.toUInt())

    /** Adds the other value to this value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun plus(other: UInt): UInt = this.toUInt().plus(other)

    /** Adds the other value to this value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun plus(other: ULong): ULong = this.toULong().plus(other)

    /** Subtracts the other value from this value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun minus(other: UByte): UInt = this.toUInt().minus(other.toUInt())

    /** Subtracts the other value from this value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun minus(other: UShort): UInt = this.toUInt().minus(other.toUInt())

    /** Subtracts the other value from this value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun minus(other: UInt): UInt = this.toUInt().minus(other)

    /** Subtracts the other value from this value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun minus(other: ULong): ULong = this.toULong().minus(other)

    /** Multiplies this value by the other value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun times(other: UByte): UInt = this.toUInt().times(other.toUInt())

    /** Multiplies this value by the other value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun times(other: UShort): UInt = this.toUInt().times(other.toUInt())

    /** Multiplies this value by the other value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun times(other: UInt): UInt = this.toUInt().times(other)

    /** Multiplies this value by the other value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun times(other: ULong): ULong = this.toULong().times(other)

    /**
     * Divides this value by the other value, truncating the result to an integer that is closer to zero.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun div(other: UByte): UInt = this.toUInt().div(other.toUInt())

    /**
     * Divides this value by the other value, truncating the result to an integer that is closer to zero.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun div(other: UShort): UInt = this.toUInt().div(other.toUInt())

    /**
     * Divides this value by the other value, truncating the result to an integer that is closer to zero.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun div(other: UInt): UInt = this.toUInt().div(other)

    /**
     * Divides this value by the other value, truncating the result to an integer that is closer to zero.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun div(other: ULong): ULong = this.toULong().div(other)

    /**
     * Divides this value by the other value, flooring the result to an integer that is closer to negative infinity.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline infix fun floorDiv(other: UByte): UInt = this.toUInt().floorDiv(other.toUInt())

    /**
     * Divides this value by the other value, flooring the result to an integer that is closer to negative infinity.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline infix fun floorDiv(other: UShort): UInt = this.toUInt().floorDiv(other.toUInt())

    /**
     * Divides this value by the other value, flooring the result to an integer that is closer to negative infinity.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline infix fun floorDiv(other: UInt): UInt = this.toUInt().floorDiv(other)

    /**
     * Divides this value by the other value, flooring the result to an integer that is closer to negative infinity.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline infix fun floorDiv(other: ULong): ULong = this.toULong().floorDiv(other)

    /**
     * Calculates the remainder of dividing this value by the other value.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun rem(other: UByte): UInt = this.toUInt().rem(other.toUInt())

    /**
     * Calculates the remainder of dividing this value by the other value.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun rem(other: UShort): UInt = this.toUInt().rem(other.toUInt())

    /**
     * Calculates the remainder of dividing this value by the other value.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun rem(other: UInt): UInt = this.toUInt().rem(other)

    /**
     * Calculates the remainder of dividing this value by the other value.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun rem(other: ULong): ULong = this.toULong().rem(other)

    /**
     * Calculates the modulo of dividing this value by the other value.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @kotlin.internal.InlineOnly
    public inline infix fun mod(other: UByte): UByte = UByte(this.rem(other).toByte())

    /**
     * Calculates the modulo of dividing this value by the other value.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @kotlin.internal.InlineOnly
    public inline infix fun mod(other: UShort): UShort = this.rem(other).toUShort()

    /**
     * Calculates the modulo of dividing this value by the other value.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @kotlin.internal.InlineOnly
    public inline infix fun mod(other: UInt): UInt = this.rem(other)

    /**
     * Calculates the modulo of dividing this value by the other value.
     *
     * If the other value is `0`, throws an [ArithmeticException].
     */
    @kotlin.internal.InlineOnly
    public inline infix fun mod(other: ULong): ULong = this.rem(other)

    /**
     * Increments this value.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun inc(): UByte = UByte(data.inc())

    /**
     * Decrements this value.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun dec(): UByte = UByte(data.dec())

    /**
     * Creates a range from this value to the specified [other] value.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun rangeTo(other: UByte): UIntRange = UIntRange(this.toUInt(), other.toUInt())

    /**
     * Creates a range from this value up to but excluding the specified [other] value.
     */
    @SinceKotlin("1.7")
    @ExperimentalStdlibApi
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline operator fun rangeUntil(other: UByte): UIntRange = this.toUInt() until other.toUInt()

    /** Performs a bitwise AND operation between the two values. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline infix fun and(other: UByte): UByte = UByte(this.data and other.data)

    /** Performs a bitwise OR operation between the two values. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline infix fun or(other: UByte): UByte = UByte(this.data or other.data)

    /** Performs a bitwise XOR operation between the two values. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline infix fun xor(other: UByte): UByte = UByte(this.data xor other.data)

    /** Inverts the bits in this value. */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline fun inv(): UByte = UByte(data.inv())

    /**
     * Converts this [UByte] value to [Byte].
     *
     * If this value is less than or equals to [Byte.MAX_VALUE], the resulting `Byte` value represents
     * the same numerical value as this `UByte`.
     *
     * The resulting `Byte` value is determined by two's complement representation of this `UByte` value.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline fun toByte(): Byte = data

    /**
     * Converts this [UByte] value to [Short], zero-extending it if necessary.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline fun toShort(): Short = toInt().toShort()

    /**
     * Converts this [UByte] value to [Int], zero-extending it if necessary.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline fun toInt(): Int = toUInt().toInt()

    /**
     * Converts this [UByte] value to [Long], zero-extending it if necessary.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline fun toLong(): Long = toULong().toLong()

    /**
     * Returns this value.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline fun toUByte(): UByte = this

    /**
     * Converts this [UByte] value to [UShort], zero-extending it if necessary.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline fun toUShort(): UShort = toUInt().toUShort()

    /**
     * Converts this [UByte] value to [UInt], zero-extending it if necessary.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline fun toUInt(): UInt = data.toUInt() and 0xFFu

    /**
     * Converts this [UByte] value to [ULong], zero-extending it if necessary.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline fun toULong(): ULong = toUInt().toULong()

    /**
     * Converts this [UByte] value to [Float].
     *
     * The resulting value is the closest `Float` to this `UByte` value.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline fun toFloat(): Float = toUInt().toFloat()

    /**
     * Converts this [UByte] value to [Double].
     *
     * The resulting value is the closest `Double` to this `UByte` value.
     */
    @Suppress("NOTHING_TO_INLINE")
    @kotlin.internal.InlineOnly
    public inline fun toDouble(): Double = toUInt().toDouble()

    /**
     * Prints the unsigned value. A stored byte of -1 prints "255", because toInt keeps only the
     * low 8 bits.
     */
    public override fun toString(): String = toInt().toString()

    /**
     * MAX_VALUE stores the byte -1, whose eight bits are all ones, so it reads as 255. Arithmetic
     * widens to UInt, so MAX_VALUE + MAX_VALUE gives 510u. inc on MAX_VALUE wraps to 0, and mod
     * narrows its result back to UByte.
     */
    public companion object {
        /**
         * A constant holding the minimum value an instance of UByte can have.
         */
        public val MIN_VALUE: UByte = UByte(0)

        /**
         * A constant holding the maximum value an instance of UByte can have.
         */
        public val MAX_VALUE: UByte = UByte(-1)

        /**
         * The number of bits used to represent an instance of UByte in a binary form.
         */
        public const val SIZE_BITS: Int = 8

        /**
         * The number of bytes used to represent an instance of UByte in a binary form.
         */
        public const val SIZE_BYTES: Int = 1
    }
}
