// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri.util;

import java.util.Vector;

/** A key and its values (Strings or nested KeyValueTuples), as read from "(key value ...)". */
public class KeyValueTuple extends Vector<Object> {
    private static final long serialVersionUID = 1L;
    private final String key;

    public KeyValueTuple(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("(").append(key);
        for (Object v : this) sb.append(' ').append(v);
        return sb.append(')').toString();
    }
}
