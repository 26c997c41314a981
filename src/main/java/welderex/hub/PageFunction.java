/*
 * Chunk template filter named "page" that returns one page of a list. Its first argument is the
 * 1-based page number and its second the page size, defaulting to 1 and 10. Either argument may
 * name a context variable.
 */
package welderex.hub;

import com.x5.template.Chunk;
import com.x5.template.filters.FilterArgs;
import com.x5.template.filters.SliceFilter;

import java.util.List;

public class PageFunction extends ListAwareFunction {

    private int parseIntOrVariable(Chunk ctx, String expression, int defaultValue) {
        // 以$或~开头时从上下文中取值
        if(expression.charAt(0)=='$'|| expression.charAt(0)=='~'){
            // A leading $ or ~ names a context variable; a null or non-numeric value falls back to
            // the default after String.valueOf.
            Object obj=ctx.get(expression.substring(1));
            expression=obj instanceof String? (String)obj:String.valueOf(obj);
        }
        int ret = defaultValue;
        try {
            ret = Integer.parseInt(expression.trim());
        }catch (NumberFormatException ne) {
            // 赋予默认值
        }
        return ret;
    }

    @Override
    public Object evaluateList(Chunk ctx, List list, FilterArgs args) {
        if ( list == null ) {
            return list;
        }

        int defaultSize = 10;
        int page = 1;
        String[] arguments=args.getFilterArgs();
        if ( arguments.length > 0 ) {
            page = parseIntOrVariable(ctx, arguments[0], 1);
            if ( arguments.length > 1 ) {

                defaultSize=parseIntOrVariable(ctx,arguments[1],10);
            }
        }

        // Example: page 3, size 10 and 25 items give start 20 and end 30, clipped to 25, so items
        // 20 to 24 are returned.
        int end = page * defaultSize;
        int start = Math.max((page - 1) * defaultSize, 0);
        end = Math.min(end, list.size());
        // A page past the end, e.g. page 4 of 25 items (start 30, end 25), yields an empty slice.
        if (start > end) {
            start = 0;
            end = 0;
        }
        return SliceFilter.slice(list, start, end, 1);
    }

    @Override
    public String getFilterName() {
        return "page";
    }
}
