package com.welderex.framework.repo.db.pojo

/**
 * The labels that a user gave: role, school stage and grade.
 */
class AppUserLabelInfo {
    /**
     * All three are text and stay null until given.
     */
    var role: String? = null
    var schoolStage: String? = null
    var grade: String? = null
}
