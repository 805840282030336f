// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri.service.boot;

import java.io.IOException;
import java.util.Iterator;

import ri.util.HierarchialMap;
import ri.util.KVTReader;
import ri.util.KeyValueTuple;

/**
 * Boot settings read from "(key value ...)" tuples. A tuple with one word keeps it as a String,
 * one with nested tuples becomes a nested BootProperties, one with no value maps to "".
 */
public class BootProperties extends HierarchialMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public BootProperties() {
    }

    /** Reads tuples until the reader gives null. */
    public void load(KVTReader reader) throws IOException {
        KeyValueTuple kvt;
        while ((kvt = reader.readKVT()) != null)
            put(kvt.getKey(), valueOf(kvt));
    }

    private static Object valueOf(KeyValueTuple kvt) {
        if (kvt.isEmpty()) return "";
        BootProperties nested = null;
        StringBuffer words = null;
        for (Object v : kvt) {
            if (v instanceof KeyValueTuple) {
                if (nested == null) nested = new BootProperties();
                nested.put(((KeyValueTuple) v).getKey(), valueOf((KeyValueTuple) v));
            } else {
                if (words == null) words = new StringBuffer(String.valueOf(v));
                else words.append(' ').append(v);
            }
        }
        if (nested != null) {
            if (words != null) nested.put(words.toString(), "");
            return nested;
        }
        return words.toString();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Iterator<String> it = iterator(); it.hasNext();) {
            String key = it.next();
            sb.append('(').append(key);
            Object v = get(key);
            if (!"".equals(v)) sb.append(' ').append(v);
            sb.append(')');
        }
        return sb.toString();
    }
}
