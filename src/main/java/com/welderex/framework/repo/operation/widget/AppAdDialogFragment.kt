/*
 * Builds a dialog around a promotion's picture from the id and image path that newInstance stores
 * in the arguments. Building the dialog records a showing for that id. A tap saves the id, hands
 * the promotion looked up by it to PromotionManager with the optional extra handler, then
 * dismisses the dialog.
 */
package com.welderex.framework.repo.operation.widget

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.framework.repo.extension.clickWithTrigger
import welderex.hub.PromotionManager
import welderex.hub.PromotionStore

/**
 * A promotion's picture in a dialog: showing it counts a showing, a tap on it counts a click and
 * handles the promotion (with the caller's handler when one is set) and closes the dialog.
 */
class AppAdDialogFragment : DialogFragment() {
    /**
     * This handler is kept only in this field, not in the arguments, so a fragment that Android
     * recreates has none until it is set again.
     */
    private var promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)? = null

    fun setPromotionExtraHandle(handler: ((View?, AppPromotionInfo?) -> Unit)?) {
        promotionExtraHandle = handler
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both arguments come from newInstance; requireArguments throws if the fragment was made
        // any other way.
        val nid = requireArguments().getString(ARG_NID)
        val imageView = ImageView(requireContext())
        WelderexAppUiApi.loadFileImage(imageView, requireArguments().getString(ARG_PATH), 0, true)
        PromotionStore.recordPopup(nid)
        imageView.clickWithTrigger {
            PromotionStore.save(nid)
            // The activity is passed as null when the host is not an AppDispatcherActivity.
            PromotionManager.handlePromotionClick(activity as? AppDispatcherActivity, it, PromotionStore.getPromotion(nid), promotionExtraHandle)
            // The dialog is dismissed even if the host has already saved its state.
            dismissAllowingStateLoss()
        }
        return AlertDialog.Builder(requireContext()).setView(imageView).create()
    }

    companion object {
        private const val ARG_NID = "nid"
        private const val ARG_PATH = "path"

        /**
         * A fragment made here carries both values across recreation, unlike the extra handler.
         */
        fun newInstance(nid: String, imagePath: String): AppAdDialogFragment =
            AppAdDialogFragment().apply { arguments = Bundle().apply { putString(ARG_NID, nid); putString(ARG_PATH, imagePath) } }
    }
}
