/*
 * Carries one row of the categoery table, as that table is named, through getters and setters that
 * store each value as given, with no checks. On a new object, ints and time are 0 and strings are
 * null.
 */
package cn.telleto.android.digitize.memo;

/**
 * A wordbook category of a user (table categoery).
 */
public class MemoCategory {
    private int categoryID;
    private String categoryName;
    private String tableName;
    private String auth;
    private int num;
    private String version;
    private long time;
    /**
     * wordCount and addCount are separate counts, each set on its own; neither setter changes the
     * other.
     */
    private int wordCount;
    private int addCount;
    /**
     * Kept only as an int, with no meaning tied to it here.
     */
    private int stat;

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getAddCount() {
        return addCount;
    }

    public void setAddCount(int addCount) {
        this.addCount = addCount;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }
}
