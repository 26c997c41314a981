/*
 * Dialog action that opens the given spreading app through WelderexAppMarketApi.openPromotionApp,
 * then dismisses the dialog, or skips the dismiss when the dialog is null.
 */
package welderex.hub

import android.content.DialogInterface
import com.welderex.framework.api.WelderexAppMarketApi
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo

internal class OpenPromotionAppDialogLambda(
    private val activity: AppDispatcherActivity,
    private val spreadAppInfo: AppSpreadingInfo,
) {
    operator fun invoke(dialog: DialogInterface?) {
        WelderexAppMarketApi.openPromotionApp(activity, spreadAppInfo)
        dialog?.dismiss()
    }
}
