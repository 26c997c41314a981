/*
 * Stand-ins for the QQ Open SDK's listener, error and user-info request (com.tencent.tauth and
 * com.tencent.connect), which no registry here serves. A sign-in service is not rebuilt: the
 * user-info request can't reach QQ, so it reports an error.
 */
package welderex.hub

import android.app.Activity

interface QqListener {
    fun onComplete(response: Any?)

    fun onError(error: QqError?)

    fun onCancel()

    fun onWarning(state: Int)
}

class QqError(val errorMessage: String?, val errorCode: Int = -1)

class QqUserInfoRequest(activity: Activity, url: String?) {
    fun request(listener: QqListener) {
        listener.onError(QqError("QQ is not available"))
    }
}
