/*
 * Agent flavour of the entity description that keeps container, nickname, guard IDs, conversation
 * support and capabilities as entries of the inherited keyed map. The constructor sets type AGENT,
 * ontological type Actor, UNGUARDED and no conversation support before initialize runs. Guard IDs
 * switch the security status between GUARDED and UNGUARDED, and getProperties exports the
 * serializable entries as Property objects, pairing each with an optional companion entry.
 */
package kaos.core.service.directory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.agent.AgentName;

import kaos.core.csi.AgentCapability;
import kaos.core.csi.registration.Property;
import kaos.core.csi.registration.PropertyImpl;
import kaos.core.util.KAoSConstants;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.vocabulary.ActorConcepts;

import ri.acr.AcrAgentName;

/** 
 * A default implementation of a KAoSAgentDescription*/

public class DefaultKAoSAgentDescription 
	extends DefaultKAoSEntityDescription
	implements KAoSAgentDescription {

	static final long serialVersionUID = -7527477438504115418L;
	
    private static final String CONTAINER = "kaos.core.service.directory.agent-container";
	private static final String NICKNAME = "kaos.core.service.directory.agent-nickname";
	private static final String GUARD_IDS = "kaos.core.service.directory.guard-ids";
	private static final String SECURITY_STATUS = "kaos.core.service.directory.security-status";
	private static final String SUPPORTS_CONVERSATIONS = "kaos.core.service.directory.supports-conversations";
	private static final String CAPABILITIES = "kaos.core.service.directory.Agent-Capabilities";
	
	public DefaultKAoSAgentDescription()
	{
		super();
        setEntityType(KAoSConstants.AGENT);
        setEntityOntologicalType(ActorConcepts.Actor());
        setSecurityStatus(KAoSConstants.UNGUARDED);
        setSupportsConversations(false);
        initialize();
	}
	
	public void setAgentContainer(String container)
	{
	    String validContainer = NamespaceValidator.validateURI(container);
		set(CONTAINER, validContainer);
	}
	
	public String getAgentContainer()
	{
		return (String)get(CONTAINER);
	}
	
	/**
	 * Only AcrAgentName values are rewritten: the bare name is validated with "urn:KAoS#" as
	 * second argument and a new AcrAgentName is stored; any other AgentName is stored unchanged.
	 */
	public void setAgentName(AgentName name)
	{
	    if (name instanceof AcrAgentName) {
	        String validName = 
	            NamespaceValidator.validateURI(((AcrAgentName) name).getName(), 
	                                           "urn:KAoS#");
	        super.setAgentName(new AcrAgentName(validName));
	    } else
	        super.setAgentName(name);
	}
	
	public void setAgentNickname(String nickname)
	{
		set(NICKNAME, nickname);
	}
	
	public String getAgentNickname()
	{
		return (String)get(NICKNAME);
	}

	/**
	 * An ID already present is not added again, but the status is still set to GUARDED on every
	 * call.
	 */
	public void addGuardID(String guardID)
	{
		if(!containsKey(GUARD_IDS))
			set(GUARD_IDS, new ArrayList());
		List guardIDList = (List)get(GUARD_IDS);
		if (!guardIDList.contains(guardID))
			guardIDList.add(guardID);
		setSecurityStatus(KAoSConstants.GUARDED);
	}
	
	/**
	 * Returns a copy, so the stored IDs change only through addGuardID and removeGuardID.
	 */
	public List getGuardIDs()
	{
		if (!containsKey(GUARD_IDS))
			set(GUARD_IDS, new ArrayList());
		
		List result = (List)get(GUARD_IDS);
		return new ArrayList(result);
	}
	
	/**
	 * The status drops to UNGUARDED whenever the list ends up empty, even when guardID was not
	 * present.
	 */
	public boolean removeGuardID(String guardID)
	{
		if (!containsKey(GUARD_IDS))
			return false;
		List guards = (List)get(GUARD_IDS);
		boolean removed = guards.remove(guardID);
		if (guards.isEmpty())
			setSecurityStatus(KAoSConstants.UNGUARDED);

		return removed;
	}
	
	public void setSupportsConversations(boolean s)
	{
		set(SUPPORTS_CONVERSATIONS, new Boolean(s));
	}
	
	/**
	 * An absent entry reads as false, matching the constructor default.
	 */
	public boolean getSupportsConversations()
	{
		Boolean supports = (Boolean)get(SUPPORTS_CONVERSATIONS);
		if (supports != null)
			return supports.booleanValue();
		else
			return false;
	}
	
	public void setSecurityStatus(String status)
	{
		set(SECURITY_STATUS, status);
	}
	
	public String getSecurityStatus()
	{
		return (String)get(SECURITY_STATUS);
	}
    
    
    
    /**
     * Duplicates are appended; removeCapability removes one occurrence per call.
     */
    public void addCapability(AgentCapability cap) {
        if (!containsKey(CAPABILITIES))
            set(CAPABILITIES, new ArrayList<AgentCapability>());
        ((List)get(CAPABILITIES)).add(cap);
    }
    
    
    public boolean removeCapability(AgentCapability cap) {
        if (!containsKey(CAPABILITIES))
            return false;
        return ((List)get(CAPABILITIES)).remove(cap);
    }
    
    
    /**
     * Copies caps into a new Vector, so later changes to the argument do not reach this
     * description; a null list throws NullPointerException at caps.size().
     */
    public void setCapabilities(List<AgentCapability> caps) {
        Vector<AgentCapability> cs = new Vector<AgentCapability>(caps.size());

        for (AgentCapability cap : caps) {
            cs.add(cap);
        }
        
        set(CAPABILITIES, cs);
    }
    
    
    /**
     * Unlike getGuardIDs, returns the stored list itself, created empty on first use.
     */
    public List<AgentCapability> getCapabilities() {
        if (!containsKey(CAPABILITIES))
            set(CAPABILITIES, new ArrayList<AgentCapability>());
        return (List<AgentCapability>) get(CAPABILITIES);
    }

    
    /**
     * Builds a fresh table on each call; entries whose value is not Serializable are left out.
     */
    public Hashtable<String, Property> getProperties() {
        Hashtable<String, Property> props = new Hashtable();

        for (Enumeration e = keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            //don't bother with the propObject entries
            if (key.indexOf("propObject") >= 0)
                continue;
            
            Object o = get(key);
            if (o instanceof Serializable) {
                Property p = new PropertyImpl();
                p.setName(key);
                p.setValue((Serializable)o);
                
                // The companion object is looked up under "propObject" + key + value text: key
                // "color" with value "red" pairs with the entry "propObjectcolorred". Such
                // companion keys are themselves skipped by the check above.
                Object po = get("propObject" + key + o.toString());
                if ((po != null) && (po instanceof Serializable))
                    p.setPropertyObject((Serializable)po);
                
                props.put(key, p);
            }
        }
        
        return props;
    }


    /**
     * Only name and value are stored; a property object set on p is not kept, so getProperties
     * returns one for this key only if a matching propObject entry already exists.
     */
    public void addProperty(Property p) {
        set(p.getName(), p.getValue());
    }

}
