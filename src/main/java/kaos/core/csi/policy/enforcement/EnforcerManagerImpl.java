/*
 * Keeps the single manager, a component group named "Enforcers", that holds the enforcers.
 * getInstance creates it on the first call and returns the same instance afterwards.
 * loadConfiguration reads the properties file named by the kaos.enforcer system property. For each
 * entry it creates the class named by the first token of the value through its no-argument
 * constructor and registers it as an ActionEnforcer. A missing property or file is only logged at
 * level 4.
 */
package kaos.core.csi.policy.enforcement;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import kaos.core.csi.extension.KAoSExtensionComponentManagerImpl;
import kaos.core.util.Logger;
import kaos.policy.enforcement.ActionEnforcer;

/**
 * 
 * Enforcer component manager
 * 
 */
public class EnforcerManagerImpl
	extends KAoSExtensionComponentManagerImpl
    implements EnforcerManager
{

    private static final long serialVersionUID = -7635148275549105848L;

	private static EnforcerManagerImpl __INSTANCE;
    private static boolean __INITIALIZED = false;

    private Logger _logger = Logger.getLogger( this );
    
    public final static String ENFORCER_PROPERTY = "kaos.enforcer";

    private EnforcerManagerImpl()
    {
    	super( "Enforcers");
    }

    /**
     * Obtain a reference to the EnforcerManager
     * 
     * @return The EnforcerManager
     */    
    public static EnforcerManager getInstance( )
    {
        if ( __INITIALIZED )
            return ( EnforcerManager )__INSTANCE;
        
        __INSTANCE = new EnforcerManagerImpl();
        
        __INITIALIZED = true;
        return ( EnforcerManager )__INSTANCE;
    }
    
    public Enforcer getEnforcer(String enforcerID) 
    {
        // Looks the enforcer up by ID among the registered components; the second argument is
        // passed as null.
        return (Enforcer )getComponent( enforcerID, null );
    }
    
    public void loadConfiguration()
    {
    	createActionEnforcers();
    }        

	private void createActionEnforcers()
	{
		String config = System.getProperty(ENFORCER_PROPERTY);
		if (config == null)
		{
			if (_logger.isEnabledFor(4)) 
			{
				_logger.logMessage("no enforcer configuration property found: "
									+ ENFORCER_PROPERTY
									+" (e.g. " + ENFORCER_PROPERTY 
									+ "=.\\config\\guard\\enforcer.properties)", 
									4);
			}
			return;
		}
		File configFile = new File(config);
		if (configFile.isFile())
		{
			Properties props = new Properties();
			FileInputStream input = null;
			try 
			{
				input = new FileInputStream(configFile);
				props.load(input);
			
				EnforcerManager manager = EnforcerManagerImpl.getInstance();
				
				// Entries are visited in the Properties key order; the first exception ends the
				// loop, leaving earlier enforcers registered and later ones skipped.
				for (Object key : props.keySet())
				{
					String actionBinding = props.getProperty((String) key);
					if (key.equals("http") && actionBinding.indexOf('=') > 0)
					{
						// rejoin key and binding and split them again at the '='
						String keyandbinding = (String)key + actionBinding;
						int index = keyandbinding.indexOf('=');
						key = keyandbinding.substring(0, index).trim();
						actionBinding = keyandbinding.substring(index + 1).trim();
					}
					System.out.println("creating enforcer for " + key + " using " + actionBinding);
					// Only the first space- or tab-separated token is used, so the binding "pkg.E
					// opt" loads class pkg.E and "opt" is ignored.
					Class enforcerClass = Class.forName((new StringTokenizer(actionBinding, " \t")).nextToken());
					ActionEnforcer enforcer = (ActionEnforcer) enforcerClass.newInstance(); 
					// The key is used only in the message printed above; registration ignores it,
					// and the boolean result is discarded.
					manager.registerComponent(enforcer);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Closes the stream whether or not loading succeeded, and ignores any error from
				// closing it.
				if (input != null)
					try {	input.close();	} 
					catch (Exception e) {}
				input = null;
			}	
		}
		else
		if (_logger.isEnabledFor(4)) 
		{
			_logger.logMessage("no enforcer configuration file found: "
								+ config, 
								4);
		}
	}
	
    protected void logMessage( String msg, int level )
    {
        if ( _logger.isEnabledFor( level ) )
            _logger.logMessage( msg, level );
    }
    
}
