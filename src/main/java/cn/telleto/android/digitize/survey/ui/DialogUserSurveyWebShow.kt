package cn.telleto.android.digitize.survey.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.web.ui.WelderexWebActivity
import welderex.hub.JsBridge

/**
 * The user survey: a dialog that shows the survey page in a WelderexWebView, hosted as the web
 * page screen hosts its page; the page is freed when the dialog closes.
 */
class DialogUserSurveyWebShow : DialogFragment() {

    private var bridge: JsBridge? = null

    /** The survey page [url]; [canceledOnTouchOutside]: a touch outside the dialog closes it. */
    fun setup(url: String?, canceledOnTouchOutside: Boolean) {
        // Kept in the arguments so both values survive the fragment being recreated. Call this
        // before the dialog is shown, as both creation methods read them with requireArguments.
        arguments = Bundle().apply {
            putString("url", url)
            putBoolean("canceledOnTouchOutside", canceledOnTouchOutside)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { setCanceledOnTouchOutside(requireArguments().getBoolean("canceledOnTouchOutside")) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val url = requireArguments().getString("url")
        // The host activity is passed only when it is an AppDispatcherActivity, and as null
        // otherwise.
        val page = WelderexWebActivity.hostPage(requireContext(), activity as? AppDispatcherActivity, url)
        bridge = page
        // A null url leaves the web view empty.
        url?.let { page.webView!!.loadUrl(it) }
        return page.webView!!
    }

    /**
     * Each torn-down view releases its page. A recreated view hosts a fresh one in onCreateView.
     */
    override fun onDestroyView() {
        bridge?.releaseWebView()
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = DialogUserSurveyWebShow()
    }
}
