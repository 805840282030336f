package kaos.core.kpat.tunnel;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 *
 * This interface is implemented by both the client-side stub and the server-side Bridge of the
 * KAoS "Tunneling" mechanism.
 */
public interface iKAoSPolicyAdminTunnel  
{  
    /**
     * Retrieves the domain structure.
     * @return The domain structure
     */
    Map getDomainStructure()   throws Exception;
    
    /**
     * Returns a structure of the policies that have been posed at the enforcement points in the domain.
     * @return A structure of policies organized by enforcement target.
     */
    Map getPoliciesByEntity()   throws Exception;
    
    /**
     * Adds the policies to the domain.
     * @param policies A list of policies to add.
     */
    void addPolicies( List policies )   throws Exception;
   
    /**
     * Changes the given policies in the domain.
     * @param policies A list of policies to change
     */
    void changePolicies( List policies )   throws Exception;
   
    /**
     * Removes the policies from the domain.
     * @param policies A list of policies to remove.
     */
    void removePolicies( List policies )   throws Exception;
    
    /**
     * Sets the bind address that will be allowed as a return address to call back KPAT.
     */
    void setKPATBindAddress( String site_port ) throws Exception;

    /**
     * Fetches any policies with conditions from KAoS.
     */
    Vector getConditionalPolicies()   throws Exception;
    
    /**
     * Sets policies, where some of the Statements in the policy may contain conditional
     * constraints (IF clauses).
     * @param policies A list of policies to set.
     */
    void setConditionalPolicies( Vector policies )   throws Exception;
   
}
