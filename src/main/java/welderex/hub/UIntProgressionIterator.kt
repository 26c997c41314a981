/*
 * Walks an unsigned range from first toward last by a signed step and stops after yielding last,
 * so last must be reachable from first in whole steps.
 */
package welderex.hub

@SinceKotlin("1.3")
private class UIntProgressionIterator internal constructor(
        first: UInt,
        private val last: UInt,
        private val step: Int
    ) : Iterator<UInt> {
    private var hasNextFlag: Boolean = if (step > 0) first <= last else first >= last

    private var nextValue: UInt = if (hasNextFlag) first else last

    override fun hasNext(): Boolean = hasNextFlag

    override fun next(): UInt {
        val value = nextValue
        if (value == last) {
            if (!hasNextFlag) throw NoSuchElementException()
            hasNextFlag = false
        }
        else {
            // A negative step converts to a large UInt, and the wrapping addition then subtracts;
            // for example, a step of -2 turns 10 into 8.
            nextValue += step.toUInt()
        }
        return value
    }
}
