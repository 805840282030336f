/*
 * Checks each communication action against policy before it is allowed, throwing on denial. The
 * constructor names the enforcer after the VM, declares CommunicationAction as the action type it
 * controls, and leaves it disabled. The first authorizeCommunicationAction call, and every later
 * one while disabled, runs initializeServices: it sets the call's transport on CSIFactory, fetches
 * the PolicyChecking service and registers with the EnforcerManager, and only a successful
 * registration enables the enforcer. Each call then builds an attribute map from the non-null
 * arguments, wraps it with the sender in an action description and asks policy checking, turning a
 * denial into a KAoSSecurityException that names sender and receiver.
 */
package kaos.core.csi.policy.enforcement;

import java.net.URISyntaxException;
import java.util.HashMap;

import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.Logger;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.GroupConcepts;

/**
 * Implementation of a generic KAoS enforcer that enforces communication actions.  
 * 
 * Insert implementing classes as key/value pairs in 
 * the configuration file referenced by the system property "kaos.enforcer".
 * Example:
 *   kaos.enforcer=C:\kaos\config\guard\enforcer.properties
 *   
 */
public class CommunicationActionEnforcerImpl
	extends KAoSExtensionComponentImpl
    implements CommunicationActionEnforcer
{

    /**
     * Prefix of the enforcer name; initializeVars appends the VM id to it.
     */
    private static final String _ENFORCER_ROOT = "CSI-COMM-ENFORCER-FOR-VM-";

    private String _enforcerID     = null;
    /**
     * Stays false until registration succeeds; while false, every authorization call retries
     * initializeServices first.
     */
    private boolean _enforcerEnabled = false;

    /**
     * Assigned by initializeServices and null before that runs.
     */
    private PolicyChecking _policyChecking;
    
    private Logger _logger = Logger.getLogger( this );

    public CommunicationActionEnforcerImpl()
    {
        super();
        initializeVars();
    }

    public String getName()
    {
        return _enforcerID;    
    }
    
    /**
     * Takes effect only while the ID is null; initializeVars assigns it in the constructor, so
     * calls made after construction leave it unchanged.
     */
    public void setName( String name )
    {
        if ( _enforcerID == null )
            _enforcerID = name;
    }

    /**
     * Setting false makes the next authorization call rerun initializeServices with that call's
     * transport.
     */
    public void setEnabledStatus( boolean status )
    {
        _enforcerEnabled = status;
    }

    public boolean getEnabledStatus()
    {
        return _enforcerEnabled;
    }

    public void setProperties( ServiceProperties props )
    {
        // Not currently implemented    
    }

    public void authorizeCommunicationAction( String senderID, 
                                         String destinationID, 
                                         String contentLanguage,
                                         String communicationGroupID,                                         
                                         String transport )
    	throws KAoSSecurityException, 
    		   NullPointerException,
    		   ServiceFailure
    {
        // The transport argument is consulted only here, so once enabled, later calls ignore their
        // transport value. Any initialization failure, including refused registration, is printed
        // and surfaces as ServiceFailure.
        if ( !_enforcerEnabled )
        {
            try
            {
                initializeServices( transport );
            }
            catch ( Exception exc )
            {
                exc.printStackTrace();
                throw new ServiceFailure( "Unable to obtain policy service!" );
            }
        }

        // simple check of connection ID to ensure that agent ID has been associated 
        if ( senderID == null )
        {
            // The null check runs after initialization, so a null sender still triggers it; the
            // bare NullPointerException is how callers tell a syntactic error from a policy
            // denial.
            if ( _logger.isEnabledFor( 3 ) )
                _logger.logMessage( "authorizeCommunicationAction: actorID "
                                    +"null, unable to authorize for:\n"
                                    +" destination:\n "
                                    + destinationID
                                    +"\n carriesMessage: "
                                    + contentLanguage
                                    +"\n hasPartner: "
                                    +communicationGroupID,
                                    3 );
            throw new NullPointerException();
        }

        String carriesMessage = contentLanguage;

        // Only non-null arguments become attributes, and transport never does; for example,
        // destination "d" with the other three null gives a one-entry map with hasDestination
        // mapped to "d".
        HashMap actionAttributes = new HashMap();

        if ( destinationID != null )
            actionAttributes.put( ActionConcepts.hasDestination(), 
                                  destinationID );

        if ( contentLanguage != null )
            actionAttributes.put( ActionConcepts.carriesMessage(), 
                    carriesMessage );

        if ( communicationGroupID != null )
            actionAttributes.put( GroupConcepts.hasPartner(), 
                                  communicationGroupID );

        ActionInstanceDescriptionImpl action = null;
        try
        {
            action = new ActionInstanceDescriptionImpl( null,
                                                        ActionConcepts.CommunicationAction(),
                                                        senderID,
                                                        actionAttributes
                                                       );
            // Returns normally when permitted; a denial arrives as KAoSSecurityException.
            _policyChecking.checkPermission( action, null );
        }
        catch ( KAoSSecurityException kscExc )
        {
            kscExc.printStackTrace();
            // The original exception's message is replaced by one naming only sender and receiver,
            // which prints "null" when destinationID was null.
            throw new KAoSSecurityException("\n\n  !!!! SECURITY VIOLATION !!!!\n\n"
                                            +"  CommunicationAction NOT ALLOWED BETWEEN: "
                                            +"\n\n  SENDER:   "
                                            + senderID
                                            +"\n  RECEIVER: "
                                            + destinationID
                                            +"\n\n");
        }
        catch ( NullPointerException npExc )
        {
            // NullPointerException and ServiceFailure pass through unchanged, so callers can still
            // tell them apart from a denial.
            throw npExc;
        }
        catch ( ServiceFailure failExc )
        {
            throw failExc;
        }
        catch ( URISyntaxException e )
        {
        	e.printStackTrace();
        	// A URISyntaxException from the try block becomes a ServiceFailure with no message.
        	throw new ServiceFailure();
        }

    }

    protected void initializeVars()
    {
        _enforcerID   = _ENFORCER_ROOT + ExecEnvUtility.getVMID();
        addOntologicalAttribute( ActionConcepts.CommunicationAction() );
        
        // Leaving this false makes the first authorization call perform initializeServices.
        _enforcerEnabled = false;
    }

    protected void initializeServices( String transport ) throws Exception
    {
        CSIFactory.setCurrentTransport( transport );
        _policyChecking = CSIFactory.getPolicyChecking();
        // If registration returns false, _policyChecking is already set but the enforcer stays
        // disabled, and the thrown exception lists its name and controlled action types.
        if ( CSIFactory.getPolicyEnforcement().registerComponent( this ) )
            _enforcerEnabled = true;
        else 
            throw new Exception( "Unable to register with EnforcerManager.  "+
                                 "Enforcer name: " + getName() + "\n"+
                                 " controlled actions: " + 
                                 getOntologicalAttributes());
    }

}
