/*
 * Chunk template filter "sha1base64", alias "sha1b64", that replaces text with its SHA-1 digest in
 * Base64 form through SHA1HexFilter.sha1Base64; null input gives null.
 */
package welderex.hub;

import com.x5.template.Chunk;
import com.x5.template.filters.BasicFilter;
import com.x5.template.filters.ChunkFilter;
import com.x5.template.filters.FilterArgs;
import com.x5.template.filters.SHA1HexFilter;

public class Sha1Base64Filter extends BasicFilter implements ChunkFilter {
    @Override
    public String getFilterName() {
        return "sha1base64";
    }

    @Override
    public String[] getFilterAliases() {
        return new String[]{"sha1b64"};
    }

    @Override
    public String transformText(Chunk context, String str, FilterArgs args) {
        if(str == null){
            return null;
        }
        return SHA1HexFilter.sha1Base64(str);
    }
}
