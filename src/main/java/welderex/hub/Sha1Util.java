/*
 * Computes SHA-1 digests through HashUtil, both as static helpers and as a Chunk template filter
 * named sha1, aliased sha1hex.
 */
package welderex.hub;

import com.x5.template.Chunk;
import com.x5.template.filters.BasicFilter;
import com.x5.template.filters.ChunkFilter;
import com.x5.template.filters.FilterArgs;

public class Sha1Util extends BasicFilter implements ChunkFilter {

    public static String sha1Digest(final String input, final boolean toUpperCase) {
        // toUpperCase picks the letter case of the returned digest.
        return HashUtil.digest("SHA-1", input, toUpperCase );
    }

    /**
     * SHA-1 digest associated to the input.
     */
    public static String sha1Upper(final String input) {
        return sha1Digest( input, true );
    }

    /**
     * The lowercase form is the one transformText applies.
     */
    public static String sha1Lower(final String input) {
        return sha1Digest( input, false);
    }

    @Override
    public String getFilterName() {
        return "sha1";
    }

    @Override
    public String[] getFilterAliases() {
        return new String[]{"sha1hex"};
    }

    @Override
    public String transformText(final Chunk context, final String input, final FilterArgs args) {
        final String r;
        // Null input passes through as null rather than reaching the digest.
        if (input==null)
            r = null;
        else
            r = sha1Lower(input);
        return r;
    }


}
