// Stand-in for the ACL/ACR message classes (ri.acr) of the Java Agent Services reference implementation, which no registry serves.
package ri.acr;

import java.util.Hashtable;

import javax.agent.Locator;

/** A locator made of ACR nodes; two locators with the same values are equal. */
public class AcrLocator extends AcrNode implements Locator {
    private static final long serialVersionUID = 1L;
    private static final String ADDRESS = "javax.agent.locator.transport-address";
    private static final String TYPE = "javax.agent.locator.type";

    private Hashtable<String, AcrNode> properties = new Hashtable<String, AcrNode>();

    public AcrLocator() {
    }

    public void addProperty(String name, AcrNode value) {
        if (name == null || value == null) throw new IllegalArgumentException();
        properties.put(name, value);
    }

    public AcrNode getPropertyByName(String name) {
        return properties.get(name);
    }

    public void setType(String type) {
        set(TYPE, type);
    }

    public String getAddress() {
        return (String) get(ADDRESS);
    }

    public void setAddress(String address) {
        set(ADDRESS, address);
    }

    public void acceptSerializer(AcrSerializer serializer) {
        serializer.serializeLocator(this);
    }

    public boolean equals(Object o) {
        return super.equals(o) && properties.equals(((AcrLocator) o).properties);
    }

    public int hashCode() {
        return super.hashCode() ^ properties.hashCode();
    }

    public String toString() {
        return "AcrLocator: " + super.toString() + " " + properties;
    }
}
