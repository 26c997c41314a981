/*
 * Holds one lookup-history entry through setters only: no getter reads its fields back.
 */
package cn.telleto.android.digitize.dictionary;

/**
 * A word in the lookup history.
 */
public class HistoryItem {
    private String uwid;
    private String key;
    private String word;
    private String define;
    private String symbol;
    /**
     * A plain flag, false until setFirst(true) is called.
     */
    private boolean first;

    public void setUwid(String uwid) {
        this.uwid = uwid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setDefine(String define) {
        this.define = define;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
