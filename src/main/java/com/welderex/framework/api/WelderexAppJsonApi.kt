package com.welderex.framework.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.welderex.log.api.WelderexLogApi

/**
 * The framework's JSON facade: one Moshi for the app, reading Kotlin classes by reflection and
 * Java beans by their fields.
 */
object WelderexAppJsonApi {
    val moshi: Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()

    /** The text read as a T; null when it is null, empty or not a T. */
    inline fun <reified T> fromJson(json: String?): T? {
        if (json.isNullOrEmpty()) return null
        return runCatching { moshi.adapter(T::class.java).nullSafe().fromJson(json) }
            .onFailure { WelderexLogApi.exception("WelderexAppJsonApi", it, "fromJson() type=${T::class.java}") }
            .getOrNull()
    }

    /** The object as JSON text; null when it is null or can't be written. */
    fun toJsonString(obj: Any?): String? = obj?.let { value ->
        runCatching { moshi.adapter(Any::class.java).toJson(value) }.getOrNull()
    }

    /** The object as JSON text; "" when it is null or can't be written. */
    fun toJson(obj: Any?): String = toJsonString(obj) ?: ""

    /** The object as JSON text, written by its own type's adapter; null when it can't be written. */
    fun Any?.toJsonStr(): String? = this?.let { value ->
        runCatching { moshi.adapter(value.javaClass).toJson(value) }.getOrNull()
    }

    /** The text read as a list of T; null when it is not one. */
    inline fun <reified T> fromJsonList(json: String): List<T>? =
        runCatching { moshi.adapter<List<T>>(com.squareup.moshi.Types.newParameterizedType(List::class.java, T::class.java)).fromJson(json) }.getOrNull()

    /** The text read as a map of K to V; null when it is not one. */
    inline fun <reified K, reified V> fromJsonMap(json: String): Map<K, V>? =
        runCatching { moshi.adapter<Map<K, V>>(com.squareup.moshi.Types.newParameterizedType(Map::class.java, K::class.java, V::class.java)).fromJson(json) }.getOrNull()
}
