/*
 * Exposes fixed manifest meta-data key names and reads their values through
 * WelderexAppEnvApi.getMetaValueData, which returns a nullable string for the given key.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi

class AppMetaKeys {
    companion object {
        private val tagLazy = lazy {
            AppMetaKeys::class.java.simpleName
        }

        private val tagName get() = tagLazy.value

        //渠道
        const val UMENG_CHANNEL_KEY = "UMENG_CHANNEL"

        //qq
        const val QQ_ID_KEY = "QQ_ID"

        //Huawei
        const val HUAWEI_APP_ID_KEY = "com.huawei.hms.client.appid"

        //Vivo
        const val VIVO_APP_ID_KEY = "com.vivo.unionsdk.open.appid"

        /**
         * Any key string may be passed, not only the constants above.
         */
        fun getMetaValue(key: String): String? {
            return WelderexAppEnvApi.getMetaValueData(key)
        }
    }


}
