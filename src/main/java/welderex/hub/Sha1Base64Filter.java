package welderex.hub;

public class Sha1Base64Filter extends BaseFilter implements Filter {
    @Override
    public String getName() {
        return "sha1base64";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"sha1b64"};
    }

    /**
     * Null input passes through as null. Any other string becomes its SHA-1 digest encoded as
     * Base64.
     */
    @Override
    public String apply(FilterContext context, String str, FilterArgs args) {
        if(str == null){
            return null;
        }
        return Sha1Util.sha1Base64(str);
    }
}
