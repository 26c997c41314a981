/*
 * Builds SuggestionItem lists in two ways: from newline-separated word text, or from a list of
 * uwids looked up in the local dictionary. In both cases each word's InsideData is wrapped in an
 * item.
 */
package welderex.hub;

import cn.telleto.android.digitize.dictionary.BaseWord;
import cn.telleto.android.digitize.dictionary.LocalDictSearch;
import cn.telleto.android.digitize.inside.InsideData;

import java.util.ArrayList;
import java.util.List;

public class SuggestionParser {
    public static List<SuggestionItem> parseSuggestions(String data) {
        // Empty input, or any exception during parsing, yields null rather than an empty list.
        if (StringUtil.isEmpty(data)) return null;
        try {
            String[] values = data.split("\n");
            if (values != null && values.length > 0) {
                List<SuggestionItem> result = new ArrayList<>();
                for (int i = 0; i < values.length; ++i) {
                    BaseWord word = InsideDataParser.parseWord(values[i]);
                    if (word != null) {
                        InsideData insideData = word.getInsideData();
                        // A parsed word without InsideData ends the scan, and the items so far are
                        // returned, so lines A, B without data, and C give only A. Lines that
                        // parse to null are merely skipped.
                        if (insideData == null) break;
                        SuggestionItem item = new SuggestionItem();
                        item.setInsideData(insideData);
                        result.add(item);
                    }
                }
                return result;
            }
        } catch (Exception e) {
            Logger.error("SuggestionParser", e);
        }
        return null;
    }

    public static List<SuggestionItem> lookupSuggestions(List<String> uwids) {
        List<SuggestionItem> result = new ArrayList<>();
        for (String wid : uwids) {
            BaseWord word = LocalDictSearch.getInstance().searchByUwid(wid);
            // Words that are missing or lack InsideData are skipped. An empty uwids list gives an
            // empty list, but uwids itself must not be null.
            if (word == null) continue;
            InsideData insideData = word.getInsideData();
            if (insideData == null) continue;
            SuggestionItem item = new SuggestionItem();
            // The id used for the lookup is written into the InsideData before it is wrapped.
            insideData.setWid(wid);
            item.setInsideData(insideData);
            result.add(item);
        }
        return result;
    }
}
