/*
 * A companion-only wrapper in which every function passes its arguments and result unchanged to
 * the FeedbackStore function of the same name, so callers need no instance and all feedback state
 * stays in FeedbackStore.
 */
package welderex.hub

import com.welderex.framework.repo.db.pojo.AppFeedbackInfo

/**
 * 对外只暴露 FeedbackStore 的便捷入口。
 */
class FeedbackFacade {
    companion object {
        fun save(msg: AppFeedbackInfo, merge: Boolean) { FeedbackStore.save(msg, merge) }
        fun saveAll(msgList: List<AppFeedbackInfo>, adjustPending: Boolean) { FeedbackStore.saveAll(msgList, adjustPending) }
        fun loadAll(): List<AppFeedbackInfo>? = FeedbackStore.loadAll()
        fun getTotalCount(): Long = FeedbackStore.getTotalCount()
        fun getLatest(): AppFeedbackInfo? = FeedbackStore.getLatest()
        fun getPendingCount(): Int = FeedbackStore.getPendingCount()
        fun clear() { FeedbackStore.clear() }
    }
}
