// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service;

import javax.agent.JasBean;

/** The settings a service is created with. */
public interface ServiceProperties extends JasBean {
    /** A copy of all entries. */
    JasBean getAll();
}
