package cn.telleto.android.digitize.dictionary;

import java.nio.charset.StandardCharsets;

/**
 * A dictionary word with its full data from the server, as cached in the word table.
 */
public class Word extends BaseWord {
    /**
     * Separate from BaseWord's insideJsonData; getData encodes this field, not the entry.
     */
    private String wordData;
    private String dataVer;
    private boolean cacheDataOverdue;

    public void setKey(String key) {
        this.key = key;
    }

    public void setInsideJsonData(String insideJsonData) {
        this.insideJsonData = insideJsonData;
    }

    public void setUwid(String uwid) {
        this.uwid = uwid;
    }

    public void setWordData(String wordData) {
        this.wordData = wordData;
    }

    /** The word's data as UTF-8 bytes, or null when it has none. */
    public byte[] getData() {
        // E.g. wordData "é" gives two bytes.
        return wordData == null ? null : wordData.getBytes(StandardCharsets.UTF_8);
    }

    public String getDataVer() {
        return dataVer;
    }

    public void setDataVer(String dataVer) {
        this.dataVer = dataVer;
    }

    public void setCacheDataOverdue(boolean cacheDataOverdue) {
        this.cacheDataOverdue = cacheDataOverdue;
    }
}
