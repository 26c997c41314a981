/*
 * Robolectric tests for the list adapters, data-binding helpers, permission helper and common
 * dialog. BaseBindingAdapter is driven through a real RecyclerView for clicks and through its data
 * calls for edits. BindingRecyclerAdapter and SectionedAdapter receive items through
 * RecyclerViewBindings. The permission test feeds results to the activity by request code. The
 * dialog test clicks each action and checks whether the dialog is still showing.
 */
package welderex.hub

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.welderex.framework.base.AppDispatcherActivity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UiKitAdaptersTest {
    private val context = RuntimeEnvironment.getApplication()

    /** What the data-binding compiler would write for a row layout. */
    private class RowBinding(root: View) : ViewDataBinding(null, root, 0) {
        var executed = 0
        override fun executeBindings() {
            executed++
        }
    }

    /**
     * Fills each row's title from its item; rows are inflated with ListItemBinding.
     */
    private class Rows(data: List<String>?) : BaseBindingAdapter<String, ListItemBinding>(data, ListItemBinding::inflate) {
        override fun convert(helper: BaseViewHolder<String, ListItemBinding>, item: String) {
            helper.binding.titleView.text = item
        }
    }

    @Test
    fun aClickedRowReachesTheAdaptersListenerWithItsPositionAndItem() {
        val adapter = Rows(listOf("a", "b"))
        var clicked: Pair<Int, String>? = null
        adapter.onItemClickListener = object : BaseBindingAdapter.OnItemClickListener<String> {
            override fun onItemClick(view: View?, position: Int, item: String) {
                clicked = position to item
            }
        }
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Without an exact measure and layout, the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 800)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(1 to "b", clicked)
    }

    @Test
    fun aReadOnlyListIsLeftAsItWasAndAClearedOneGrows() {
        val adapter = Rows(listOf("a"))
        // listOf gives a read-only list, so removing from it leaves the data unchanged instead of
        // failing.
        adapter.remove(0)
        assertEquals(listOf("a"), adapter.data)
        // After null is set, addData starts a new list that holds only the added item.
        adapter.setNewData(null)
        adapter.addData("b")
        assertEquals(listOf("b"), adapter.data)
    }

    @Test
    fun refreshListHandsTheItemsToABindingAdapterAndANullListKeepsThem() {
        val adapter = object : BindingRecyclerAdapter<Any, RowBinding>(context) {
            // Layout id 0 is enough here because the test never binds a row.
            override fun getLayoutId(viewType: Int) = 0
            override fun bindItem(binding: RowBinding, item: Any, holder: RecyclerView.ViewHolder) = Unit
        }
        val list = RecyclerView(context)
        list.adapter = adapter
        RecyclerViewBindings.bindRefreshList(list, listOf("x", "y"))
        // A null list leaves the items from the previous call in place.
        RecyclerViewBindings.bindRefreshList(list, null)
        assertEquals(listOf("x", "y"), adapter.items)
    }

    @Test
    fun sectionsBindHeadersAndChildrenApartAndFindTheirHeader() {
        val bound = mutableListOf<String>()
        val adapter = object : SectionedAdapter<String, RowBinding, RowBinding>(context, 0, 0) {
            // Items starting with "#" are headers (type 0); all others are children (type 1).
            override fun getItemViewType(position: Int) = if (data!![position].startsWith("#")) 0 else 1
            override fun onBindChild(binding: RowBinding, item: String, holder: RecyclerView.ViewHolder) {
                bound += "child $item"
            }
            override fun onBindHeader(binding: RowBinding, item: String, holder: RecyclerView.ViewHolder) {
                bound += "header $item"
            }
        }
        val list = RecyclerView(context)
        list.adapter = adapter
        RecyclerViewBindings.bindRefreshStringList(list, listOf("#A", "a1", "a2", "#B", "b1"))
        val row = RowBinding(FrameLayout(context))
        // The same RowBinding serves both holders, so its counter totals both binds: 2.
        adapter.onBindViewHolder(object : RecyclerView.ViewHolder(row.root) {}, 0)
        adapter.onBindViewHolder(object : RecyclerView.ViewHolder(row.root) {}, 4)
        assertEquals(listOf("header #A", "child b1"), bound)
        assertEquals(2, row.executed)
        // findHeaderPosition scans back to the nearest header. Position 2 ("a2") maps to 0 ("#A"),
        // and position 4 ("b1") maps to 3 ("#B").
        assertEquals(0, adapter.findHeaderPosition(2))
        assertEquals(3, adapter.findHeaderPosition(4))
    }

    @Test
    fun aPermissionRequestCallsBackWithItsAnswerAndAGrantedOneAtOnce() {
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        val answers = mutableListOf<String>()
        // Request code 7 ties the later result to these callbacks.
        PermissionHelper.requestPermissionForActivity(activity, Manifest.permission.CAMERA, 7, { answers += "granted" }, { answers += "denied" })
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // A result for code 3 matches no pending request and calls nothing back.
        activity.onRequestPermissionsResult(3, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        activity.onRequestPermissionsResult(7, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        // The permission is already granted here, so the granted callback runs at once and no
        // denied callback is given.
        PermissionHelper.requestPermissionForActivity(activity, Manifest.permission.CAMERA, 8, { answers += "granted" })
        assertEquals(listOf("denied", "granted"), answers)
    }

    @Test
    fun aCommonDialogShowsItsTextsAndOnlyItsDismissActionClosesIt() {
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        val dialog = DialogFactory.createDialog(activity, "Clear cache", "Remove 3 MB?", "Clear", null, "Keep")!!
        val texts = listOf(R.id.dialog_title, R.id.dialog_message, R.id.dialog_action_positive, R.id.dialog_action_negative)
            .map { dialog.findViewById<TextView>(it)!!.text.toString() }
        assertEquals(listOf("Clear cache", "Remove 3 MB?", "Clear", "Keep"), texts)
        // The positive action leaves the dialog showing; only the negative one dismisses it.
        dialog.findViewById<TextView>(R.id.dialog_action_positive)!!.performClick()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.dialog_action_negative)!!.performClick()
        assertFalse(dialog.isShowing)
    }
}
