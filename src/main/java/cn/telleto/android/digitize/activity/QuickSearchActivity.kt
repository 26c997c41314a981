package cn.telleto.android.digitize.activity

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import cn.telleto.android.digitize.dictionary.LocalDictSearch
import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R
import com.welderex.framework.base.AppBaseActivity

/**
 * Quick search, opened from the quick-search notification: on the keyboard's search action, the
 * word in the field is looked up in the offline dictionary and shown with its entry, or reported
 * not found; an empty field looks nothing up.
 */
class QuickSearchActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_search)
        val result = findViewById<TextView>(R.id.quick_search_result)
        findViewById<EditText>(R.id.quick_search_input).setOnEditorActionListener { field, actionId, _ ->
            val key = field.text.toString()
            // Returning false leaves other actions and an empty field to the keyboard's own
            // handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH || key.isEmpty()) return@setOnEditorActionListener false
            val word = LocalDictSearch.getInstance().searchByKey(key)
            result.text = if (word == null) getString(R.string.quick_search_not_found, key)
                else word.key + "\n" + (word.insideData?.def ?: word.insideJsonData)
            // Consumes the search action.
            true
        }
    }
}
