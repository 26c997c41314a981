/*
 * Groups values under pooled keys and hands them back in order of recent use. Each key owns one
 * LinkedEntry holding a list of values. The entries sit in a circular doubly linked list anchored
 * by a sentinel head, and keyToEntry finds them by key. put appends a value, get moves the key's
 * entry to the front and pops its newest value, and removeLast drains from the tail.
 */
package welderex.hub;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二维双向链表实现的Map.
 *
 * @param <K> 第一维关键字
 * @param <V> 第二维值
 */
class GroupedLinkedMap<K extends PooledKey, V> {
    /**
     * 双向链表中每个元素
     *
     * @param <K> key.
     * @param <V> value.
     */
    private static class LinkedEntry<K, V> {
        /**
         * The key is null only for the sentinel head, which is built through the no-arg
         * constructor.
         */
        final K key;
        @Nullable
        private List<V> values;
        /**
         * Starting self-linked makes a lone entry a valid empty ring, which the sentinel needs; it
         * also lets unlink run harmlessly on an entry not yet in the list.
         */
        LinkedEntry<K, V> prev = this;
        LinkedEntry<K, V> next = this;

        LinkedEntry() {
            this(null);
        }

        LinkedEntry(K key) {
            this.key = key;
        }

        @Nullable
        public V removeLast() {
            V result;
            // Values come from the end of the list, so within one key the value added last is
            // returned first.
            final int valueSize = size();

            if (valueSize > 0) {
                result=values.remove(valueSize -1);
            }else{
                result=null;
            }
            return result;
        }

        public int size() {
            final int result;
            if (values != null) {
                result = values.size();
            } else {
                result = 0;
            }
            return result;
        }

        public void add(V value) {
            if (values == null) {
                values = new ArrayList<V>();
            }
            values.add(value);
        }
    }

    private final LinkedEntry<K, V> head = new LinkedEntry<K, V>();
    private final Map<K, LinkedEntry<K, V>> keyToEntry = new HashMap<K, LinkedEntry<K, V>>();

    /**
     * get时将条目移到链表开头，类似于LRU算法中那样
     *
     * @param entry entry.
     */
    private void insertAtHead(LinkedEntry<K, V> entry) {
        // Unlinking first lets this handle both new self-linked entries and entries already in the
        // list.
        unlink(entry);
        entry.prev = head;
        entry.next = head.next;
        link(entry);
    }

    private void insertAtTail(LinkedEntry<K, V> entry) {
        unlink(entry);
        entry.prev = head.prev;
        entry.next = head;
        link(entry);
    }

    private static <K, V> void unlink(LinkedEntry<K, V> entry) {
        final LinkedEntry<K, V> prev = entry.prev;
        prev.next = entry.next;
        entry.next.prev = prev;
    }

    private static <K, V> void link(LinkedEntry<K, V> entry) {
        LinkedEntry<K, V> next = entry.next;
        next.prev = entry;
        entry.prev.next = entry;
    }

    @Nullable
    public V get(K key) {
        LinkedEntry<K, V> linkedEntry = keyToEntry.get(key);
        if (linkedEntry == null) {
            linkedEntry = new LinkedEntry<K, V>(key);
            keyToEntry.put(key, linkedEntry);
        } else {
            // An equal key is already stored in keyToEntry, so offer() is called on the passed
            // instance, which is not kept.
            key.offer();
        }

        // A missing key still gets an empty entry here, so get returns null but leaves that entry
        // for removeLast to clear.
        insertAtHead(linkedEntry);

        return linkedEntry.removeLast();
    }

    public void put(K key, V value) {
        LinkedEntry<K, V> linkedEntry = keyToEntry.get(key);
        if (linkedEntry == null) {
            linkedEntry = new LinkedEntry<K, V>(key);
            // New keys start at the tail, so removeLast reaches them first until a get moves them
            // forward.
            insertAtTail(linkedEntry);
            keyToEntry.put(key, linkedEntry);
        } else {
            key.offer();
        }
        linkedEntry.add(value);
    }

    /**
     * 获得最后一个元素
     *
     * @return v.
     */
    @Nullable
    public V removeLast() {
        LinkedEntry<K, V> last = head.prev;
        while (!last.equals(head)) {
            V removed=last.removeLast();
            if(removed!=null){
                return removed;
            }
            // last.removeLast()==null,则移动到上一个元素
            unlink(last);
            // Only entries with no values left reach this point; they leave both the list and the
            // map, and their key gets offer().
            keyToEntry.remove(last.key);
            last.key.offer();

            // last.prev is still usable after unlink, because unlink rewires only the neighbours
            // and not the entry's own pointers.
            last=last.prev;
        }
        // null means every entry was empty, so the map is now empty too.
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GroupedLinkedMap( ");
        boolean hadAtLeastOneItem = false;
        LinkedEntry<K, V> current = head.next;
        while (!current.equals(head)) {
            hadAtLeastOneItem = true;
            sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");

            current = current.next;
        }
        if (hadAtLeastOneItem) {
            // Drops the trailing ", " after the last entry.
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }
}
