package kaos.core.csi;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.agent.service.transport.MessageListener;

import kaos.core.csi.registration.Property;

/**
* A KAOSActor is an agent or any entity that interacts with KAoS and/or other agents as part of a 
* multi-agent system. It could be a legacy system or client or any smart entity that may or may not be
* able to register its capabilities with KAoS. 
*/

public interface KAoSActor extends MessageListener {

	/**
	 * As a MessageListener, every actor can also receive transport messages beyond what is
	 * declared here.
	 */
	public String getGUID();
	
	public String getName();
	
	public List<String> getDomainNames();
	
	/**
	 * This method returns the KAoS ontology class that a KAoS actor wants be the type of its entity class
	 * 
	 */
	public Map<String, String> getEntityOntologicalTypes();

	public Set<String> getEntityOntologicalTypeNames();

	/**
	 * Whether the actor is currently guarded by some guard
	 * 
	 */
	public boolean isGuarded();

	/**
	 * Whether the actor is successfully registered with Registration Service
	 * 
	 */	
	public boolean isRegistered();

	/**
	 * This sets the flag that isRegistered reports.
	 */
	public void setRegistered(boolean status);

	public List<AgentCapability> getCapabilities();
	
	public String getConceptMappingName();
	
	public Map<String, Property> getProperties();

	public Property getProperty(String name);
	
	public Object getPropertyValue(Property property);

	public List<Transport> getTransports();

	public Transport getTransport(String name);
}
