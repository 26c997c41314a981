/*
 * Carries one familiarity row through setters only, without checks; nothing in this class reads
 * the fields back.
 */
package cn.telleto.android.digitize.memo;

/**
 * A word's familiarity mark in a user's wordbook (table familiar).
 */
public class Familiar {
    private int num;
    private String auth;
    private String uwid;
    /**
     * A long, unlike the int fields.
     */
    private long time;
    private int level;
    private int stat;

    public void setNum(int num) {
        this.num = num;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setUwid(String uwid) {
        this.uwid = uwid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }
}
