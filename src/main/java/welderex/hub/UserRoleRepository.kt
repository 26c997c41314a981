package welderex.hub

import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.repo.network.pojo.AppBaseRequestBean

/**
 * The user's role on the user center: the role, with the child's age or the grade that goes
 * with it.
 */
object UserRoleRepository {
    /**
     * Sent to ui.php on the uc. server. role is always given, while age and grade go as passed,
     * null included.
     */
    fun updateUserRole(role: String, age: String?, grade: String?): AppBaseRequestBean? =
        WelderexAppRequestApi.jsonBeanRequest<AppBaseRequestBean>("uc.", "ui.php?") { cdata ->
            cdata.put("role", role)
            cdata.put("age", age)
            cdata.put("grade", grade)
        }
}
