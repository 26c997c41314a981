/*
 * Turns one promotion notice's JSON into an object and keeps its exact text. The companion's
 * factory parses the text with the resource manager's parser, then stores the same text in data.
 * The Moshi adapter reads through that factory and writes data back raw, so keys the class has no
 * field for still round-trip. dataFlatMap reparses data into flat key-value text.
 */
package com.welderex.framework.repo.db.pojo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.json.JSONObject
import welderex.hub.AppResourceManager

/**
 * A promotion notice from the pay server's notice list (table_operation_ad_info keeps it). The
 * notice's whole JSON is kept in [data], so that its click parameters ([dataFlatMap]) survive
 * storage; Moshi reads and writes it through [AppPromotionInfoJsonAdapter].
 */
@JsonClass(generateAdapter = true)
class AppPromotionInfo {
    var nid: String? = null
    var type: Int = 0
    var weight: Int = 0
    var banner_img: String? = null
    var maxlotteryCount: Int = 0
    var mylotteryCount: Int = 0
    var condition: Condition? = null

    /**
     * Marked transient, so the parser neither fills nor writes these fields; only the factory sets
     * data, and the rest keep their defaults until other code sets them.
     */
    @Transient var data: String? = null
    @Transient var bannerFilePath: String? = null
    @Transient var show_count: Int = 0
    @Transient var click_count: Int = 0
    @Transient var last_time: Long = 0

    /** When and to whom the notice shows. Times are seconds. */
    class Condition {
        var click_limit: Int = 0
        var popup_limit: Int = 0
        var date_from: String? = null
        var date_to: String? = null
        var second_from: Long = 0
        var second_to: Long = 0
        var interval: Long = 0
        var bought: List<Any>? = null
        var no_bought: List<Any>? = null
        var reg: Int = 0
        var install_bef: Long = 0
        var install_aft: Long = 0
        var install_to_now: Long = 0
        var start_to_now: Long = 0
        var start_num: Int = 0
        var control_lottery: Int = 0
        var star_1: Int = 0
        var star_2: Int = 0
        var star_3: Int = 0
        var signday_1: Int = 0
        var signday_2: Int = 0
        var signday_3: Int = 0
        var local_match: Map<String, String?>? = null
        var local_mismatch: Map<String, String?>? = null
        var inapptime: String? = null
        var couponexpire: String? = null
        var stopbuy: Int? = null
        var advertText: String? = null
        var advertNum: Int? = null
        var advertBackground: String? = null
        var advertBorder: String? = null
        var advertColor: String? = null
        var bubbleText: String? = null
        var bubbleColor: String? = null
        var bubbleBackground: String? = null
    }

    /** The notice's values as text, those of its inner objects included (the notice's own win). */
    fun dataFlatMap(): Map<String, String>? {
        // Returns null when no JSON is stored. Malformed JSON makes the JSONObject constructor
        // below throw instead.
        val json = data ?: return null
        val map = HashMap<String, String>()
        fun flatten(obj: JSONObject) {
            for (key in obj.keys()) {
                val value = obj.opt(key)
                // Nested objects are walked, not stored. Arrays and numbers become their toString
                // text, and JSON nulls are skipped, so those keys are absent from the map.
                if (value is JSONObject) flatten(value) else if (value != null && value != JSONObject.NULL) map[key] = value.toString()
            }
        }
        val root = JSONObject(json)
        flatten(root)
        // This second pass over the top level overwrites any nested value with the same key. For
        // {"a":"1","x":{"a":"2","b":"3"}} the map is a=1, b=3.
        for (key in root.keys()) {
            val value = root.opt(key)
            if (value !is JSONObject && value != null && value != JSONObject.NULL) map[key] = value.toString()
        }
        return map
    }

    companion object {
        @JvmStatic
        fun createAdInfoEntityFromJson(json: String): AppPromotionInfo {
            val info = AppResourceManager.instance.getGson().fromJson(json, AppPromotionInfo::class.java)
            // Keeps the input untouched rather than a reserialization, so unknown keys stay
            // available to dataFlatMap and to the adapter's writer.
            info.data = json
            return info
        }
    }
}

/** Moshi's adapter for [AppPromotionInfo] (found by name through @JsonClass): reads and writes the notice's whole JSON. */
class AppPromotionInfoJsonAdapter(private val moshi: Moshi) : JsonAdapter<AppPromotionInfo>() {
    override fun fromJson(reader: JsonReader): AppPromotionInfo? {
        // A JSON null is consumed and returned as a null notice; the factory never receives it.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<AppPromotionInfo>()
        // Takes the next value's raw JSON text whole, so the factory sees exactly what was sent.
        val json = reader.nextSource().use { it.readUtf8() }
        return AppPromotionInfo.createAdInfoEntityFromJson(json)
    }

    override fun toJson(writer: JsonWriter, value: AppPromotionInfo?) {
        // Prefers the stored text. An instance built without it is serialized by the parser
        // instead, which leaves out the transient fields.
        val json = value?.data ?: value?.let { AppResourceManager.instance.getGson().toJson(it) }
        // The text is written to the sink unchanged, so it must already be one valid JSON value.
        if (json == null) writer.nullValue() else writer.valueSink().use { it.writeUtf8(json) }
    }
}
