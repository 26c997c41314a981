/*
 * Fills a JSON request body for a profile update. Each supplied field goes into a nested info
 * object. When an AppAccountInfo is given, the same value is also written onto it, so that local
 * copy matches what is sent. Null or empty values are skipped, except school, which is sent
 * whenever it is non-null. The body always gets action=update and an info object, which is empty
 * if nothing was supplied.
 */
package welderex.hub

import com.welderex.framework.repo.db.pojo.AppAccountInfo
import org.json.JSONObject

private class ProfileUpdateFiller(
  private val name: String?,
  private val info: AppAccountInfo?,
  private val nick: String?,
  private val head: String?,
  private val sex: String?,
  private val birth: String?,
  private val grade: String?,
  private val province: String?,
  private val city: String?,
  private val district: String?,
  private val education: String?,
  private val school: String?
) :
  (JSONObject) -> Unit {
  override fun invoke(cdata: JSONObject) {
    // This local shadows the info property, so the account object below is reached through
    // this.info.
    val info = JSONObject()
    if (name != null && name.isNotEmpty()) {
      info.put("name", name)
      if (this.info != null) {
        // This changes the caller's object while the body is being filled, before anything is
        // sent.
        this.info.name = name
      }
    }
    // JSON keys differ from parameter names: nick becomes nickname, sex becomes gender, and head
    // is copied to iconUrl. For example, name="Ann" and nick="" give info={"name":"Ann"} and leave
    // nickname unchanged.
    if (nick != null && nick.isNotEmpty()) {
      info.put("nickname", nick)
      if (this.info != null) {
        this.info.nickname = nick
      }
    }
    if (head != null && head.isNotEmpty()) {
      info.put("head", head)
      if (this.info != null) {
        this.info.iconUrl = head
      }
    }
    if (sex != null && sex.isNotEmpty()) {
      info.put("gender", sex)
      if (this.info != null) {
        this.info.gender = sex
      }
    }
    if (birth != null && birth.isNotEmpty()) {
      info.put("birth", birth)
      if (this.info != null) {
        this.info.birth = birth
      }
    }
    if (grade != null && grade.isNotEmpty()) {
      info.put("grade", grade)
      if (this.info != null) {
        this.info.grade = grade
      }
    }
    if (province != null && province.isNotEmpty()) {
      info.put("province", province)
      if (this.info != null) {
        this.info.province = province
      }
    }
    if (city != null && city.isNotEmpty()) {
      info.put("city", city)
      if (this.info != null) {
        this.info.city = city
      }
    }
    if (district != null && district.isNotEmpty()) {
      info.put("district", district)
      if (this.info != null) {
        this.info.district = district
      }
    }
    if (education != null && education.isNotEmpty()) {
      info.put("education", education)
      if (this.info != null) {
        this.info.education = education
      }
    }
    // Only null is checked here, so an empty school string is still sent and copied.
    if (school != null) {
      info.put("school", school)
      if (this.info != null) {
        this.info.school = school
      }
    }
    cdata.put("info", info)
    cdata.put("action", "update")
  }
}
