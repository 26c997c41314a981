/*
 * Chunk template filter, applied as "escapequotes" or any of its three aliases, that puts a
 * backslash before every backslash, double quote and single quote; null text is returned as null.
 */
package welderex.hub;

import com.x5.template.Chunk;
import com.x5.template.filters.BasicFilter;
import com.x5.template.filters.ChunkFilter;
import com.x5.template.filters.FilterArgs;

public class EscapeQuotesFunction extends BasicFilter implements ChunkFilter {
    @Override
    public String getFilterName() {
        return "escapequotes";
    }

    @Override
    public String transformText(Chunk context, String coll, FilterArgs args) {
        if (coll != null) {
            // Backslashes are escaped first so the backslashes added for quotes are not doubled
            // again: a"b\ becomes a\"b\\.
            coll = Chunk.findAndReplace(coll, "\\", "\\\\");
            coll = Chunk.findAndReplace(coll, "\"", "\\\"");
            coll = Chunk.findAndReplace(coll, "'", "\\'");
        }
        return coll;
    }

    @Override
    public String[] getFilterAliases() {
        return new String[]{"quotedstring", "qs", "quoted"};
    }
}
