/*
 * Reads the name of the Java module that holds a coroutine continuation's runtime class, by
 * reflection. The first call looks up Class.getModule, Module.getDescriptor and
 * ModuleDescriptor.name and caches them, and later calls reuse the cache. If that lookup throws, a
 * shared marker with no methods is cached instead, so every later call returns null without
 * retrying. A null at any step of the chain, such as an unnamed module without a descriptor, also
 * yields null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package welderex.hub

import java.lang.reflect.Method
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

/**
 * 解析 ContinuationImpl 所在的 Java 模块名称
 *
 * 使用反射获取 Module 名字，反射失败时缓存不支持标记并返回空
 */
internal object ContinuationModuleNamer {
    private var cachedHandles: ReflectionHandles? = null
    /**
     * Sentinel compared by identity (===) in getModuleName, so its null methods are never invoked.
     */
    private val unsupportedHandles = ReflectionHandles(null, null, null)

    fun getModuleName(continuation: BaseContinuationImpl): String? {
        val handles = cachedHandles ?: resolveHandles(continuation)
        if (handles === unsupportedHandles) {
            return null
        }

        // Uses the runtime class of the continuation, not BaseContinuationImpl itself.
        val module = handles.getModuleMethod?.invoke(continuation::class.java) ?: return null
        val descriptor = handles.getDescriptorMethod?.invoke(module) ?: return null
        return handles.nameMethod?.invoke(descriptor) as? String
    }

    private fun resolveHandles(continuation: BaseContinuationImpl): ReflectionHandles {
        return try {
            // 通过 Class.getModule 获取 Module 对象
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")
            // 类加载器加载所需的类
            val classLoader = continuation.javaClass.classLoader
            val moduleClass = classLoader.loadClass("java.lang.Module")
            // 获取 Module.getDescriptor() 与 ModuleDescriptor.name() 方法并缓存
            val getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor")
            val descriptorClass = classLoader.loadClass("java.lang.module.ModuleDescriptor")
            val nameMethod = descriptorClass.getDeclaredMethod("name")
            ReflectionHandles(getModuleMethod, getDescriptorMethod, nameMethod).also {
                cachedHandles = it
            }
        } catch (_: Exception) {
            // Cached so that a runtime lacking these classes or methods pays for the failed lookup
            // only once.
            cachedHandles = unsupportedHandles
            unsupportedHandles
        }
    }

    private class ReflectionHandles(
        @JvmField val getModuleMethod: Method?,
        @JvmField val getDescriptorMethod: Method?,
        @JvmField val nameMethod: Method?
    )
}
