/*
 * Drives a role questionnaire. Each selection fills one slot of a shared IdRecord, posts the next
 * option list through LiveData and updates canSubmit. uploadUserTag saves the record as JSON
 * through the app environment API. uploadRoleIfNeeded later reads that JSON back and sends it to
 * the server, at most once per preference flag.
 */
package welderex.hub

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.log.api.WelderexLogApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserInfoCollectViewModel : BaseViewModel() {
    companion object {
        val TAG = "UserInfoCollectViewModel"
    }

    val gson by lazy { Gson() }

    /**
     * Order matters: selectRole branches on the index of the chosen role, so reordering changes
     * which follow-up list each role gets.
     */
    val roles: ArrayList<String> = arrayListOf(
            "学生家长",
            "小学生",
            "初中生",
            "高中生",
            "大学生",
            "研究生",
            "上班族",
            "退休人员",
            "其他")

    /**
     * selectChildAge maps index 1 to all six primary grades and indexes 2 and 3 to the first
     * three; index 0 or an unknown value needs no grade.
     */
    private val childAges = arrayListOf("学龄前", "小学", "初中", "高中")

    private val primaryGrades = arrayListOf("一年级", "二年级", "三年级", "四年级", "五年级", "六年级")

    private val englishCourses = arrayListOf("四级", "六级", "考研", "托福", "雅思", "GRE", "专四", "专八", "日常英语", "留学", "其他")

    private val studentCourses = arrayListOf("四级", "六级", "托福", "雅思", "GRE", "日常英语", "留学", "其他")

    private val workplaceCourses = arrayListOf("职场英语", "日常英语", "考研", "托福", "雅思", "GRE", "出国旅游", "留学", "其他")

    /**
     * Set only for role index 0, where a child age must be chosen.
     */
    var childInfoRequired = false
    var gradeListShown = false
    val childAgeOptions = MutableLiveData<List<String>?>()
    val gradeOptions = MutableLiveData<List<String>?>()
    val roleIndex = MutableLiveData(0)
    val selectedCourse = MutableLiveData<String>()

    val userTag: IdRecord by lazy {
        IdRecord()
    }
    val canSubmit = MutableLiveData(false)

    /**
     * Clears the grade so a grade from an earlier child age is not kept. For example, a child at
     * index 2 gets three grades and blocks submit until selectGrade runs.
     */
    fun selectChildAge(child: String) {
        userTag.second = child
        userTag.third = null
        when (childAges.indexOf(child)) {
            1 -> {
                gradeOptions.postValue(primaryGrades)
                canSubmit.postValue(false)
            }
            2, 3 -> {
                gradeOptions.postValue(primaryGrades.subList(0, 3))
                canSubmit.postValue(false)
            }
            else -> {
                gradeOptions.postValue(null)
                canSubmit.postValue(true)
                gradeListShown = false
            }
        }
    }

    /**
     * Any grade or course completes the form, so submit is enabled unconditionally.
     */
    fun selectGrade(grade: String) {
        userTag.third = grade
        canSubmit.postValue(true)
    }

    /**
     * Resets all three slots and both flags first, so switching role never leaves an old child age
     * or grade behind; only the else branch enables submit immediately.
     */
    fun selectRole(role: String) {
        userTag.first = role
        userTag.third = null
        userTag.second = null
        val index = roles.indexOf(role)
        // A role not in the list posts -1 and falls to the else branch.
        roleIndex.postValue(index)
        childInfoRequired = false
        gradeListShown = false
        canSubmit.postValue(false)
        when (index) {
            0 -> {
                gradeOptions.postValue(null)
                childAgeOptions.postValue(childAges)
                // For role 0 this is set even though the grade list is posted as null.
                gradeListShown = true
                childInfoRequired = true
            }
            1 -> {
                gradeOptions.postValue(primaryGrades)
                childAgeOptions.postValue(null)
                gradeListShown = true
            }
            2, 3 -> {
                gradeOptions.postValue(primaryGrades.subList(0, 3))
                childAgeOptions.postValue(null)
                gradeListShown = true
            }
            4 -> {
                gradeOptions.postValue(englishCourses)
                gradeListShown = true
                childAgeOptions.postValue(null)
            }

            5 -> {
                gradeOptions.postValue(studentCourses)
                gradeListShown = true
                childAgeOptions.postValue(null)
            }
            6 -> {
                gradeOptions.postValue(workplaceCourses)
                gradeListShown = true
                childAgeOptions.postValue(null)
            }
            else -> {
                gradeOptions.postValue(null)
                childAgeOptions.postValue(null)
                canSubmit.postValue(true)
            }
        }
    }

    /**
     * 将用户身份标签信息缓存起来，完成后回调。
     */
    fun uploadUserTag(userTagData: IdRecord? = userTag, callback: () -> Unit) {
        // With no role, or the literal text "null", nothing is stored but the callback still runs
        // so the caller can continue.
        if (userTagData == null || userTagData.first.isNullOrEmpty() || userTagData.first == "null") {
            callback()
            return
        }
        viewModelScope.launch {
            val uploadCount = when {
                AppConstants.cache.containsKey(userTag.third) -> {
                    userTag.third ?: ""
                }
                AppConstants.cache.containsKey(userTag.first) -> {
                    userTag.first ?: ""
                }
                AppConstants.cache.containsKey(userTag.second) -> {
                    userTag.second ?: ""
                }
                else -> null
            }
            // Serializes the record that was passed in, which need not be userTag, and logs it
            // before storing.
            WelderexAppEnvApi.setUserTagData(
                AppResourceManager.instance.getGson().toJson(userTagData).also {
                    WelderexLogApi.error(TAG, "用户身份userTagData:$it")
                }
            )
            // Runs inside the coroutine after storing; if viewModelScope is cancelled first, the
            // callback never fires.
            callback()
        }
    }

    fun uploadRoleIfNeeded() {
        val roleDataJson = WelderexAppEnvApi.getUserTagData()
        // Delegated to a preference, so setting it to true makes later calls return early.
        var roleInfoUploaded by PreferenceProperty("102_1", false)
        try {
            if (roleDataJson.isNullOrEmpty() || roleInfoUploaded) return
            val roleData = gson.fromJson(roleDataJson, IdRecord::class.java)
            if (!roleData.hasFirst()) return
            viewModelScope.launch {
                val response = withContext(Dispatchers.IO) {
                    UserRoleRepository.updateUserRole(
                        roleData.first ?: return@withContext null,
                        roleData.second,
                        roleData.third
                    )
                }
                // Only state 1 marks the role as uploaded; a null or other response leaves the
                // flag unset, so the next call retries.
                if (response != null && response.getState() == 1) {
                    WelderexLogApi.eLog("UserRoleUpdated!~")
                    roleInfoUploaded = true
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.error(TAG, e.message)
        }
    }
}
