package kaos.core.csi.query;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.SearchException;

import kaos.core.csi.ontology.OntologyService;
import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DirectoryService;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.vocabulary.GroupConcepts;
import kaos.ontology.vocabulary.KAoSSystemConcepts;

/**
 * Implementation of QueryRegistration
 * 
 * Use getInstance() and provide a specific transport.
 * String transport = CSIFactory.__TRANSPORT_HTTP; // or __TRANSPORT_LDKAoS, etc.
 * QueryRegistration qRegistration;
 * try
 * {
 *     qRegistration = QueryRegistrationImpl.getInstance( transport );
 *     ...
 * }
 * catch( Exception exc )
 * {
 *     // handle failure and exit
 * }  
 * 
 */
public class QueryRegistrationImpl implements QueryRegistration
{
    /**
     * Created eagerly but not usable until getInstance has run initialize. The private constructor
     * makes getInstance the only way to obtain it.
     */
    private static final QueryRegistrationImpl __INSTANCE =
                                                    new QueryRegistrationImpl();
    /**
     * Set only after initialize succeeds, so a failed setup leaves it false and the next
     * getInstance call retries.
     */
    private static boolean __INITIALIZED = false;

    /**
     * Assigned by initialize, so any instance returned from getInstance already has it.
     */
    private DirectoryService _dirProxy = null;
    
    private Logger _logger = Logger.getLogger( this );

    /**
     * getInstance() - obtain the Singleton for this implementation
     * 
     * @param transport the transport string defining the transport through which
     * the QueryRegistrationImpl instance is to communicate; one of the __TRANSPORT...
     * constants
     * 
     * @return QueryRegistration
     * 
     * @throws Exception if the CSI was NOT initialized corectly
     */    
    public static QueryRegistration getInstance( String transport ) 
        throws Exception
    {
        // After the first success the transport argument is ignored, and every caller shares the
        // directory proxy built for the first transport.
        if ( __INITIALIZED )
            return __INSTANCE;
        
        __INSTANCE.initialize( transport );
    
        __INITIALIZED = true;
        return __INSTANCE;
    }
    
    private QueryRegistrationImpl()
    {
    }
    
    public DomainDescription getDomain( String domainName )
        throws DirectoryFailure
    {
        // The name goes through NamespaceValidator before the lookup, as do the agent, group and
        // leader names below. getSubdomains skips this step.
        domainName = NamespaceValidator.validateURI( domainName );

        DomainDescription domDesc = _dirProxy.getDomainDescription( domainName );
        // An unknown domain surfaces as a DirectoryFailure with no message, and null is never
        // returned.
        if ( domDesc == null )
            throw new DirectoryFailure();
        
        return domDesc;
    }

    public List<String> getRootDomains() throws DirectoryFailure
    {
        return _dirProxy.getRootDomains();
    }

    /**
     * getActor - Retrieve a reference to an actor by agent ID (a unique name)
     * 
     * @param agentID URI of the agent sought
     * 
     * @return KAoSAgentDescription - a reference to the agent
     * 
     * @throws DirectoryFailure, SearchException 
     */
    public KAoSAgentDescription getActor( String agentID ) 
                       throws DirectoryFailure, SearchException
    {
        agentID = NamespaceValidator.validateURI( agentID );

        KAoSAgentDescription agentDesc = null;

        agentDesc = _dirProxy.getAgentDescriptionForAgentID( agentID );
        // The returned description is handed this directory proxy.
        agentDesc.addDirProxy( _dirProxy );
        
        return agentDesc;
    }
    
    /**
     * getAllAgents - Retrieve the names of all agents in the directory,
     * excluding directory services
     *  
     * @return List - a list of agent names, or null if the directory
     * returned no list
     * 
     * @throws DirectoryFailure
     */
    public List getAllAgents() 
    	throws SearchException, DirectoryFailure
    {
        List agVec = _dirProxy.getAllAgentsInDirectory();

        // A null list from the directory is returned as null, not as an empty list.
        if ( agVec == null )
            return null;

        // The capacity is the unfiltered size, which is an upper bound on the result.
        Vector agWithDirectory = new Vector( agVec.size() );

        for ( Iterator iter = agVec.iterator(); iter.hasNext(); )
        {
            // Every entry must be a KAoSAgentDescription; anything else raises ClassCastException.
            KAoSAgentDescription agDesc = (KAoSAgentDescription )( iter.next() );
            
            Map types = agDesc.getEntityOntologicalTypes();
            
            // Entries typed as the KAoS directory service are left out, and so are entries without
            // a name.
            if ( types.containsKey( KAoSSystemConcepts.KAoSDirectoryService() ) )
                continue;
            
            String agName = agDesc.getEntityNameAsString();
            if ( agName != null )
                agWithDirectory.add( agName );
        }
        
        if ( _logger.isEnabledFor( 4 ) )
        {
            logMessage( ".getAllAgents: returning \n" + agWithDirectory,
                        4);
        }

        return agWithDirectory;
    }
    
    /**
     * getActorsFulfilling - Currently always returns an empty List.
     *  
     * @param actorClass - URI of a class of actors
     * 
     * @return List - an empty List
     * 
     * @throws DirectoryFailure
     */
    public List getActorsFulfilling( String actorClass )
        throws DirectoryFailure, NoSuchActorException
    {
        List al = new ArrayList();
    	
    	return al;
    }

    /**
     * getActorsWithAttributes - Retrieve actors with the specified attributes
     *  
     * @param searchAttributes - Map of search attributes passed to the directory search
     * 
     * @return List - a List of KAoSAgentDescriptions of the actors matching the
     * search attributes
     * 
     * @throws DirectoryFailure
     */
    public List getActorsWithAttributes( Map searchAttributes )
        throws DirectoryFailure, SearchException
    {
        List reus = new ArrayList();
    	
    	DefaultKAoSAgentDescription searchDesc = 
            				new DefaultKAoSAgentDescription();
    	
    	// The directory search takes its criteria as one map stored under this key of an otherwise
    	// empty description.
    	searchDesc.set( "kaos.core.service.directory.search-params", 
    			        searchAttributes );

    	DirectoryService dirService;

    	try
    	{
    	    dirService = _dirProxy;

    	    AgentDescription[] acResults = 
    	        dirService.search( searchDesc );
    	    
    	    // A null or empty result array yields an empty list, never null.
    	    if ( ( acResults != null ) && ( acResults.length != 0 ) )
    	    {
    	        for ( int i = 0; i < acResults.length; i++ )
    	        {
    	            // Results that are not KAoSAgentDescriptions are dropped without notice.
    	            if ( acResults[ i ] instanceof KAoSAgentDescription )
    	            {
                        reus.add( ( KAoSAgentDescription )( acResults[ i ] ) );
    	            }
    	        }
    	        
    	        if ( _logger.isEnabledFor( 4 ) )
    	        {
    	            logMessage( "getActorsWithAttributes: returning "
    	                        +"List : " + reus,
    	                        4);
    	        }
    	    }    	            
    	}
    	catch ( DirectoryFailure dirExc )
    	{
    	    throw dirExc;
    	}
    	
        return reus;
    }
    
    /**
     * getGroupMembers - Retrieve a vector of actors who are members of the
     * specified group.
     * 
     * @param groupName - URI of the group in question
     * 
     * @return List of references to actors who are members of the specified group
     * 
     * @throws DirectoryFailure
     */
    public List getGroupMembers( String groupName )
        throws DirectoryFailure, SearchException
    {
    	// Membership is searched as a domain-names criterion holding a one-element Vector with the
    	// validated group URI.
    	Hashtable ht = new Hashtable( 1 );
    	Vector vec = new Vector();
    	groupName = NamespaceValidator.validateURI( groupName );
    	vec.add( groupName );
    	
    	ht.put( "kaos.core.service.directory.domain-names", vec );
    	
    	return getActorsWithAttributes( ht );	
    }

    /**
     * getGroupLeaders - Retrieve a vector of actors who are leaders of the
     * specified group.
     * 
     * @param groupIdentifier - URI of the group in question
     * 
     * @return List<KAoSAgentDescription>- a List of KAoSAgentDescriptions of actors who are 
     * leaders of the specified group
     * 
     * @throws DirectoryFailure
     */
    public List getGroupLeaders( String groupIdentifier )
            throws DirectoryFailure, SearchException
    {
        groupIdentifier = NamespaceValidator.validateURI( groupIdentifier );

        Hashtable searchAttributes = new Hashtable();
        
        // Leaders are found by searching on isLeaderOf with the group as its value.
        searchAttributes.put( GroupConcepts.isLeaderOf(), groupIdentifier );
        
        return getActorsWithAttributes( searchAttributes );
    }

    /**
     * getGroupsLedBy - Retrieve groups that are lead by the specified agent
     * 
     * @param agentName - URI of the agent in question
     * 
     * @return List<String> - a List of the URIs of the groups 
     * that are lead by the specified agent
     * 
     * @throws DirectoryFailure
     */
    public List getGroupsLedBy( String agentName )
            throws DirectoryFailure, OntologyService.ReasoningException,
                   QueryState.UnknownConceptException
    {
        agentName = NamespaceValidator.validateURI( agentName );

        // The property comes first and the agent second. The set is copied into a new list, and a
        // null set makes the ArrayList constructor throw NullPointerException.
        Set groups = _dirProxy.getValuesForProperty( GroupConcepts.isLeaderOf(), agentName );
        
        return new ArrayList( groups );
    }

    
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
    public List<String> getSubdomains( String name ) throws DirectoryFailure
    {
        // The name is passed on without URI validation, unlike in the other lookups.
        return _dirProxy.getSubdomains( name );
    }

    private void initialize( String transport )
    throws Exception
    {
        try
        {
            // Any failure is replaced by a new Exception that names the transport, and the
            // original cause is not attached.
            _dirProxy = KAoSGuardBootstrapper.getKAoSDirectoryProxyForTransport( transport );
        }
        catch ( Exception exc )
        {
            throw new Exception( "    \n\n    *** QueryStateImpl: unable to "
                                +"obtain a reference the DirectoryService for"
                                +" transport: "
                                +transport
                                +"!" );
        }
    }

    protected void logMessage( String msg, int level )
    {
        // Logs whatever the level is; callers check isEnabledFor first.
        _logger.logMessage( msg, level );
    }

    protected void logMessage( String msg,
                               Exception exc,
                               int level )
    {
        _logger.logMessage( msg, exc, level );
    }
    
}
