// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent;

import java.util.Enumeration;

/** A bag of named values. */
public interface JasBean {
    void set(String key, Object value);
    Object get(String key);
    boolean containsKey(String key);
    Enumeration keys();
    void setAll(JasBean other);
}
