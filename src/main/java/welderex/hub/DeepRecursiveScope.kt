@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package welderex.hub

import kotlin.DeprecationLevel
import kotlin.ExperimentalStdlibApi
import kotlin.ReplaceWith
import kotlin.SinceKotlin
import kotlin.WasExperimental
import kotlin.coroutines.RestrictsSuspension

@SinceKotlin("1.7")
@WasExperimental(ExperimentalStdlibApi::class)
@RestrictsSuspension
public sealed class DeepRecursiveScope<T, R> {
    /**
     * Calls the function of this scope recursively with [value].
     */
    public abstract suspend fun callRecursive(value: T): R

    /**
     * Calls the given [DeepRecursiveFunction] recursively with [value].
     */
    public abstract suspend fun <U, S> DeepRecursiveFunction<U, S>.callRecursive(value: U): S

    /**
     * Calling `invoke` from [DeepRecursiveScope] is forbidden and throws an [UnsupportedOperationException].
     */
    @Deprecated(
        "'invoke' should not be called from DeepRecursiveScope. " +
                "Use 'callRecursive' to do recursion in the heap instead of the call stack.",
        level = DeprecationLevel.ERROR,
        replaceWith = ReplaceWith("this.callRecursive(value)")
    )
    /**
     * Always throws; the ERROR-level deprecation stops calls at compile time, and the throw covers
     * anything that gets past it.
     */
    public operator fun DeepRecursiveFunction<*, *>.invoke(value: Any?): Nothing {
        throw UnsupportedOperationException("Should not be called from DeepRecursiveScope")
    }
}
