/*
 * Holds the login page's views, each looked up once by id from the root view when the binding is
 * built; getRoot hands back that root.
 */
package welderex.hub

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/**
 * The views of the one-key login page (layout login_page).
 */
class LoginPageBinding(private val rootView: View) : ViewBinding {
    /**
     * These lookups run in the constructor, and each property is non-null, so a root without one
     * of these ids fails at once.
     */
    val tvContent: TextView = rootView.findViewById(R.id.tv_content)
    val ivClose: ImageView = rootView.findViewById(R.id.iv_close)
    val flOtherLogin: FrameLayout = rootView.findViewById(R.id.fl_other_login)
    val tvRegister: TextView = rootView.findViewById(R.id.tv_register)

    override fun getRoot(): View = rootView
}
