/*
 * Declares the directory operations for registering and deregistering agent descriptions, changing
 * an entity's properties by name, building KAoS agent descriptions and registering domains. Only
 * signatures are given; each checked exception names a failure a caller must handle, such as a
 * directory failure or a guard that cannot be instantiated.
 */
package kaos.core.csi.registration;

import java.util.List;

import javax.agent.JasBean;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.AgentCapability;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.ModificationException;
import kaos.policy.guard.GuardInstantiationException;

public interface DirectoryRegistration{
    public void registerEntity(AgentDescription description,
                               boolean includeProperties,
                               boolean includePolicies)
        throws DirectoryFailure,
               AlreadyRegisteredException,
               GuardInstantiationException;

    public void deregisterEntity(AgentDescription description)
        throws DirectoryFailure, NotRegisteredException;

    /**
     * Takes an explicit list of Property objects, each carrying its own name, value and
     * ModificationType, instead of the two include flags of registerEntity.
     */
    public void registerEntityWithProperties(AgentDescription description,
                                             List<Property> properties,
                                             boolean registerDefaults,
                                             boolean registerGuards)
        throws DirectoryFailure,
               AlreadyRegisteredException,
               GuardInstantiationException;

    /**
     * Addresses the entity by its name string rather than by a description, so it can be used
     * without holding an AgentDescription.
     */
    public void modifyEntityProperties(String agentName, List<Property> properties)
        throws DirectoryFailure,
               NotRegisteredException,
               ModificationException;


    public KAoSAgentDescription createKAoSAgentDescription(String shortName,
                                                       String address,
                                                       List<String> ontTypes,
                                                       String classname,
                                                       JasBean jasBean);

    /**
     * Same as the overload above but also carries the agent's capabilities.
     */
    public KAoSAgentDescription createKAoSAgentDescription(String shortName,
                                                       String address,
                                                       List<String> ontTypes,
                                                       List<AgentCapability> capabilities,
                                                       String classname,
                                                       JasBean jasBean);

    public void registerDomain(String domainName)
        throws DirectoryFailure,
               AlreadyRegisteredException;

    /**
     * Variant that names a parent domain as well as the new one.
     */
    public void registerDomain(String domainName, String parent)
        throws DirectoryFailure,
               AlreadyRegisteredException;
}
