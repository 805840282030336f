// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent;

/** Where an agent can be reached through a transport. */
public interface Locator extends JasBean {
    String getAddress();
    void setAddress(String address);
}
