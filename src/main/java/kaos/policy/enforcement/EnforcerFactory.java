/*
 * Contract for obtaining an enforcer for an action class, either from an actor and agent
 * repository or from an agent's name. Both ways may throw EnforcerInstantiationException.
 */
package kaos.policy.enforcement;

import kaos.core.csi.policy.enforcement.EnforcerInstantiationException;

public interface EnforcerFactory 
{
    public Enforcer getInstance( String actionClassName,
                                 Object actorObject,
                                 Object agentRepository )    throws EnforcerInstantiationException;
    
    public Enforcer getInstanceForActionForAgent( String actionClassName,
                                              String agentName )    throws EnforcerInstantiationException;
    
    
}
