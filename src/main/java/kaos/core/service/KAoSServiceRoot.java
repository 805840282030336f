package kaos.core.service;

import javax.agent.Locator;
import javax.agent.service.ServiceRoot;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.service.directory.KAoSEntityDescription;

/**
 * This class exposes the getAgentDirectoryService method and also allows
 * us to configure the server agent's location, if one desires.
 */

public interface KAoSServiceRoot extends ServiceRoot{

  /**
   * The two constants are the values setRootType expects; getServiceRoot in the implementation
   * matches them exactly.
   */
  static final String DIRECTORY_SERVICE_ROOT = 
    "kaos.core.service.directory.directory-service-root";

  static final String ENTITY_ROOT = 
    "kaos.core.service.directory.entity-root";

   
  public MessageTransportService getPreferredMessageTransportService();

  /**
   * Attaches the locator to the given description and returns that same description.
   */
  public KAoSEntityDescription setLocatorForDescription(KAoSEntityDescription kaosEntityDescription, Locator locator);

  public void setRootType (String root);
  public String getRootType();

}
