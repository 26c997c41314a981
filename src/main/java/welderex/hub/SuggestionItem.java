package welderex.hub;

import cn.telleto.android.digitize.inside.InsideData;

/**
 * A word suggested for what the user types, with its dictionary entry.
 */
public class SuggestionItem {
    /**
     * The dictionary entry behind this word; null until it is set.
     */
    private InsideData insideData;

    public void setInsideData(InsideData insideData) {
        this.insideData = insideData;
    }
}
