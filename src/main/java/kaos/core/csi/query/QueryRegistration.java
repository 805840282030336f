package kaos.core.csi.query;

import java.util.List;
import java.util.Map;

import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.SearchException;

import kaos.core.csi.ontology.OntologyService;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;

/**
 * Basic Directory lookup services
 * 
 * Obtain instances of this interface by using the 
 * QueryRegistrationImpl.getInstance().
 * 
 *
 */
public interface QueryRegistration
{

    /**
     * getDomain	 -	Retrieve a reference to the specified domain
     * 
     * @param domainName String - the URI specification for the domain sought
     * 
     * @return DomainDescription - a reference to the specifed domain if it exists
     * 
     * @throws DirectoryFailure
     */
    public DomainDescription getDomain( String domainName )
        throws DirectoryFailure;

    /**
     * getRootDomains - Retrieve the names of the root domains
     * 
     * @return List<String> - a list of the names of the root domains 
     * 
     * @throws DirectoryFailure
     */
    public List<String> getRootDomains() throws DirectoryFailure;

    /**
     * getActor - Retrieve a reference to an actor by agent ID (a unique name)
     * 
     * @param agentIDURI URI of the agent sought
     * 
     * @return KAoSAgentDescription - a reference to the agent
     * 
     * @throws DirectoryFailure 
     */
    public KAoSAgentDescription getActor( String agentIDURI ) 
                       throws DirectoryFailure, SearchException;
    
    /**
     * getAllAgents - Retrieve the names of all agents in the directory
     *  
     * @return List - a list of the names of all agents in the directory
     * 
     * @throws DirectoryFailure
     */
    public List getAllAgents() 
    	throws DirectoryFailure, SearchException;
    
    /**
     * getActorsFulfilling - Retrieve actors that are individuals of a given class or
     * if the class includes disjuncts, one of the disjuncts.
     *  
     * @param actorClass - URI of a class of actors
     * 
     * @return List - a List of references to actors who are individuals of the specified
     * class or one of its disjuncts
     * 
     * @throws NoSuchActorException If there are no instances of actorClass or one of its disjuncts
     * 
     * @throws DirectoryFailure
     */
    public List getActorsFulfilling( String actorClass )
        throws DirectoryFailure, NoSuchActorException;

    /**
     * getActorsWithAttributes - Retrieve actors that match the specified
     * search attributes.
     *  
     * @param searchAttributes - Map of search attributes required of the actor
     * 
     * @return List - a List of references to actors that match the
     * specified search attributes
     * 
     * @throws DirectoryFailure
     */
    public List getActorsWithAttributes( Map searchAttributes )
        throws DirectoryFailure, SearchException;
        
    /**
     * getGroupMembers - Retrieve agents who are members of the specified group.
     * 
     * @param groupName - URI of the group in question
     * 
     * @return List<KAoSAgentDescriptions> - a List of the referencs to actors 
     * who are members of the specified group OR null
     * 
     * @throws DirectoryFailure
     */
    public List getGroupMembers( String groupName )
        throws DirectoryFailure, SearchException;

    /**
     * getGroupLeaders - Retrieve agents who are leaders of the specified group.
     * 
     * @param groupName - URI of the group in question
     * 
     * @return List<KAoSAgentDescriptions> - a List of the KAoSAgentDescriptions of the actors 
     * who are leaders of the specified group OR null
     * 
     * @throws DirectoryFailure
     */
    public List getGroupLeaders( String groupName )
            throws DirectoryFailure, SearchException;

    /**
     * getGroupsLedBy - Retrieve groups that are lead by the specified agent
     * 
     * @param agentName - URI of the agent in question
     * 
     * @return List<String> - a List of the URIs of the groups 
     * that are lead by the specified group or null
     * 
     * @throws DirectoryFailure
     */
    public List getGroupsLedBy( String agentName )
            throws DirectoryFailure, OntologyService.ReasoningException,
            QueryState.UnknownConceptException;

    
    /**
     * getSubdomains - Retrieve a List of the the names of the domains that are
     * directly contained by a specified domain.
     * 
     * @param name - URI of domain from which to draw the list
     * 
     * @return List<String> - a List of the names of the domains that are subdomains
     * of the specified domain.
     * 
     * @throws DirectoryFailure
     */
    public List<String> getSubdomains( String name ) throws DirectoryFailure;

    
    /**
     * Declared inside an interface, so it is implicitly public and static and is named
     * QueryRegistration.NoSuchActorException. Suppressing the serial warning leaves it with a
     * computed serial version, so changing its members can break the deserialization of older
     * instances.
     */
    @SuppressWarnings("serial")
	public class NoSuchActorException extends Exception
    {
        public NoSuchActorException() {  super();  }
        public NoSuchActorException( String excMsg ) { super( excMsg ); }
    }
    
}
