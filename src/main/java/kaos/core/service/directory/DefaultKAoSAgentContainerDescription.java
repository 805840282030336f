/*
 * Container flavour of the entity description: the constructor marks it a CONTAINER and UNGUARDED
 * before initialize runs, and the guard-ID list drives the security status. Adding any guard sets
 * GUARDED, and a removal that leaves the list empty sets UNGUARDED again.
 */
package kaos.core.service.directory;

import java.util.ArrayList;
import java.util.List;

import kaos.core.util.KAoSConstants;

/** 
 * A default implementation of a KAoSAgentContainerDescription*/

public class DefaultKAoSAgentContainerDescription extends DefaultKAoSEntityDescription 
					implements KAoSAgentContainerDescription {

	private static final long serialVersionUID = 2017449193077696676L;
	
	String GUARD_IDS=
				"kaos.core.service.directory.guard-ids";
    String SECURITY_STATUS =
    			"kaos.core.service.directory.security-status";
    
	public DefaultKAoSAgentContainerDescription()
	{
		super();
        setEntityType(KAoSConstants.CONTAINER);
        setSecurityStatus(KAoSConstants.UNGUARDED);
        initialize();		
	}
	
	/**
	 * Appends without checking for duplicates, so an ID added twice needs two removals before the
	 * status returns to UNGUARDED.
	 */
	public void addGuardID(String guardID)
	{
		if(!containsKey(GUARD_IDS))
			set(GUARD_IDS, new ArrayList());
		List guardIDList = (List)get(GUARD_IDS);
		guardIDList.add(guardID);
		setSecurityStatus(KAoSConstants.GUARDED);
	}
	
	/**
	 * Returns the stored list itself, created empty on first use, so caller edits bypass the
	 * status update.
	 */
	public List getGuardIDs()
	{
		if (!containsKey(GUARD_IDS))
			set(GUARD_IDS, new ArrayList());
		
		return (List)get(GUARD_IDS);
	}
	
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
	
	public void setSecurityStatus(String status)
	{
		set(SECURITY_STATUS, status);
	}
	public String getSecurityStatus()
	{
		return (String)get(SECURITY_STATUS);
	}
}
