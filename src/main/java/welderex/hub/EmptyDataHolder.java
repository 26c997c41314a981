/*
 * Hands out a list and a map that always stay empty. Each getter creates its collection on its
 * first call and then returns that same instance. add and put are accepted but store nothing, so
 * size stays 0 and entrySet is always empty.
 */
package welderex.hub;

import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmptyDataHolder implements DataHolder {
    public EmptyList emptyList;
    public EmptyMap emptyMap;

    @Override
    public List<Object> getList() {
        if (emptyList == null)
            emptyList = new EmptyList();
        return emptyList;
    }

    @Override
    public Map<String, Object> getMap() {
        if (emptyMap == null)
            emptyMap = new EmptyMap();
        return emptyMap;
    }

    static class EmptyList extends AbstractList<Object> {

        @Override
        public boolean add(Object object) {
            // Returning false reports no change, so a caller that ignores the result will not
            // notice that the element was dropped.
            return false;
        }

        @Override
        public Object get(int index) {
            return null;
        }

        @Override
        public int size() {
            return 0;
        }
    }

    static class EmptyMap extends AbstractMap<String, Object> {

        @Override
        public Object put(String key, Object value) {
            return null;
        }

        @Override
        public Set<Entry<String, Object>> entrySet() {
            return java.util.Collections.emptySet();
        }
    }
}
