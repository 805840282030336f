package kaos.core.service.directory;

import java.util.Hashtable;
import java.util.List;

import kaos.core.csi.AgentCapability;
import kaos.core.csi.registration.Property;

/**
 * Declares the methods required for specific parts of
 * registration in the KAoS platform.
 */
public interface KAoSAgentDescription extends KAoSEntityDescription 
{

	/* Keys for the DS */
   public final static String 
		AGENT_CONTAINER =
			"kaos.core.service.directory.agent-container",
		AGENT_NICKNAME =
			"kaos.core.service.directory.agent-nickname",
		AGENT_GUARD_IDS =
	    	"kaos.core.service.directory.guard-ids",
        AGENT_SECURITY_STATUS =
		"kaos.core.service.directory.security-status",
	   	AGENT_SUPPORTS_CONVERSATIONS =
			"kaos.core.service.directory.supports-conversations",
		AGENT_CAPABILITIES =
			"kaos.core.service.directory.Agent-Capabilities";

	/* Additional Keys used by the implementation internally, but may appear in property lists. */
	public static final String
		BasicAgentDescription_NAME = "name",
		BasicAgentDescription_LOCATORS = "locators",
		IS_GOVERNABLE = "isGovernable";
	
	/**
	 * Property keys used internally by the descriptions, listed so they can be left out of
	 * user-visible property lists; update this list whenever a description key is added or
	 * renamed.
	 */
	public static final String[] HIDDEN_KEY_NAMES =
	{
		// Have-to-know keys in KAoSEntityDescription
		/* Inherited */
		"name",
		"locators",
		"kaos.core.service.directory.concept-mapping-name",
		"kaos.core.service.directory.domain-names",
		"kaos.core.service.directory.entity-type",
		"kaos.core.service.directory.entity-ontological-types",
		"kaos.core.service.directory.entity-ontological-type.names",
		"kaos.core.service.directory.entity-DAML-S-types",
		"kaos.core.service.directory.execution-env",
		"kaos.core.service.directory.host-name",
		"kaos.core.service.directory.host-address",
		"kaos.core.service.directory.is-policy-subject",
	   "kaos.core.service.directory.is-entity-running",
	   
		/* Local */	
		"isGovernable",
		/* Own */
	    "kaos.core.service.directory.agent-container",
		"kaos.core.service.directory.agent-nickname",
		"kaos.core.service.directory.guard-ids",
		"kaos.core.service.directory.security-status",
		"kaos.core.service.directory.supports-conversations",
	   "kaos.core.service.directory.Agent-Capabilities",
	  
		"REPLACE-REGISTRATION-INFO"		
	};
	
	/**
     * Sets the container containing this agent.  Stores in
     * the container in this {@link AgentDescription}.
	  * @param container The container of the agent.
	  */
    public void setAgentContainer(String container);

	 /**
	  * Gets the container of the agent.
	  */
    public String getAgentContainer();

    /**
     * Sets the nickname of the agent. Stores in
     * the nickname in this {@link AgentDescription}.
     * @param nickname The nickname of the agent.
     */
    public void setAgentNickname(String nickname);

    /**
     * Gets the nickname of the agent.
     */
    public String getAgentNickname();
    
    /** Adds a Guard to those controlling this Agent
     * @param guardID - The name of the guard you want to use.
     */
    public void addGuardID(String guardID);
    
    /** Gets the IDs of the guards controlling this Agent
     */
    public List<String> getGuardIDs();
    
    /** Removes the indicated Guard from the list for this Agent 
     **/
    public boolean removeGuardID(String guardID);
    
    /** Sets whether this agent supports conversations. */
    public void setSupportsConversations(boolean supportsConversations);
    
    /** Gets whether this agent supports conversations. */
    public boolean getSupportsConversations();
    
    /** Sets this agent's security status. */
    public void setSecurityStatus(String status);
    
    /** Gets this agent's security status. */
    public String getSecurityStatus();
    
    /** Adds a capability to this agent. */
    public void addCapability(AgentCapability capability);
    
    /** Removes a capability from this agent. */
    public boolean removeCapability(AgentCapability capability);
    
    /** Sets the capabilities of this agent. */
    public void setCapabilities(List<AgentCapability> capabilities);
    
    /** Gets the capabilities of this agent. */
    public List<AgentCapability> getCapabilities();
    
    /** Gets the properties of this agent, keyed by name. */
    public Hashtable<String, Property> getProperties();
    
    /** Adds a property to this agent. */
    public void addProperty(Property property);
 
}
