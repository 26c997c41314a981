/*
 * Reads and writes typed settings in KvStore under string keys, with a mode int passed through on
 * every call. An instance can serve as a Kotlin property delegate. Each get reads the store again,
 * and each set writes the value's text form. The companion also offers one-shot reads through
 * create and direct writes through put and putAll. Values are stored as strings and turned back
 * into a type chosen by the runtime type of the default value.
 */
package welderex.hub

import kotlin.reflect.KProperty

/**
 * 1000系列首次配置默认数据,用过一次就不用了
 */
class DbPreference<T>(private val mode:Int,val name:String,private val defaultValue:T?){
    /**
     * Key strings for the store. The shown methods take any String key, so these constants are a
     * shared set of names and are not checked.
     */
    companion object{
        //各种单实例和通用配置
        const val CODE_1211 = "1211_"
        const val CODE_1212 = "1212_"
        const val CODE_1213 = "1213_"
        const val CODE_1214 = "1214_"
        const val CODE_1215 = "1215_"
        const val CODE_1216 = "1216_"
        const val CODE_1217 = "1217_"
        //配置
        const val CODE_2000 = "2000_"
        const val CODE_2001 = "2001"
        const val CODE_2002 = "2002"


        //状态
        //当前登录用户信息
        const val CODE_00000 = "00000"
        //已登录用户列表
        const val CODE_0002 = "0002"
        const val CODE_1101 = "1101"
        //登录用户,旧数据作备份用
        const val CODE_1102 = "1102"
        //下载缓存内存搜索词列表
        //存放搜索关键字
        const val CODE_1103 = "1103"
        //存放已经展开的id列表
        const val CODE_1104 = "1104"
        //是否已经展示公告
        const val CODE_1105 = "1105"
        //下载配置
        const val CODE_1106 = "1106"

        const val CODE_1107 = "1107"

        //特定单例
        const val CODE_1000 = "1000"
        const val CODE_1001 = "1001"


        //多实例,多对多
        const val CODE_1201 = "1201"
        const val CODE_1202 = "1202"
        const val CODE_1203 = "1203"
        const val CODE_1204 = "1204"
        const val CODE_1205 = "1205_"
        const val CODE_1206 = "1206_"
        const val CODE_1207 = "1207_"
        const val CODE_1208 = "1208"

        const val CODE_1209 = "1209_"
        /**
         * 查询修改类型:1209,1210互斥.用于搜索和搜索词
         */
        //搜索词
        const val CODE_12091 = "12091_"
        //搜索
        const val CODE_1210 = "1210_"

        /**
         * 读取 key 对应的值,没有值时返回默认值
         */
        fun <T> create(mode:Int, key: String, default: T?): T? {
            // Builds a throwaway instance only to do a single read; nothing is kept.
            return readDefault(DbPreference(mode, key, default))
        }
        private fun<T> readDefault(preference: DbPreference<T>): T? {
            return preference.readValue(preference.name, preference.defaultValue)
        }

        /**
         * 存放单个Key和Value
         */
        fun put(mode:Int, key: String, value: Any?) {
            // Uses the same rule as writeValue: null is stored as an empty string, which later
            // reads back as the default.
            val result = value?.toString()?:""
            KvStore.put(key,result,mode)
        }
        fun putAll(mode:Int,dataMap:Map<String,String>){
            KvStore.putAll(dataMap,mode)
        }
    }
    private fun readValue(name: String, default: T?): T? {
        // A missing value or an empty one both fall back to the default.
        val value = KvStore.getValue(name,mode) ?: return default
        if (value.isEmpty()) {
            return default
        }
        // The type comes from the default: with default 0L, "12" gives 12L, but "abc" gives null,
        // not the default. Boolean uses toBoolean, so any text other than "true" (any case) reads
        // as false. A null default with a non-empty stored value reaches else and throws.
        return when (default) {
            is Long -> value.toLongOrNull()

            is String -> value

            is Int -> value.toIntOrNull()

            is Boolean -> value.toBoolean()

            is Float -> value.toFloatOrNull()

            else -> throw IllegalArgumentException("DBPreferenceApi can't support this type $name!")
        }as T?

    }
    private fun writeValue(name: String, value: T?) {
        val result = value?.toString()?:""
        KvStore.put(name,result,mode)
    }

    /**
     * Lets a property be declared as var x by DbPreference(mode, key, default). Every read goes to
     * the store, with no caching.
     */
    operator fun getValue(
        thisRef: Any?, property: KProperty<*>,
    ) = readValue(name, defaultValue)

    operator fun setValue(
        thisRef: Any?, property: KProperty<*>, value: T?,
    ) = writeValue(name, value)
}
