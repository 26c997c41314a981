package cn.telleto.android.digitize.plan;

/**
 * A word due in the review plan.
 */
public class PlanReviewWord {
    /**
     * Set once by the constructor and never changed afterwards.
     */
    private final String uwid;

    public PlanReviewWord(String uwid) {
        this.uwid = uwid;
    }
}
