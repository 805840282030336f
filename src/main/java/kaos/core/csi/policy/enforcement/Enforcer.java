package kaos.core.csi.policy.enforcement;

import kaos.core.csi.extension.KAoSExtensionComponent;

/**
 * Interface for a KAoS enforcer
 * 
 * Obtain instances of this interface using the EnforcerManager by using the method 
 * 
 *   getEnforcer( String )
 * 
 */
public interface Enforcer extends KAoSExtensionComponent
{
}
