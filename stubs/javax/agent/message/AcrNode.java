// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.message;

import javax.agent.JasBean;

public interface AcrNode extends JasBean {
    void acceptSerializer(AcrSerializer serializer);
    JasBean getProperties();
    AcrNode getPropertyByName(String name);
}
