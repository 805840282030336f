/*
 * Forwards the standard service-root lookups (transport system, naming, directory, and services by
 * name or by properties) to a root obtained from SystemBooter, choosing which one by the current
 * root type. Each lookup fetches the root again, so a setRootType change takes effect on the next
 * call. When no root can be obtained, every lookup returns null instead of throwing. Subclasses
 * supply only the preferred message transport service.
 */
package kaos.core.service;

import javax.agent.Locator;
import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.service.boot.SystemBooter;
import kaos.core.service.directory.KAoSEntityDescription;

abstract public class KAoSServiceRootImpl implements KAoSServiceRoot {


    private ServiceRoot _serviceRoot;

    /**
     * Starts as ENTITY_ROOT, so lookups go to SystemBooter.getServiceRoot until setRootType
     * changes it.
     */
    private String _rootType = ENTITY_ROOT;


    public KAoSServiceRootImpl() throws Exception{
    }

    public TransportSystem getTransportSystem() {
        ServiceRoot serviceRoot = getServiceRoot();
        if (serviceRoot != null){
            return serviceRoot.getTransportSystem();
        }
        else return null;
    }

    public AgentNamingService getAgentNamingService() {
        ServiceRoot serviceRoot = getServiceRoot();
        if (serviceRoot != null) {
            return serviceRoot.getAgentNamingService();
        }
        else return null;
    }
    
    public AgentDirectoryService getAgentDirectoryService() {
        ServiceRoot serviceRoot = getServiceRoot();
        if (serviceRoot != null) {
            return serviceRoot.getAgentDirectoryService();
        }
        else return null;
    }

    public Service getService(String serviceName){
        ServiceRoot serviceRoot = getServiceRoot();
        if (serviceRoot != null) {
            return serviceRoot.getService(serviceName);
        }
        else return null;
    }
    
    public Service getService(ServiceProperties props) 
        throws ServiceException,ServiceFailure {
        ServiceRoot serviceRoot = getServiceRoot();
        if (serviceRoot != null) {
            return serviceRoot.getService(props);
        }
        else return null;     
    }

    public String getRootType(){return _rootType;}

    /**
     * Any value other than the two root constants makes every lookup return null; a null value
     * makes the equals call in getServiceRoot throw, which is caught and also yields null.
     */
    public void setRootType(String root){
         _rootType = root;
    }

    public abstract MessageTransportService getPreferredMessageTransportService();

    public KAoSEntityDescription 
        setLocatorForDescription(KAoSEntityDescription kaosEntityDescription, Locator locator){
      // Changes the passed description in place and returns that same object.
      kaosEntityDescription.addLocator(locator);
      return kaosEntityDescription;
    }

    /**
     * ENTITY_ROOT maps to SystemBooter.getServiceRoot and DIRECTORY_SERVICE_ROOT to
     * getDSServiceRoot; any other type leaves the result null. Exceptions from the booter are
     * printed and turned into null, so callers only ever see a missing root.
     */
    private ServiceRoot getServiceRoot(){   
        ServiceRoot serviceRoot = null;
        try{
            if (_rootType.equals(ENTITY_ROOT)){
              serviceRoot = SystemBooter.getServiceRoot();
            }
            else if (_rootType.equals(DIRECTORY_SERVICE_ROOT)){
              serviceRoot = SystemBooter.getDSServiceRoot();
            }
        }
        catch (Exception e){
           e.printStackTrace();
           serviceRoot = null;
        }  
        return serviceRoot;
    }
}
