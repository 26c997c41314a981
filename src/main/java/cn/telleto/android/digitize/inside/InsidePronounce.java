package cn.telleto.android.digitize.inside;

/**
 * One pronunciation of a dictionary entry: its language, phonetic symbol (or pinyin) and audio.
 */
public class InsidePronounce {
    private String lang;
    private String scode;
    private String symbol;
    private String version;
    private String aw;

    /** A pronunciation has a symbol or an audio word. */
    public boolean check() {
        // Empty strings count as absent; a pronunciation with only audio passes.
        return (symbol != null && !symbol.isEmpty()) || (aw != null && !aw.isEmpty());
    }

    public String getSymbol() {
        return symbol;
    }

    public String getAw() {
        return aw;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAw(String aw) {
        this.aw = aw;
    }
}
