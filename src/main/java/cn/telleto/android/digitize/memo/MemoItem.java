/*
 * Carries one wordbook entry. BaseWord.convertToMemoItem fills wid, key and data from a dictionary
 * word, and getInsideData turns data back into an entry. Other fields are plain values with no
 * checks, and header marks a list heading rather than a word.
 */
package cn.telleto.android.digitize.memo;

import cn.telleto.android.digitize.inside.InsideData;

import welderex.hub.InsideDataParser;

/**
 * A word in a user's wordbook (table memo_detail and the category tables).
 */
public class MemoItem {
    /**
     * Public as well as behind getWid and setWid, so it can be set either way.
     */
    public String wid;
    private String key;
    private String data;
    private String auth;
    private int categoryID;
    private int stat;
    private long updateTime;
    private long addTime;
    private int familiar;
    /**
     * An Integer, so it can be null when no level is set; unboxing it to int would then throw.
     */
    private Integer level;
    private boolean header;
    /**
     * Set through setHeadContent only; no getter here reads it.
     */
    private String headContent;

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getData() {
        return data;
    }

    /**
     * Holds the entry's JSON text; convertToMemoItem passes the word's insideJsonData here.
     */
    public void setData(String data) {
        this.data = data;
    }

    /** The dictionary entry that the word's data holds; null when it holds none. */
    public InsideData getInsideData() {
        // Parses data afresh on each call with no cached result, so a caller reading several
        // fields should keep the returned object.
        return InsideDataParser.parseInsideData(data);
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getFamiliar() {
        return familiar;
    }

    public void setFamiliar(int familiar) {
        this.familiar = familiar;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public boolean isHeader() {
        return header;
    }

    /** Marks the item as a list header rather than a word. */
    public void setHeader(boolean header) {
        this.header = header;
    }

    public void setHeadContent(String headContent) {
        this.headContent = headContent;
    }
}
