// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri.service;

import javax.agent.JasBean;
import javax.agent.service.ServiceProperties;

import ri.JasBeanImpl;

public class ServicePropertiesImpl extends JasBeanImpl implements ServiceProperties {
    private static final long serialVersionUID = 1L;

    public ServicePropertiesImpl() {
    }

    public JasBean getAll() {
        JasBeanImpl copy = new JasBeanImpl();
        copy.setAll(this);
        return copy;
    }
}
