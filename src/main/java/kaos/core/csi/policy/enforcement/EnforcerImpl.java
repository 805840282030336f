/*
 * Base enforcer that makes itself ready while it is being constructed. It looks up the
 * EnforcerManager through CSIFactory, registers itself, then fetches the PolicyChecking service
 * for subclasses through _policyChecking. Only when all three steps succeed is the enforcer
 * enabled. A failure prints a message, but the object is still constructed and stays disabled.
 */
package kaos.core.csi.policy.enforcement;

import java.util.Vector;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.util.Logger;

/**
 * Base class for KAoS enforcers
 * 
 *
 */
public class EnforcerImpl
	extends KAoSExtensionComponentImpl
    implements Enforcer
{

    protected Logger              _logger = Logger.getLogger( this );
    protected PolicyChecking      _policyChecking;

    private EnforcerManager  _enforcerManager;

    public EnforcerImpl( String enforcerName, Vector ontologicalTypes )
    {
        super( enforcerName, ontologicalTypes );
        // Initialization runs inside the constructor right after super, so the enforcer registers
        // itself before any subclass constructor body has run.
        if(!this.initEnforcer())
        	System.out.println(" Unable to initialize Enforcer!  Exiting...");
    }

    public EnforcerImpl( String enforcerName, String ontologicalTypesStr )
    {
        super( enforcerName, ontologicalTypesStr );
        if(!this.initEnforcer())
        	System.out.println(" Unable to initialize Enforcer!  Exiting...");
    }
    
    private boolean initEnforcer()
    {
        setEnabledStatus(false);
        
        if (!initEnforcerManager()) return false;
        
    	// Registration comes before the policy lookup, so if the lookup fails the enforcer stays
    	// registered but disabled.
    	if (!_enforcerManager.registerComponent((Enforcer) this))
    			return false;
    		
    	try
    	{
			_policyChecking = CSIFactory.getPolicyChecking();
		}
		catch (Exception e)
		{
			e.printStackTrace();
            System.out.println(" Unable to obtain Policy Checking service for the Enforcer!  Exiting...");
            return false;
		}
		setEnabledStatus(true);
		return true;
    }
    
    private boolean initEnforcerManager()
    {
        try
        {
            _enforcerManager = CSIFactory.getPolicyEnforcement();
            return true;
        }
        catch ( Exception exc )
        {
            exc.printStackTrace();
            if ( _logger.isEnabledFor( 3 ) )
                _logger.logMessage( ".initEnforcerManager: "
                                    +"Unable to obtain a reference to the "
                                    +"EnforcerManager! ",
                                    3 );
            return false;
        }
    }

	public static void main(String[] args) {
	}
}
