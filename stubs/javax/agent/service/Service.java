// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service;

public interface Service {
    ServiceProperties getServiceProperties() throws ServiceException, ServiceFailure;
    void setServiceProperties(ServiceProperties properties) throws ServiceException, ServiceFailure;
}
