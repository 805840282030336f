package kaos.core.csi.policy.enforcement;

import kaos.core.csi.extension.KAoSExtensionComponentManager;

/**
 * Interface for a Manager for a KAoS Enforcer
 * 
 * Obtain an instance of this interface from the CSIFactory:
 *  
 *   CSIFactory.getPolicyEnforcement() 
 * 
 */
public interface EnforcerManager extends KAoSExtensionComponentManager
{
    /**
     * Looks up a registered enforcer by ID; EnforcerManagerImpl casts the stored component to
     * Enforcer.
     */
    public Enforcer getEnforcer(String enforcerID);
}
