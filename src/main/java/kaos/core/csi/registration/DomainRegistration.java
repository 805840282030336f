/*
 * Declares domain registration, placement and removal of entities within a parent domain, and
 * registration of entity hosting environments. Its registerDomain(String) has the same signature
 * as the one in DirectoryRegistration, so one implementation serves both.
 */
package kaos.core.csi.registration;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.EntityHostEnvDescription;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.policy.guard.GuardInstantiationException;

public interface DomainRegistration{
    public void registerDomain(String domain)
        throws DirectoryFailure,
               AlreadyRegisteredException;

    /**
     * Both domain-membership methods return a KAoSEntityDescription to the caller rather than
     * void.
     */
    public KAoSEntityDescription registerEntityInDomain(DomainDescription parent,
                                                        KAoSEntityDescription child)
        throws DirectoryFailure,
               AlreadyRegisteredException;

    public KAoSEntityDescription deregisterEntityFromDomain(DomainDescription parent,
                                                            KAoSEntityDescription child)
        throws DirectoryFailure, NotRegisteredException;

    /**
     * The two boolean flags match those of registerEntityWithProperties, and guard creation may
     * fail with GuardInstantiationException.
     */
    public void registerEntityHostingEnv(EntityHostEnvDescription description,
                                         boolean registerDefaults,
                                         boolean registerGuards)
        throws DirectoryFailure,
               AlreadyRegisteredException,
               GuardInstantiationException;

    public void deregisterEntityHostingEnv(EntityHostEnvDescription description)
        throws DirectoryFailure, NotRegisteredException;
}
