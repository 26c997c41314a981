/*
 * Computes the value on first read and publishes it with a compare-and-set on the volatile field b
 * instead of taking a lock. A reader that still sees the sentinel in b runs the initializer. The
 * first thread to swap its result into b keeps that result, and every other reader returns
 * whatever b then holds.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package welderex.hub

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.InitializedLazyImpl

internal class AtomicLazy<T>(initializer: () -> T) : Lazy<T>, Serializable {
    @Volatile
    private var initializer: (() -> T)? = initializer
    // Updated through VALUE_UPDATER, which looks this field up by name
    @Volatile
    private var b: Any? = UNINITIALIZED_VALUE

    private val lock = UNINITIALIZED_VALUE as Any

    override val value: T
        get() {
            val value = this.b
            if (value !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return value as T
            }

            val initializerValue = this.initializer
            if (initializerValue != null) {
                val newValue = initializerValue()
                // Several threads may run the initializer at the same time. Only one CAS succeeds,
                // and only that thread clears initializer, so later readers go straight to b.
                if (VALUE_UPDATER.compareAndSet(this, UNINITIALIZED_VALUE, newValue)) {
                    initializer = null
                    return newValue
                }
            }
            @Suppress("UNCHECKED_CAST")
            return this.b as T
        }

    /**
     * Serialization writes an already initialized lazy, so reading value here runs the initializer
     * if it has not run yet.
     */
    private fun writeReplace(): Any = InitializedLazyImpl(value)

    override fun isInitialized(): Boolean = b !== UNINITIALIZED_VALUE

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    companion object {
        private val VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
                AtomicLazy::class.java, Any::class.java, "b"
        )
    }
}
