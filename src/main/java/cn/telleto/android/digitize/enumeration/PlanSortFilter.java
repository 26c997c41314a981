package cn.telleto.android.digitize.enumeration;

/**
 * How the review plan's word list is sorted and grouped.
 */
public enum PlanSortFilter {
    /**
     * Each order has a _DESC twin that reverses it.
     */
    SORT_BY_KEY,
    SORT_BY_KEY_DESC,
    SORT_BY_LEVEL,
    SORT_BY_LEVEL_DESC,
    SORT_BY_FAMILIAR,
    SORT_BY_FAMILIAR_DESC
}
