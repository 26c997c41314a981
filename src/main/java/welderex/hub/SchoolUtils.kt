/*
 * Static helpers for the school and region pickers. They build a year list from the server time
 * and map a grade number to a string array entry. School, province, city and district lists come
 * from a LexiconDict, whose values are tab-separated strings that are split into lists. They also
 * build an options dialog and show a school finder. Most helpers log through WelderexLogApi and
 * return null when input is missing.
 */
package welderex.hub

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.welderex.account.ui.DialogSchoolFinder
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi

class SchoolUtils {
    companion object {
        /**
         * Initialized on first access by calling TagSupplier.
         */
        private val tagValue: String by lazy(TagSupplier)

        /**
         * 获取HaidiiAppEnvApi保存的当前年份，对应1950年开始，如2021年的列表中结尾的为2021
         * @return List<String>?
         */
        fun getYearList(): List<String>? {
            // If the server year does not parse as an Int, control falls through to return null;
            // for 2021 the list runs "1950" to "2021", 72 entries, and a year before 1950 gives an
            // empty list.
            WelderexAppEnvApi.getDateFormat(WelderexAppEnvApi.servertime, "yyyy").toIntOrNull()?.let {
                val dateItems = mutableListOf<String>()
                for (i in 1950..it) dateItems.add(i.toString())
                return dateItems
            }
            return null
        }

        /**
         * 获取指定城市名称下的指定学区列表
         * @param localADict LexiconDict?
         * @param schoolCity String?
         * @param schoolDistrict String?
         * @return List<String>?
         */
        fun getSchoolList(
            localADict: LexiconDict?,
            schoolCity: String?,
            schoolDistrict: String?
        ): List<String>? {
            // eLog's result is only used to run the return, so a null dictionary logs and exits
            // with null.
            localADict ?: WelderexLogApi.eLog("getSchoolList failed localADict is null!").run { return null }
            // Bails out only when both parts are null or empty; a single missing part becomes an
            // empty segment, so city "X" with a null district looks up key "a_X_".
            if (schoolCity.isNullOrEmpty() && schoolDistrict.isNullOrEmpty())
                WelderexLogApi.eLog("getSchoolList failed schoolCity=$schoolCity and schoolDistrict=$schoolDistrict is null!").run {
                    return null
                }
            // Null when the key has no entry, otherwise the tab-separated value split into school
            // names.
            return localADict.searchByKey2("a_${schoolCity ?: ""}_${schoolDistrict ?: ""}")?.split("\t")
        }

        /**
         * 获取年级名称
         * @param gradeVal String?
         * @return String?
         */
        fun getGradeName(gradeVal: String?): String? {
            if (gradeVal.isNullOrEmpty()) return null
            // A non-numeric value skips this block and returns null.
            gradeVal.toIntOrNull()?.let {
                val context = AppBaseApplication.application
                val resources = context.resources
                val grades = resources.getStringArray(R.array.array_account_module_grade)
                // Values at or past the end clamp to the last grade, so "9" with seven entries
                // returns grades[6].
                return if (it >= grades.size) {
                    grades[grades.size - 1]
                } else {
                    grades[gradeVal.toInt()]
                }
            }
            return null
        }

        /**
         * 解析用户扩展信息
         * @param localADict LexiconDict?
         * @param gh 解析告知者，参数解释：1匹配的省份值列表2匹配的城市值列表3匹配的区县值列表
         */
        fun parseExtraUserData(
            localADict: LexiconDict?,
            gh: ((List<String>?, List<List<String>>, List<List<List<String>>>) -> Unit)?
        ) {
            // Logs and returns without calling gh when the dictionary is null.
            localADict ?: WelderexLogApi.eLog("parserExtraUserData failed localADict is null!").run { return }
            val provinceValueList = mutableListOf<List<String>>()
            val cityValueList = mutableListOf<List<List<String>>>()
            // Key "p" lists provinces, each "p_" entry lists that province's cities, and each "c_"
            // entry lists that city's districts.
            val provinceList = localADict.searchByKey2("p")?.split("\t")
            provinceList?.forEach { pKey ->
                localADict.searchByKey2("p_$pKey")?.split("\t")?.let { cityList ->
                    provinceValueList.add(cityList)
                    // A province with no "p_" entry adds nothing to either list, so these lists
                    // can be shorter than provinceList and lose index alignment with it.
                    val cityValueList2 = mutableListOf<List<String>>()
                    // A city with no "c_" entry gets listOf(""), which keeps districts aligned
                    // with cities by index.
                    cityList.forEach { cKey ->
                        localADict.searchByKey2("c_$cKey")?.split("\t")?.run {
                            cityValueList2.add(this)
                        } ?: cityValueList2.add(listOf(""))
                    }
                    cityValueList.add(cityValueList2)
                }
            }
            // Still called when provinceList is null, and then both value lists are empty.
            gh?.invoke(provinceList, provinceValueList, cityValueList)
        }

        /**
         * 生成指定弹窗
         * @param callback DialogCallback?
         * @return Dialog2<Any>?
         */
        fun createDialog(context: Context?, title: String, callback: DialogCallback? = null): Dialog2<Any>? {
            // It must be a var captured by the lambda, because the layout callback is registered
            // before build returns the dialog.
            var options: Dialog2<Any>? = null
            options = DialogBuilder(context, callback)
                .setLayoutRes(R.layout.dialog_options_title) { view -> bindDialogViews(view, title) { options } }
                .setGravity(Gravity.CENTER)
                .setLineSpacingMultiplier(2.5f)
                .setDialogMode(false)
                .setOutSideCancelable(true).build()
            return options
        }

        // The dialog is read when a button is clicked, after it has been built
        private fun bindDialogViews(view: View, title: String, options: () -> Dialog2<Any>?) {
            // Cancel only dismisses, while confirm calls confirmSelection first and then
            // dismisses.
            view.findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { options()?.dismiss() }
            view.findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener { options()?.confirmSelection()
                options()?.dismiss() }
            // The !! calls throw if dialog_options_title lacks any of these three views.
            view.findViewById<TextView>(R.id.tv_title)!!.text = title
        }
        /**
         * 弹出学校搜索器
         * @param activity FragmentActivity?
         * @param province String?
         * @param city String?
         */
        fun showSchoolFinder(activity: FragmentActivity?, province: String?, city: String?): DialogSchoolFinder? {
            // A null activity shows nothing and returns null; otherwise the finder is shown with
            // its class simple name as the fragment tag.
            activity?.let {
                val schoolFinder = DialogSchoolFinder.newInstance(province, city)
                schoolFinder.show(
                    it.supportFragmentManager,
                    DialogSchoolFinder::class.java.simpleName
                )
                return schoolFinder
            }
            return null
        }
    }
}
