package kaos.domain.management;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.SearchException;

import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;

/**
 * A domain directory service maintains information about domains and agent membership in domains.
 */
public interface DomainDirectoryService extends AgentDirectoryService {
    /**
     * Returns true if entity is a member of given domain.
     *
     * @param entityName name of entity to check
     * @param domainName name of domain to check
     */
    boolean isEntityInDomain(
            String entityName,
            String domainName) throws DirectoryFailure;

    /**
     * Returns a List of all of the agent descriptions in the directory.
     */
    List<AgentDescription> getAllAgentsInDirectory() throws DirectoryFailure;

    /**
     * Returns a List of all of the agent descriptions for the named domain.
     *
     * @param domainName the name of the domain
     */
    List<AgentDescription> getAllAgentsInDomain(String domainName) throws DirectoryFailure;

    /**
     * Returns a List of all of the domain descriptions in the directory.
     */
    List<DomainDescription> getAllDomainsInDirectory() throws DirectoryFailure;

    /**
     * Returns a List of all of the domain guard descriptions in the directory.
     */
    List<DomainDescription> getAllGuardsInDirectory() throws DirectoryFailure;

    /**
     * Returns the descriptions of the domains whose guard has the given name; the shape of each
     * entry is left to the implementation.
     */
    List<DomainDescription> getDomainDescriptionsForGuard(String guardName) throws DirectoryFailure;

    /**
     * Returns the structure of the named domain as a raw, untyped Map, so callers must know the
     * key and value types the implementation puts in it.
     */
    Map getDomainStructure(String domainName) throws DirectoryFailure;

    /**
     * Returns the AgentDescription with the given agentID.
     *
     * @param agentID a String that uniquely identifies an agent
     * @return the AgentDescription with the associated agentID
     * @throws SearchException If the directory has more than one AgentDescription with the matching agentID
     */
    KAoSAgentDescription getAgentDescriptionForAgentID(String agentID) throws SearchException, DirectoryFailure;

    /**
     * Removes an execution environment from the directory.
     *
     * @param execEnvName name of execution environment
     */
    void removeExecEnv(String execEnvName) throws DirectoryFailure;

    /**
     * Returns a list of all the domains that have no parent domain.
     */
    List<String> getRootDomains() throws DirectoryFailure;

    /**
     * Returns a list of domain names representing the immediate subdomains of the passed domain.
     */
    List<String> getSubdomains(String domainName) throws DirectoryFailure;

    /**
     * Returns the DomainDescription identified by the passed domain name.
     */
    DomainDescription getDomainDescription(String domainName) throws DirectoryFailure;

    /**
     * Returns names of currently known peer domain directories
     */
    Set<String> getPeerDirectories() throws DirectoryFailure;

    /**
     * Subscribe to peer directory and run callback on notification
     */
    void subscribeToPeerDirectory(
            String peerDirectoryName,
            Map<String, Hashtable> callback) throws DirectoryFailure;

    /**
     * Remove subscription to peer directory
     */
    void unsubscribeToPeerDirectory(
            String peerDirectoryName,
            Map<String, Hashtable> callback) throws DirectoryFailure;

    /**
     * Return subscriptions from peers
     */
    Map<String, Set<Hashtable>> getSubscriptionsFromPeers() throws DirectoryFailure;

    /**
     * Return subscriptions to peers
     */
    HashMap<String, Map<String, Set<Hashtable>>> getSubscriptionsToPeers() throws DirectoryFailure;
}
