// Stand-in for the ACL/ACR message classes (ri.acr) of the Java Agent Services reference implementation, which no registry serves.
package ri.acr;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.agent.JasBean;

/** A node of an ACL message: a table of named values that crosses the wire by serialization. */
public abstract class AcrNode implements JasBean, Serializable {
    private static final long serialVersionUID = 1L;

    private Hashtable<String, Object> table = new Hashtable<String, Object>();

    public void set(String key, Object value) {
        if (key == null || value == null) throw new IllegalArgumentException();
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
        for (Enumeration e = other.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            set(key, other.get(key));
        }
    }

    public abstract void acceptSerializer(AcrSerializer serializer);

    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || o.getClass() != getClass()) return false;
        return table.equals(((AcrNode) o).table);
    }

    public int hashCode() {
        return table.hashCode();
    }

    public String toString() {
        return table.toString();
    }
}
