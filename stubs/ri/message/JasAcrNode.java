// Stand-in for the message classes (ri.message) of the Java Agent Services reference implementation, which no registry serves.
package ri.message;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.agent.JasBean;
import javax.agent.message.AcrNode;

import ri.JasBeanImpl;

/** Base of the JAS ACR nodes: a table of values plus named ACR sub-properties. */
public abstract class JasAcrNode implements AcrNode, Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PROPERTIES = "javax.agent.message.node.properties";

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
        return table.containsKey(key);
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

    public void addProperty(String name, AcrNode value) {
        if (!containsKey(PROPERTIES)) set(PROPERTIES, new JasBeanImpl());
        ((JasBean) get(PROPERTIES)).set(name, value);
    }

    public JasBean getProperties() {
        return containsKey(PROPERTIES) ? (JasBean) get(PROPERTIES) : new JasBeanImpl();
    }

    public AcrNode getPropertyByName(String name) {
        return (AcrNode) getProperties().get(name);
    }

    public String toString() {
        JasAcrDefaultSerializer serializer = new JasAcrDefaultSerializer();
        acceptSerializer(serializer);
        return serializer.toString();
    }
}
