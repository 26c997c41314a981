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
}
