/*
 * Implements Lazy with double-checked locking, so the initializer completes at most once across
 * threads. The suppression lets this code use the standard library's internal UNINITIALIZED_VALUE
 * and InitializedLazyImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package welderex.hub

import java.io.Serializable

private class SynchronizedLazy<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>,
    Serializable {
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var _value: Any? = UNINITIALIZED_VALUE

    // final field is required to enable safe publication of constructed instance
    private val lock = lock ?: this

    override val value: T
        get() {
            // The fast path reads the volatile field without locking. The value is checked again
            // under the lock, because another thread may have set it in between.
            val _v1 = _value
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = _value
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    // Clearing the initializer frees whatever it captured.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    /**
     * Serialization first forces the value, then writes an already-initialized lazy.
     */
    private fun writeReplace(): Any = InitializedLazyImpl(value)
}
