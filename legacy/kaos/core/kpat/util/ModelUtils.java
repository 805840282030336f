/*
 * Builds an in-memory model of one domain from nested schema maps and a policy map keyed by entity
 * id. createDomain walks four levels: hosts, execution environments, agent containers and agents.
 * At each level it reads the guarded entries first and the unguarded entries second. Each model
 * object is given its parent's model, plus empty child lists that are filled after it is built. At
 * every level, policies come from policyMap.get(id), whose map values are PolicyMsg objects; a
 * missing id yields an empty policy list.
 */
package kaos.core.kpat.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kaos.core.kpat.models.ModelAgent;
import kaos.core.kpat.models.ModelAgentContainer;
import kaos.core.kpat.models.ModelAgentContainerList;
import kaos.core.kpat.models.ModelAgentList;
import kaos.core.kpat.models.ModelDomain;
import kaos.core.kpat.models.ModelExecEnv;
import kaos.core.kpat.models.ModelExecEnvList;
import kaos.core.kpat.models.ModelHost;
import kaos.core.kpat.models.ModelHostList;
import kaos.core.kpat.models.ModelPolicy;
import kaos.core.kpat.models.ModelPolicyList;
import kaos.core.util.PolicyMsg;

/**
 * Has only static members, so it is used without an instance; the constants below are the keys
 * read from the nested schema maps.
 */
public class ModelUtils  {

    /**
     * Key of the domain schema entry holding the domain id as a String; that id is also the lookup
     * key for domain-level policies.
     */
    static public final String DOMAIN_NAME = "Domain_Name";
    /**
     * Each of these paired keys names a map from entity id to that entity's schema; a level with a
     * guarded and an unguarded key is read in two passes, guarded first.
     */
    static public final String UNGUARDED_HOSTS= "UNGUARDED_HOSTS";
    static public final String GUARDED_HOSTS= "GUARDED_HOSTS";
    static public final String UNGUARDED_EXEC_ENVS= "UNGUARDED_EXEC_ENVS";
    static public final String GUARDED_EXEC_ENVS= "GUARDED_EXEC_ENVS";
    /**
     * Container maps sit inside an execution environment's schema; their values are container
     * schema maps, which may hold their own agent maps.
     */
    static public final String GUARDED_CONTAINERS= "GUARDED_CONTAINERS";
    static public final String UNGUARDED_CONTAINERS= "UNGUARDED_CONTAINERS";
    /**
     * Agent maps map agent id to the agent's name as a String, not to a nested schema map as the
     * other levels do.
     */
    static public final String GUARDED_AGENTS= "GUARDED_AGENTS";
    static public final String UNGUARDED_AGENTS= "UNGUARDED_AGENTS";
    static public final String RUNNING_ENTITIES = "Running_Entities";
    /**
     * Key for the List of guards, read only on the guarded pass for hosts, execution environments
     * and containers; if the key is absent, null is passed to the constructor.
     */
    static public final String MY_GUARDS = "My_Guards";
    /**
     * Key of the display name in a host schema; it is used only for hosts, while lower levels are
     * named by their id alone.
     */
    static public final String HOST_NAME = "Name";

    /**
     * domainSchema must hold DOMAIN_NAME, and policyMap must be non-null because it is queried for
     * every entity id. A wrong value type throws ClassCastException, and a host id whose schema
     * value is null throws NullPointerException when its name is read. The domain is returned with
     * all levels attached through the lists given to each constructor.
     */
    public static ModelDomain createDomain( Map domainSchema, Map policyMap) {

        // table owner-id -> owner
        Hashtable ownerTbl = new Hashtable();

        // create domain
        String domainId = (String)domainSchema.get(DOMAIN_NAME);

        // create list of policies
        ModelPolicyList domainPolicies = new ModelPolicyList();
        // The inner map's keys are ignored and only its values are wrapped; for example, two
        // PolicyMsg values under the domain id give a domain policy list of two ModelPolicy
        // objects.
        Map domainPolicyMap = (Map) policyMap.get(domainId);
        if (domainPolicyMap != null){
            for (Iterator policies = domainPolicyMap.values().iterator();
                 policies.hasNext();) {
                PolicyMsg policy = (PolicyMsg) policies.next();
                ModelPolicy modPolicy = new ModelPolicy(policy);
                domainPolicies.add(modPolicy);
            }
        }

        // The host list starts empty and is handed to the domain before any host exists; hosts
        // added to it later are the domain's hosts.
        ModelHostList hosts = new ModelHostList();
        ModelDomain domain = new ModelDomain(domainId, false, domainPolicies, hosts);

        // Pass selector for the host loop: the first pass reads GUARDED_HOSTS, the tail of the
        // loop switches it to UNGUARDED_HOSTS, and the second pass breaks.
        String guardedOrNot = GUARDED_HOSTS;

        // Runs exactly twice; the exit test depends only on guardedOrNot, so it holds even when
        // both host maps are missing.
        while (true) {
            Map hostMap = (Map) domainSchema.get(guardedOrNot);

            // A missing guarded or unguarded host map just skips that pass; the other pass still
            // runs.
            if (hostMap != null) {
                for (Iterator iterator = hostMap.keySet().iterator(); iterator.hasNext();) {
                    String hostId = (String) iterator.next();
                    Map hostSchema = (Map) hostMap.get(hostId);
                    // The host schema is assumed non-null here; a null value under a host id fails
                    // at this lookup.
                    String hostName = (String) hostSchema.get(HOST_NAME);

                    ModelPolicyList hostPolicies = new ModelPolicyList();
                    Map hostPolicyMap = (Map) policyMap.get(hostId);
                    if (hostPolicyMap != null){
                        for (Iterator policies = hostPolicyMap.values().iterator();
                             policies.hasNext();) {
                            PolicyMsg policy = (PolicyMsg) policies.next();
                            ModelPolicy modPolicy = new ModelPolicy(policy);
                            hostPolicies.add(modPolicy);
                        }
                    }

                    // Empty list handed to the host at construction; execution environments added
                    // to it below become the host's children.
                    ModelExecEnvList execEnvs = new ModelExecEnvList();
                    ModelHost host = null;
                    // create a modeling object for this host
                    // 1. if host was GUARDED then record who is guarding it
                    if (guardedOrNot.equals(GUARDED_HOSTS)) {
                        // Taken from the host schema only on the guarded pass; the unguarded
                        // constructor below takes no guard list at all.
                        List guardList = (List) hostSchema.get(MY_GUARDS);
                        host =
                                new ModelHost(hostName,
                                              hostId,
                                              "unknown", "unknown",
                                              guardList,
                                              hostPolicies,                                              execEnvs,
                                              domain);
                    }
                    // 2. if not guarded then create a host without a guard list
                    else {
                        // Same values as the guarded branch except the guard list, with the domain
                        // as parent.
                        host = new ModelHost(hostName,
                                             hostId,
                                             "unknown", "unknown",
                                             hostPolicies,
                                             execEnvs,
                                             domain);
                    }


                    // Recorded under the schema key, not the display name, so two hosts with the
                    // same name but different ids are both kept.
                    ownerTbl.put(hostId, host);
                    // The host joins the domain list before its execution environments are built;
                    // they reach the host through execEnvs, which it already holds.
                    hosts.add(host);

                    // Same two-pass scheme one level down, reading execution environment maps from
                    // this host's schema.
                    String guardedOrNot2 = GUARDED_EXEC_ENVS;

                    while (true) {
                        Map execEnvMap = (Map) hostSchema.get(guardedOrNot2);

                        if (execEnvMap != null) {
                            for(Iterator iterator2 = execEnvMap.keySet().iterator(); iterator2.hasNext();)
                            {
                                String execEnvId = (String)iterator2.next();
                                // Unlike a host schema, an execution environment schema is read
                                // only for guard, container and agent keys, so it carries no name.
                                Map execEnvSchema = (Map)execEnvMap.get(execEnvId);
                                ModelPolicyList execEnvPolicies = new ModelPolicyList();
                                Map execEnvPolicyMap = (Map) policyMap.get(execEnvId);
                                if (execEnvPolicyMap != null){
                                    for (Iterator policies = execEnvPolicyMap.values().iterator();
                                         policies.hasNext();) {
                                        PolicyMsg policy = (PolicyMsg) policies.next();
                                        ModelPolicy modPolicy = new ModelPolicy(policy);
                                        execEnvPolicies.add(modPolicy);
                                    }
                                }

                                // Both lists are handed to the execution environment empty;
                                // containers fill the first, and agents placed directly in the
                                // environment fill the second.
                                ModelAgentContainerList containers = new ModelAgentContainerList();
                                ModelAgentList agents = new ModelAgentList();
                                ModelExecEnv execEnv = null;

                                // create a modeling object for this execEnv
                                // 1. if execEnv was GUARDED then record who is guarding it
                                if (guardedOrNot2.equals(GUARDED_EXEC_ENVS)) {
                                    List guardList = (List) execEnvSchema.get(MY_GUARDS);
                                    execEnv =
                                            new ModelExecEnv(execEnvId,
                                                             guardList,
                                                             execEnvPolicies,
                                                             containers,
                                                             agents,
                                                             host);
                                }
                                // 2. if not guarded then create an execEnv without a guard list
                                else {
                                    // On the unguarded pass no guard list is read, even if
                                    // MY_GUARDS is present in the schema.
                                    execEnv =
                                            new ModelExecEnv(execEnvId,
                                                             execEnvPolicies,
                                                             containers,
                                                             agents,
                                                             host);
                                }


                                // Indexed before its containers and agents are built, so the table
                                // holds every level in the order of the walk.
                                ownerTbl.put(execEnvId, execEnv);
                                execEnvs.add(execEnv);

                                // This loop differs from the others: it exits only after the
                                // unguarded pass has also read the agents placed directly in the
                                // execution environment.
                                String guardedOrNot3 = GUARDED_CONTAINERS;

                                while (true) {
                                    Map containerMap = (Map) execEnvSchema.get(guardedOrNot3);

                                    // Only the container map is inside this check, so agents
                                    // placed directly in the execution environment are still read
                                    // below when both container maps are missing.
                                    if (containerMap != null) {
                                        // process containers
                                        for(Iterator iterator3 = containerMap.keySet().iterator(); iterator3.hasNext();)
                                        {
                                            String containerId = (String)iterator3.next();
                                            Map containerSchema = (Map)containerMap.get(containerId);
                                            ModelPolicyList containerPolicies = new ModelPolicyList();
                                            Map containerPolicyMap = (Map) policyMap.get(containerId);
                                            if (containerPolicyMap != null){
                                                for (Iterator policies = containerPolicyMap.values().iterator();
                                                     policies.hasNext();) {
                                                    PolicyMsg policy = (PolicyMsg) policies.next();
                                                    ModelPolicy modPolicy = new ModelPolicy(policy);
                                                    containerPolicies.add(modPolicy);
                                                }
                                            }
                                            // Agents found in the container schema are added to
                                            // this list, which the container already holds.
                                            ModelAgentList containerAgents = new ModelAgentList();
                                            ModelAgentContainer container = null;

                                            // create a modeling object for this container
                                            // 1. if container was GUARDED then record who is guarding it
                                            if (guardedOrNot3.equals(GUARDED_CONTAINERS)) {
                                                // A guarded container records its guard list from
                                                // its own schema, not its parent's.
                                                List guardList = (List) containerSchema.get(MY_GUARDS);
                                                container =
                                                        new ModelAgentContainer(containerId,
                                                                                guardList,
                                                                                containerPolicies,
                                                                                containerAgents,
                                                                                execEnv);
                                            }
                                            // 2. if not guarded then create a container without a guard list
                                            else {
                                                container =
                                                        new ModelAgentContainer(containerId,
                                                                                containerPolicies,
                                                                                containerAgents,
                                                                                execEnv);
                                            }

                                            // The container is indexed and attached to its
                                            // execution environment before its agents are read
                                            // from its schema.
                                            ownerTbl.put(containerId, container);
                                            containers.add(container);

                                            // create agents directly located in container
                                            String guardedOrNot4 = GUARDED_AGENTS;

                                            while (true) {
                                                Map agentMap = (Map) containerSchema.get(guardedOrNot4);

                                                if (agentMap != null) {
                                                    for(Iterator iterator4 = agentMap.keySet().iterator(); iterator4.hasNext();)
                                                    {
                                                        String agentId = (String)iterator4.next();
                                                        // The agent map value is cast straight to String as
                                                        // the name; a nested map here would throw
                                                        // ClassCastException.
                                                        String agentName = (String)agentMap.get(agentId);
                                                        ModelPolicyList agentPolicies = new ModelPolicyList();
                                                        Map agentPolicyMap = (Map) policyMap.get(agentId);
                                                        if (agentPolicyMap != null){
                                                            for (Iterator policies = agentPolicyMap.values().iterator();
                                                                 policies.hasNext();) {
                                                                PolicyMsg policy = (PolicyMsg) policies.next();
                                                                ModelPolicy modPolicy = new ModelPolicy(policy);
                                                                agentPolicies.add(modPolicy);
                                                            }
                                                        }
                                                        // TODO: record running entities
                                                        ModelAgent agent = null;

                                                        // create a modeling object for this agent
                                                        // 1. guarded agent
                                                        if (guardedOrNot4.equals(GUARDED_AGENTS)) {
                                                            // Each agent gets both its container and the
                                                            // enclosing execution environment, so it can reach
                                                            // its environment without going through the
                                                            // container.
                                                            agent = new ModelAgent(agentName,
                                                                                   agentId,
                                                                                   null,
                                                                                   agentPolicies,
                                                                                   container,
                                                                                   execEnv);
                                                        }
                                                        // 2. unguarded agents are created the same way
                                                        else {
                                                            agent = new ModelAgent(agentName,
                                                                                   agentId,
                                                                                   null,
                                                                                   agentPolicies,
                                                                                   container,
                                                                                   execEnv);
                                                        }
                                                        // The agent goes only into its container's list, not
                                                        // into the execution environment's agents list,
                                                        // which holds only agents placed directly in it.
                                                        ownerTbl.put(agentId, agent);
                                                        containerAgents.add(agent);
                                                    }
                                                }
                                                // Leaves after the unguarded agent pass; the first
                                                // pass only switches the key.
                                                if (guardedOrNot4.equals(UNGUARDED_AGENTS)) {
                                                    break;
                                                }
                                                else {
                                                    guardedOrNot4 = UNGUARDED_AGENTS;
                                                }
                                            }
                                        } // End of processing containers

                                    }

                                    // True only on the second container pass, so the direct agents
                                    // of an execution environment are read once, after all its
                                    // containers.
                                    if (guardedOrNot3.equals(UNGUARDED_CONTAINERS)) {
                                        // create agents directly located in exec env
                                        String guardedOrNot4 = GUARDED_AGENTS;

                                        while (true) {
                                            // Here agent maps come from the execution environment
                                            // schema itself, not from a container schema.
                                            Map agentMap = (Map) execEnvSchema.get(guardedOrNot4);

                                            if (agentMap != null) {
                                                for(Iterator iterator4 = agentMap.keySet().iterator(); iterator4.hasNext();)
                                                {
                                                    String agentId = (String)iterator4.next();
                                                    String agentName = (String)agentMap.get(agentId);
                                                    ModelPolicyList agentPolicies = new ModelPolicyList();
                                                    Map agentPolicyMap = (Map) policyMap.get(agentId);
                                                    if (agentPolicyMap != null){
                                                        for (Iterator policies = agentPolicyMap.values().iterator();
                                                             policies.hasNext();) {
                                                            PolicyMsg policy = (PolicyMsg) policies.next();
                                                            ModelPolicy modPolicy = new ModelPolicy(policy);
                                                            agentPolicies.add(modPolicy);
                                                        }
                                                    }

                                                    ModelAgent agent = null;

                                                    // create a modeling object for this agent
                                                    // 1. guarded agent
                                                    if (guardedOrNot4.equals(GUARDED_AGENTS)) {
                                                        // The container argument is null because this agent
                                                        // sits directly in the execution environment.
                                                        agent = new ModelAgent(agentName,
                                                                               agentId,
                                                                               null,
                                                                               agentPolicies,
                                                                               null,
                                                                               execEnv);
                                                    }
                                                    // 2. unguarded agents are created the same way
                                                    else {
                                                        agent = new ModelAgent(agentName,
                                                                               agentId,
                                                                               null,
                                                                               agentPolicies,
                                                                               null,
                                                                               execEnv);
                                                    }
                                                    ownerTbl.put(agentId, agent);
                                                    // Stored in the list the execution environment
                                                    // already holds, unlike container agents, which go
                                                    // to their container's list.
                                                    agents.add(agent);
                                                }
                                            }
                                            if (guardedOrNot4.equals(UNGUARDED_AGENTS)) {
                                                break;
                                            }
                                            else {
                                                guardedOrNot4 = UNGUARDED_AGENTS;
                                            }
                                        }
                                        // This break ends the container loop after the unguarded
                                        // pass and its direct agents; the first pass falls to the
                                        // else branch instead.
                                        break;
                                    }
                                    else {
                                        guardedOrNot3 = UNGUARDED_CONTAINERS;
                                    }

                                } // End of leg for containers

                            }
                        }

                        // Ends the execution environment loop for this host after the unguarded
                        // pass; the first pass only switches to UNGUARDED_EXEC_ENVS.
                        if (guardedOrNot2.equals(UNGUARDED_EXEC_ENVS)) {
                            break;
                        }
                        else {
                            guardedOrNot2 = UNGUARDED_EXEC_ENVS;
                        }
                    }

                }
            }

            // The host loop stops here after the unguarded pass, after which the domain is
            // complete.
            if (guardedOrNot.equals(UNGUARDED_HOSTS)) {
                break;
            }
            else {
                guardedOrNot = UNGUARDED_HOSTS;
            }

        }

        // Every child list was shared with its parent at construction, so the returned domain
        // reaches every model object built above.
        return domain;
    }

}
