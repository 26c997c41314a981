/*
 * Copies the non-empty user label fields into a nested "info" object on the request.
 */
package welderex.hub

import com.welderex.framework.repo.db.pojo.AppUserLabelInfo
import org.json.JSONObject

/**
 * 用户标签信息填充器
 *
 * 将 role / kid_educational_stage / grade 中非空的字段放入 info 对象
 */
internal class LabelInfoFiller(
    private val info: AppUserLabelInfo
) : (JSONObject) -> Unit {

    override fun invoke(cdata: JSONObject) = fill(cdata)

    internal fun fill(cdata: JSONObject) {
        val infoObj = JSONObject()
        if (!info.role.isNullOrEmpty()) {
            infoObj.put("role", info.role)
        }
        if (!info.schoolStage.isNullOrEmpty()) {
            // The schoolStage property is sent under the key kid_educational_stage.
            infoObj.put("kid_educational_stage", info.schoolStage)
        }
        if (!info.grade.isNullOrEmpty()) {
            infoObj.put("grade", info.grade)
        }
        // The info object is always added, so a label with no fields set produces "info": {}.
        cdata.put("info", infoObj)
    }
}
