package welderex.hub;

public class EscapeQuotesFunction extends BaseFilter implements Filter {
    @Override
    public String getName() {
        return "escapequotes";
    }

    @Override
    public String apply(FilterContext context, String coll, FilterArgs args) {
        if (coll != null) {
            // Backslashes are escaped first, so the ones added before quotes are not doubled
            // again. Null passes through.
            coll = FilterContext.replace(coll, "\\", "\\\\");
            coll = FilterContext.replace(coll, "\"", "\\\"");
            coll = FilterContext.replace(coll, "'", "\\'");
        }
        return coll;
    }

    @Override
    public String[] getAliases() {
        return new String[]{"quotedstring", "qs", "quoted"};
    }
}
