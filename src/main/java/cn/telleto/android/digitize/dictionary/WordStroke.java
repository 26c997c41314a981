package cn.telleto.android.digitize.dictionary;

/**
 * A character's strokes: their order, its pinyins and the stroke vectors.
 */
public class WordStroke {
    public String word;
    public String sorder;
    public String pinyins;
    public String cvec;

    /** Strokes have an order. */
    public boolean check() {
        // A null or empty order fails.
        return sorder != null && !sorder.isEmpty();
    }
}
