package welderex.hub;

import com.x5.template.Chunk;
import com.x5.template.filters.ChunkFilter;
import com.x5.template.filters.FilterArgs;
import com.x5.template.filters.JoinFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A filter that works on its input as a list: lists are used as they are,
 * arrays and single values are wrapped in a list, and strings are split into
 * their characters. Subclasses do the work in {@code evaluateList}.
 */
public abstract class ListAwareFunction implements ChunkFilter {
	/**
	 * Splits into UTF-16 chars, so "ab" becomes ['a', 'b'] and a surrogate pair becomes two
	 * entries.
	 */
	private List<Character> toCharList(String string) {
		List<Character> list = new ArrayList<Character>();

		char[] charArray = string.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			list.add(new Character(charArray[i]));
		}

		return list;
	}

    @Override
    @SuppressWarnings("unchecked")
	public Object applyFilter(Chunk filterContext, Object baseObj,
            FilterArgs filterArgs) {
    	List<Object> list;
        // Arrays are wrapped with Arrays.asList, which is fixed-size and writes through to the
        // array. evaluateList must therefore not add or remove elements.
        if (baseObj instanceof List) {
            list = (List<Object>) baseObj;
        } else if (baseObj instanceof Object[]) {
            list = Arrays.asList((Object[]) baseObj);
        } else if (baseObj instanceof String) {
        	return this.applyFilter(filterContext, (String) baseObj, filterArgs);
        } else {
            // Assume it can be treated as a sequence.
            list = Arrays.asList(baseObj);
        }

        // A null input falls through to the last branch and becomes a one-element list holding
        // null.
        return evaluateList(filterContext, list, filterArgs);
    }

    @Override
	public abstract String getFilterName();

    /**
     * Evaluates the filter on the input as a list.
     */
    public abstract Object evaluateList(Chunk filterContext, List<Object> list, FilterArgs filterArgs);

	@Override
	@SuppressWarnings("unchecked")
	public Object applyFilter(Chunk filterContext, String value,
			FilterArgs filterArgs) {
		// The string goes back through evaluate as a character list. A list result is joined into
		// one value; anything else is returned as it is.
		Object baseObj = applyFilter(filterContext, value == null ? null : toCharList(value), filterArgs);
		if ( baseObj instanceof List) {
			return JoinFilter.join((List<Object>) baseObj, null);
		} else {
			return baseObj;
		}
	}

	@Override
	public String[] getFilterAliases() {
		return null;
	}
}
