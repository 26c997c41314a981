package cn.telleto.android.digitize.inside;

import java.util.List;

/**
 * A word's entry in the built-in dictionary: the word, its definition and pronunciations, and the
 * entry's JSON text.
 */
public class InsideData {
    private String type;
    private String parentId;
    private String wid;
    private String key;
    private String word;
    private String def;
    private String prev;
    private String next;
    private String data;
    private List<InsidePronounce> pronounceList;

    /** An entry names its word id and headword. */
    public boolean check() {
        // Word, definition and pronunciations may all be missing and the entry still passes.
        return wid != null && !wid.isEmpty() && key != null && !key.isEmpty();
    }

    public String getWord() {
        return word;
    }

    public String getDef() {
        return def;
    }

    /** The first pronunciation's symbol, or null when there is none. */
    public String getSymbol() {
        // Only the first pronunciation counts: when it has no symbol, the result is null even if a
        // later one has one.
        return pronounceList == null || pronounceList.isEmpty() ? null : pronounceList.get(0).getSymbol();
    }

    public List<InsidePronounce> getPronounceList() {
        return pronounceList;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public void setPrev(String prev) {
        this.prev = prev;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPronounceList(List<InsidePronounce> pronounceList) {
        this.pronounceList = pronounceList;
    }
}
