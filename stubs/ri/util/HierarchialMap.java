// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/** A map whose values may be maps again; keys are kept in insertion order. Keys are flat. */
public class HierarchialMap<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>();

    public HierarchialMap() {
    }

    public V get(K key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    /** The keys, in insertion order. */
    public Iterator<K> iterator() {
        return map.keySet().iterator();
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    public String toString() {
        return map.toString();
    }
}
