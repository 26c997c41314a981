/*
 * Holds one category's filter and sort settings as plain fields, set and read without checks. Ints
 * start at 0, booleans at false and strings at null on a new object.
 */
package cn.telleto.android.digitize.memo;

/**
 * How a user's wordbook category is filtered and sorted (table category_filter_new).
 */
public class CategoryFilter {
    /**
     * Has a getter but no setter in this class.
     */
    private String tableName;
    private String auth;
    private int cateId;
    private int type;
    private int sortBy;
    private int index;
    /**
     * Kept apart from sortBy, so either can be changed without touching the other.
     */
    private boolean desc;
    /**
     * This and markDesc have setters but no getters here.
     */
    private int markSortBy;
    private boolean markDesc;

    public String getTableName() {
        return tableName;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSortBy() {
        return sortBy;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }

    public void setMarkSortBy(int markSortBy) {
        this.markSortBy = markSortBy;
    }

    public void setMarkDesc(boolean markDesc) {
        this.markDesc = markDesc;
    }
}
