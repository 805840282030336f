// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri;

import ri.service.ServicePropertiesImpl;

public class DefaultServiceProperties extends ServicePropertiesImpl {
    private static final long serialVersionUID = 1L;
}
