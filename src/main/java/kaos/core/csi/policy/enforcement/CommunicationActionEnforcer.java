package kaos.core.csi.policy.enforcement;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.policy.KAoSSecurityException;

/**
 * Interface for a KAoS enforcer that enforces communication actions.  
 * 
 * Insert implementing classes as key/value pairs in 
 * the configuration file referenced by the system property "kaos.enforcer".
 * Example:
 *   kaos.enforcer=C:\kaos\config\guard\enforcer.properties
 *   
 * 
 */
public interface CommunicationActionEnforcer extends Enforcer
{

    /*
     * authorizeCommunicationAction: check policy for an
     * ActionConcepts.CommunicationAction.
     * 
     * NOTE: All transport-specific attributes should be encapsulated in the 
     * candidate recipient parameter.  This method should then extract or map those
     * attributes into KAoS attributes that can be used by the theorem-prover.
     * 
     *  @param senderID String uniquely identifying the agent sending the message
     *  
     *  @param recipientID String identifying the agent for whom the 
     *  sender is attempting to send a communication
     *  
     *  @param contentLanguage Class URI identifying the content language in which
     *  the message is communicated; e.g., ActionConcepts.TextEncodedOWLMessage
     *  
     *  @param communicationGroup String identifying the group the sender and the
     *  recipient are attempting to join or be a part of
     *  
     *  @param transportForMessage One of the CSIFactory.__TRANSPORT... constants;
     *  for example, CSIFactory.__TRANSPORT_JXTA
     *  
     *  @throws NullPointerException A NullPointerException is thrown to allow the 
     *  calling code to discriminate among cases in which the permission
     *  is denied on semantic grounds versus syntactic errors.  Note that
     *  the specific semantic failure is not communicated
     *  
     *  @throws KAoSSecurityException If, conversely, the permission is denied 
     *  on semantic grounds.  Note that the specific semantic failure is 
     *  not communicated
     *  
     *  @throws ServiceFailure If something else goes wrong...
     */
    public void authorizeCommunicationAction( String senderID, 
                                         String recipientID, 
                                         String contentLanguage,
                                         String communicationGroup,                                         
                                         String transportForMessage )
    	throws KAoSSecurityException, NullPointerException, ServiceFailure;

}
