// Stand-in for MPAndroidChart's ChartData (not served here), under the name ValueItemList's copy
// gives it: the x-axis keys and the data sets drawn over them. Only the constructors callers use.
package welderex.hub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyedList<T> {
    protected List<String> keys;
    protected List<T> values;

    public KeyedList() {
        this(new ArrayList<String>(), new ArrayList<T>());
    }

    public KeyedList(List<String> keys) {
        this(keys, new ArrayList<T>());
    }

    public KeyedList(String[] keys) {
        this(Arrays.asList(keys), new ArrayList<T>());
    }

    /**
     * Stored only; ChartData also computes min/max here.
     */
    public KeyedList(List<String> keys, List<T> values) {
        this.keys = keys;
        this.values = values;
    }

    public KeyedList(String[] keys, List<T> values) {
        this(Arrays.asList(keys), values);
    }
}
