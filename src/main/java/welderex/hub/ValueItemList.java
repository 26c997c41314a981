/*
 * KeyedList of ValueItem whose constructors pass keys, as a list or an array, and optional values
 * straight to KeyedList.
 */
package welderex.hub;

import java.util.ArrayList;
import java.util.List;

public class ValueItemList extends KeyedList<ValueItem> {
    public ValueItemList() {
    }

    /**
     * Wraps one item in a new mutable ArrayList, so the single-value constructors can reuse
     * KeyedList's list-taking constructors.
     */
    private static List<ValueItem> wrapInList(ValueItem v) {
        List<ValueItem> tmp = new ArrayList<>();
        tmp.add(v);
        return tmp;
    }

    public ValueItemList(List<String> valueKeys) {
        super(valueKeys);
    }

    public ValueItemList(String[] valueKeys) {
        super(valueKeys);
    }

    public ValueItemList(List<String> valueKeys, List<ValueItem> values) {
        super(valueKeys, values);
    }

    public ValueItemList(String[] valueKeys, List<ValueItem> values) {
        super(valueKeys, values);
    }

    public ValueItemList(List<String> valueKeys, ValueItem value) {
        super(valueKeys, wrapInList(value));
    }

    public ValueItemList(String[] valueKeys, ValueItem value) {
        super(valueKeys, wrapInList(value));
    }
}
