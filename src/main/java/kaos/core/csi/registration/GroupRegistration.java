/*
 * Declares adding and removing a group leader for a member, both by name. Each returns a
 * ModificationType, whose success flag, failure description and code report the outcome.
 */
package kaos.core.csi.registration;

import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.service.directory.ModificationException;

public interface GroupRegistration{
    public ModificationType addGroupLeader(String leader,  
	    				   String member)
        throws NotRegisteredException, DirectoryFailure, 
               ModificationException;

    public ModificationType removeGroupLeader(String leader, 
				              String member)
        throws NotRegisteredException, DirectoryFailure,
	       ModificationException;
}
