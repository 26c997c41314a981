package welderex.hub

/**
 * The user's data that the last login's verify gave (its values, in the order given).
 */
object DataListStore {
    /**
     * Volatile, so a list set on one thread is seen by readers on other threads.
     */
    @Volatile
    private var dataList: List<Any?> = emptyList()

    fun setDataList(list: ArrayList<Any?>) {
        dataList = list
    }
}
