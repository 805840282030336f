// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.agent.JasBean;

/** A JasBean kept in a Hashtable; null keys and values are refused. Equal when the entries are. */
public class JasBeanImpl implements JasBean, Serializable {
    private static final long serialVersionUID = 1L;

    private Hashtable<String, Object> table = new Hashtable<String, Object>();

    public JasBeanImpl() {
    }

    public void set(String key, Object value) {
        if (key == null || value == null) throw new IllegalArgumentException("null key or value for " + key);
        table.put(key, value);
    }

    public Object get(String key) {
        if (key == null) throw new IllegalArgumentException();
        return table.get(key);
    }

    public boolean containsKey(String key) {
        return key != null && table.containsKey(key);
    }

    public Enumeration keys() {
        return table.keys();
    }

    public void setAll(JasBean other) {
        if (other == null) throw new IllegalArgumentException();
        for (Enumeration e = other.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            set(key, other.get(key));
        }
    }

    public Object remove(String key) {
        return key == null ? null : table.remove(key);
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || o.getClass() != getClass()) return false;
        return table.equals(((JasBeanImpl) o).table);
    }

    public int hashCode() {
        return table.hashCode();
    }

    public String toString() {
        return table.toString();
    }
}
