/*
 * Converts between a PolicyMsg and a ModelDomain tree in both directions. createDomainFromMsg
 * reads only the first domain entry, then walks its hosts, VMs (built as agent containers) and
 * agents, turning each entity's vector of policy Msgs into a ModelPolicyList through
 * policyVectorToList. It links each container to both its host and the domain. createMsgFromDomain
 * goes the other way, filling a fresh PolicyMsg top-down, where each add call finds its parent by
 * domain, host, container and agent name.
 */
package KAoS.KPAT.message;

import KAoS.KPAT.models.ModelAgent;
import KAoS.KPAT.models.ModelAgentContainer;
import KAoS.KPAT.models.ModelAgentContainerList;
import KAoS.KPAT.models.ModelAgentList;
import KAoS.KPAT.models.ModelAttribute;
import KAoS.KPAT.models.ModelAttributeList;
import KAoS.KPAT.models.ModelDomain;
import KAoS.KPAT.models.ModelDomainManager;
import KAoS.KPAT.models.ModelHost;
import KAoS.KPAT.models.ModelPolicy;
import KAoS.KPAT.models.ModelPolicyList;
import KAoS.Util.Msg;

import java.util.Vector;

/**
 *  A utility class (e.g. don't need instances) for supporting the translation of ModelDomains from/to their equivalent PolicyMsg specifications.
 */

public abstract class PolicyMsgUtils {

    /**
     * Given a PolicyMsg object (as displayed from a tree observation, or as sent over a network connection), populate and display an approximation of what
     * policies have been put onto all relevant aspects of that agent, agent container, host and domain, along with what relationships exist between them.
     * @param policyMsg the message displayed/sent, from which the model domain will be created.
     * @return a ModelDomain reconstructed from the message.
     */
    public static ModelDomain createDomainFromMsg(PolicyMsg policyMsg) {
        // A null message yields null rather than an empty domain, so callers must check the
        // result.
        if (policyMsg == null) {
            return null;    //  this may be AOK for now.
        }

        Vector domainVector = policyMsg.getDomains();

        // A missing or empty domain vector is logged to stderr and answered with a domain named
        // "NO DATA" holding empty policy and container lists, not with null.
        if (domainVector == null || domainVector.size() == 0) {
            System.err.println("PolicyMsgUtils.createDomainFromMsg: no domains?!");

            return new ModelDomain("NO DATA", false, new ModelPolicyList(), new ModelAgentContainerList());
        }
        else {
            //  Only the first domain in the message is used.
            Msg msgDomain = (Msg) domainVector.elementAt(0);
            String currentDomainName = policyMsg.getDomainName(msgDomain);
            Vector msgDomainPolicies = policyMsg.getPolicies(msgDomain);
            ModelPolicyList modelDomainPolicies =
                    policyVectorToList(policyMsg.getPolicies(msgDomain));

            // The domain is built first with an empty container list because every container
            // created below needs a reference to it; the real list replaces this one once all
            // hosts are processed.
            ModelDomain modelDomain =
                    new ModelDomain(currentDomainName,
                            policyMsg.getThingIsGovernable(msgDomain),
                            modelDomainPolicies,
                            new ModelAgentContainerList()   //  will fill in later
                    );

            // The domain manager gets fixed literal strings for name, GUID, persistence and port
            // and no host at first. In the code shown it is reached only through the hosts, via
            // setDomainManager at the end of each host iteration.
            ModelDomainManager modelDomainManager =
                    new ModelDomainManager(null,
                            modelDomain,
                            "DMName!",
                            "DMGUID!",
                            "DMPers!",
                            "DMPort!",
                            new ModelPolicyList());

            // Containers are collected twice: modelHostACs holds only the current host's
            // containers, while modelACs spans every host in the domain.
            Vector hostVector = policyMsg.getHosts(msgDomain);
            ModelAgentContainerList modelACs = new ModelAgentContainerList();	//	only for this domain, of course...
            for (int j = 0; j < hostVector.size(); j++) {
                Msg msgHost = (Msg) hostVector.elementAt(j);
                String currentHostName = policyMsg.getHostName(msgHost);
                Vector msgHostPolicies = policyMsg.getPolicies(msgHost);
                ModelPolicyList modelHostPolicies = policyVectorToList(msgHostPolicies);

                // The host is created before its containers because each ModelAgentContainer below
                // takes the host as a constructor argument. Its container list and domain manager
                // are filled in by setters after the VM loop.
                ModelHost modelHost =
                        new ModelHost(currentHostName,
                                policyMsg.getThingIsGovernable(msgHost),
                                policyMsg.getHostIP(msgHost),
                                policyMsg.getHostMAC(msgHost),
                                policyMsg.getHostOS(msgHost),
                                modelHostPolicies,
                                null,
                                null);

                // With hosts [h1, h2], h1 becomes the manager's host while both hosts still point
                // to the same manager; with no hosts the manager's host stays null.
                if (j == 0) {	//	the first host becomes the DM's host
                    modelDomainManager.setDMHost(modelHost);
                }

                // Each VM entry becomes one ModelAgentContainer. Its agents are built first
                // because the container constructor takes the finished agent list.
                Vector vmVector = policyMsg.getVMs(msgHost);
                ModelAgentContainerList modelHostACs = new ModelAgentContainerList();
                for (int k = 0; k < vmVector.size(); k++) {
                    Msg msgVMVector = (Msg) vmVector.elementAt(k);
                    String currentVMName = policyMsg.getVMName(msgVMVector);
                    Vector msgVMName = policyMsg.getPolicies(msgVMVector);
                    ModelPolicyList modelACPolicies = policyVectorToList(msgVMName);
                    Vector agentVector = policyMsg.getAgents(msgVMVector);

                    ModelAgentList modelAgentList = new ModelAgentList();
                    // Agents keep the order of the message's agent vector; each reads its
                    // governable flag, GUID and persistence, and its policies come from the same
                    // helper used at every level.
                    for (int l = 0; l < agentVector.size(); l++) {
                        Msg msgAgentVector = (Msg) agentVector.elementAt(l);
                        String agentName = policyMsg.getAgentName(msgAgentVector);
                        Vector msgAgentPolicies = policyMsg.getPolicies(msgAgentVector);
                        ModelPolicyList modelAgentPolicies = policyVectorToList(msgAgentPolicies);

                        ModelAgent modelAgent =
                                new ModelAgent(agentName,
                                        policyMsg.getThingIsGovernable(msgAgentVector),
                                        policyMsg.getAgentGUID(msgAgentVector),
                                        policyMsg.getAgentPersistence(msgAgentVector),
                                        modelAgentPolicies);

                        modelAgentList.add(modelAgent);
                    }

                    // The container holds back-references to both modelDomain and modelHost, so
                    // the same object appears in the host's list and in the domain-wide list.
                    ModelAgentContainer modelAC =
                            new ModelAgentContainer(currentVMName,
                                    policyMsg.getThingIsGovernable(msgVMVector),
                                    policyMsg.getVMGuard(msgVMVector),
                                    policyMsg.getVMGUID(msgVMVector),
                                    modelAgentList,
                                    modelDomain,
                                    modelHost,
                                    modelACPolicies);

                    // Adding one object to both lists keeps the host view and the domain view in
                    // step. For example, two hosts with 3 and 1 VMs give host lists of size 3 and
                    // 1 and a domain list of size 4.
                    modelHostACs.add(modelAC);
                    modelACs.add(modelAC);
                }
                modelHost.setAgentContainerList(modelHostACs);
                modelHost.setDomainManager(modelDomainManager);
            }
            // This replaces the empty list passed to the ModelDomain constructor with the
            // containers from every host.
            modelDomain.setAgentContainerList(modelACs);

            return modelDomain;
        }
    }

    /**
     * Create a ModelPolicyList out of a vector of policy Msgs (as used in PolicyMsg "graphs").
     *
     * @param vectorPolicy the vector of policy Msgs
     * @return the populated ModelPolicyList
     */

    private static ModelPolicyList policyVectorToList(Vector vectorPolicy) {
        // An empty policy vector yields an empty list; each entry becomes exactly one ModelPolicy,
        // in vector order.
        ModelPolicyList policyList = new ModelPolicyList();

        for (int k = 0; k < vectorPolicy.size(); k++) {
            Msg msgPolicy = (Msg) vectorPolicy.elementAt(k);
            // Every string field starts as "?", so any element that is never read keeps that
            // marker in the resulting policy.
            String policyID = "?";
            String policyName = "?";
            String policyDescription = "?";
            String policyScope = "?";
            String policySubjectID = "?";
            String policySubjectName = "?";
            String policyTargetID = "?";
            String policyTargetName = "?";
            String policyType = "?";
            String policyIsInForce = "?";
            String policyIsSingleValued = "?";
            String policyIsFixedSet = "?";
            Vector policyAttrVector = null;
            // All reads share one try block in a fixed order, and the empty catch swallows any
            // exception. When a read throws, the fields read before it keep their values, while
            // that field and every later one keep their defaults, including a null attribute
            // vector. For example, if reading PolicyType throws, ID through TargetName are set,
            // but type and the three flags stay "?" and there are no attributes.
            try {
                //  Major pain: have to be able to deal with Msgs that may lack the elements we want...
                policyID = msgPolicy.getNamedString("PolicyID");
                policyName = msgPolicy.getNamedString("PolicyName");
                policyDescription = msgPolicy.getNamedString("PolicyDescription");
                policyScope = msgPolicy.getNamedString("PolicyScope");
                policySubjectID = msgPolicy.getNamedString("PolicySubjectID");
                policySubjectName = msgPolicy.getNamedString("PolicySubjectName");
                policyTargetID = msgPolicy.getNamedString("PolicyTargetID");
                policyTargetName = msgPolicy.getNamedString("PolicyTargetName");
                policyType = msgPolicy.getNamedString("PolicyType");
                policyIsInForce = msgPolicy.getNamedString("PolicyIsInForce");
                policyIsFixedSet = msgPolicy.getNamedString("PolicyIsFixedSet");
                policyIsSingleValued = msgPolicy.getNamedString("PolicyIsSingleValued");
                policyAttrVector = msgPolicy.getNamedVector("PolicyAttributes");
            }
            catch (Exception e) {
            }

            ModelAttributeList attrList = new ModelAttributeList();
            // A null attribute vector, whether missing or skipped by an exception above, gives an
            // empty attribute list rather than an error.
            if (policyAttrVector != null) {
                for (int l = 0; l < policyAttrVector.size(); l++) {
                    Msg msgPolicyAttrVector = (Msg) policyAttrVector.elementAt(l);
                    // The attribute readers are static methods on PolicyMsg, unlike the instance
                    // getters on policyMsg used in createDomainFromMsg.
                    String attrName = PolicyMsg.getAttributeName(msgPolicyAttrVector);
                    boolean attrIsSelected = PolicyMsg.getAttributeIsSelected(msgPolicyAttrVector);
                    Object attrValue = PolicyMsg.getAttributeValue(msgPolicyAttrVector);
                    ModelAttribute modelAttr =
                            new ModelAttribute(attrName, attrValue, attrIsSelected);

                    attrList.add(modelAttr);
                }
            }
            // new Boolean(String) is true only for "true" in any letter case, so "?" and any other
            // text become false. For example, "TRUE" gives true and "?" gives false. The flags go
            // to ModelPolicy as in-force, single-valued, fixed-set, while the add calls in
            // createMsgFromDomain pass in-force, fixed-set, single-valued, so keep each order
            // matched to its own signature.
            ModelPolicy modelPolicy =
                    new ModelPolicy(policyID,
                            policyName,
                            policyDescription,
                            policyScope,
                            policySubjectID,
                            policySubjectName,
                            policyTargetID,
                            policyTargetName,
                            policyType,
                            (new Boolean(policyIsInForce)).booleanValue(),
                            (new Boolean(policyIsSingleValued)).booleanValue(),
                            (new Boolean(policyIsFixedSet)).booleanValue(),
                            attrList);

            policyList.add(modelPolicy);
        }

        return policyList;
    }

    /**
     * Builds a PolicyMsg describing one domain: its policies, then each host with its policies,
     * containers, container policies, agents and agent policies, with attributes after each policy
     * where an attribute call exists.
     */
    public static PolicyMsg createMsgFromDomain(ModelDomain domain) {
        String currentDomainName;
        PolicyMsg packetMsg = new PolicyMsg();
        // Debug output is switched off on the new message before any entries are added.
        packetMsg.setDebug(false);

        currentDomainName = domain.getName();
        // The domain entry must exist first, because every later add call locates its parent
        // through currentDomainName.
        packetMsg.addDomain(currentDomainName, domain.isGovernable());

        // Each domain policy is followed at once by its attributes. The attribute call identifies
        // the policy only by domain and policy name, not by policy ID.
        for (ModelPolicy modelPolicy : (Iterable<ModelPolicy>) domain.getPolicies()) {
            packetMsg.addPolicyForDomain(currentDomainName,
                    modelPolicy.getID(),
                    modelPolicy.getName(),
                    modelPolicy.getDescription(),
                    modelPolicy.getScope(),
                    modelPolicy.getSubjectID(),
                    modelPolicy.getSubjectName(),
                    modelPolicy.getTargetID(),
                    modelPolicy.getTargetName(),
                    modelPolicy.getType(),
                    modelPolicy.isInForce(),
                    modelPolicy.isFixedSet(),
                    modelPolicy.isSingleValued());
            for (ModelAttribute modelAttribute : (Iterable<ModelAttribute>) modelPolicy.getAttributeList()) {
                packetMsg.addPolicyAttrForDomain(currentDomainName,
                        modelPolicy.getName(),
                        modelAttribute.getName(),
                        modelAttribute.getValue(),
                        modelAttribute.isSelected());
            }
        }

        // Hosts come from domain.getHosts(), and each one is added under the domain name before
        // its policies and containers, which refer to it by host name.
        for (ModelHost modelHost : (Iterable<ModelHost>) domain.getHosts()) {
            packetMsg.addHostForDomain(currentDomainName,
                    modelHost.getName(),
                    modelHost.isGovernable(),
                    modelHost.getIP(),
                    modelHost.getMAC(),
                    modelHost.getOS());

            // At host level only the policies are added; unlike the domain, VM and agent levels,
            // there is no attribute loop for host policies.
            for (ModelPolicy modelPolicy : (Iterable<ModelPolicy>) modelHost.getPolicies()) {
                packetMsg.addPolicyForHost(currentDomainName,
                        modelHost.getName(),
                        modelPolicy.getID(),
                        modelPolicy.getName(),
                        modelPolicy.getDescription(),
                        modelPolicy.getScope(),
                        modelPolicy.getSubjectID(),
                        modelPolicy.getSubjectName(),
                        modelPolicy.getTargetID(),
                        modelPolicy.getTargetName(),
                        modelPolicy.getType(),
                        modelPolicy.isInForce(),
                        modelPolicy.isFixedSet(),
                        modelPolicy.isSingleValued());
            }

            // Each container is added as a VM under its host, passing the container's guard GUID
            // and guard name.
            for (ModelAgentContainer modelAC : (Iterable<ModelAgentContainer>) modelHost.getAgentContainers()) {
                packetMsg.addVMForHost(currentDomainName,
                        modelHost.getName(),
                        modelAC.getName(),
                        modelAC.isGovernable(),
                        modelAC.getGuardGUID(),
                        modelAC.getGuardName());

                // VM policies and their attributes are keyed by domain, host and container name,
                // so container names need to be distinct within a host for the entries to land in
                // the right place.
                for (ModelPolicy modelPolicy : (Iterable<ModelPolicy>) modelAC.getPolicies()) {
                    packetMsg.addPolicyForVM(currentDomainName,
                            modelHost.getName(),
                            modelAC.getName(),
                            modelPolicy.getID(),
                            modelPolicy.getName(),
                            modelPolicy.getDescription(),
                            modelPolicy.getScope(),
                            modelPolicy.getSubjectID(),
                            modelPolicy.getSubjectName(),
                            modelPolicy.getTargetID(),
                            modelPolicy.getTargetName(),
                            modelPolicy.getType(),
                            modelPolicy.isInForce(),
                            modelPolicy.isFixedSet(),
                            modelPolicy.isSingleValued());

                    for (ModelAttribute modelAttribute : (Iterable<ModelAttribute>) modelPolicy.getAttributeList()) {
                        packetMsg.addPolicyAttrForVM(currentDomainName,
                                modelHost.getName(),
                                modelAC.getName(),
                                modelPolicy.getName(),
                                modelAttribute.getName(),
                                modelAttribute.getValue(),
                                modelAttribute.isSelected());
                    }
                }

                // Agents are added under domain, host and container name, and their policies and
                // attributes add the agent name as a further key.
                for (ModelAgent modelAgent : (Iterable<ModelAgent>) modelAC.getAgents()) {
                    packetMsg.addAgentForVM(currentDomainName,
                            modelHost.getName(),
                            modelAC.getName(),
                            modelAgent.getName(),
                            modelAgent.isGovernable(),
                            modelAgent.getGUID(),
                            modelAgent.getPersistence());

                    for (ModelPolicy modelPolicy : (Iterable<ModelPolicy>) modelAgent.getPolicies()) {
                        packetMsg.addPolicyForAgent(currentDomainName,
                                modelHost.getName(),
                                modelAC.getName(),
                                modelAgent.getName(),
                                modelPolicy.getID(),
                                modelPolicy.getName(),
                                modelPolicy.getDescription(),
                                modelPolicy.getScope(),
                                modelPolicy.getSubjectID(),
                                modelPolicy.getSubjectName(),
                                modelPolicy.getTargetID(),
                                modelPolicy.getTargetName(),
                                modelPolicy.getType(),
                                modelPolicy.isInForce(),
                                modelPolicy.isFixedSet(),
                                modelPolicy.isSingleValued());

                        for (ModelAttribute modelAttribute : (Iterable<ModelAttribute>) modelPolicy.getAttributeList()) {
                            packetMsg.addPolicyAttrForAgent(currentDomainName,
                                    modelHost.getName(),
                                    modelAC.getName(),
                                    modelAgent.getName(),
                                    modelPolicy.getName(),
                                    modelAttribute.getName(),
                                    modelAttribute.getValue(),
                                    modelAttribute.isSelected());
                        }
                    }
                }
            }
        }

        // The domain manager and its host are not written into the message, so a domain rebuilt by
        // createDomainFromMsg gets a fresh manager with the fixed literal values used there.
        return packetMsg;
    }
}
