/*
 * Keeps a nested inventory of domains, hosts, VMs and agents inside this message, and lets callers
 * attach policies at any level. Everything hangs off the DOMAIN_VECTOR symbol. Each domain Msg
 * holds a host vector, each host a VM vector and each VM an agent vector, and every level can
 * carry a POLICIES vector of policy Msgs whose attributes are themselves Msgs. Each mutator walks
 * down by name starting at getDomain and changes the innermost vector. It then stores each vector
 * back into its parent under that level's key and finally replaces the domain through setDomain,
 * so a parent must be added before its children (domain, then host, then VM, then agent). Policies
 * are matched by POLICY_ID when added or removed, but attribute updates find the policy by
 * POLICY_NAME. Booleans are stored as the strings "true" or "false" and parsed back by the static
 * getters, which work on any Msg without touching this instance.
 */
package KAoS.KPAT.message;

import KAoS.Util.Msg;
import KAoS.Util.SymbolNotFoundException;

import java.util.Vector;

public class PolicyMsg extends Msg {
    
    // Keywords for things that appear as symbols in policy messages
    
    private boolean debug_ = false;

    /**
     * Key under which this message itself stores the Vector of domain Msgs; getDomains and
     * getDomain read it, and setDomain both reads it and writes it back.
     */
    public static final String DOMAIN_VECTOR = "Domains";

    /**
     * Name key inside a domain Msg; getDomain and setDomain match domains on this string with
     * equals, so lookups are exact and case-sensitive.
     */
    public static final String DOMAIN_NAME = "DomainName";

    /**
     * Key inside a domain Msg for its Vector of host Msgs; every host, VM and agent mutator stores
     * the vector back under this key after changing something below it.
     */
    public static final String DOMAIN_HOSTS = "Hosts";

    /**
     * getHost and addHostForDomain match hosts on this value within one domain.
     */
    public static final String HOST_NAME = "HostName"; // "A machine's name"

    public static final String HOST_IP = "HostIP"; // "A machine's IP"

    public static final String HOST_MAC = "HostMAC";   // "A machine's MAC address"

    public static final String HOST_OS = "HostOS";   // "A machine's Operating System"
    
    /**
     * Key inside a host Msg for its Vector of VM Msgs.
     */
    public static final String HOST_VMS = "VMs";

    /**
     * VMs are matched by equals on this value within a single host, so the same VM name can appear
     * under different hosts.
     */
    public static final String VM_NAME = "VMName"; // "A VM's name"
    
    public static final String VM_GUID = "VMGUID"; // "A VM's GUID"
    
    public static final String VM_GUARD = "VMGuard";     //"Agent about VM"

    /**
     * Key inside a VM Msg for its Vector of agent Msgs.
     */
    public static final String VM_AGENTS = "Agents";

    /**
     * Agent lookups compare this value with equals within one VM only.
     */
    public static final String AGENT_NAME = "AgentName"; // "An Aagent's name"
    
    public static final String AGENT_GUID = "AgentGUID"; // "An Agent's guid"

    /**
     * Stored exactly as the string passed to addAgentForVM and returned unchanged by
     * getAgentPersistence.
     */
    public static final String AGENT_PERSIST = "AgentPersistence"; // "An
                                                                   // Agent's
                                                                   // persistence
                                                                   // value"

    public static final String POLICIES = "Policies";

    /**
     * Attribute updates find a policy by this name, while adding and removing a policy compare
     * POLICY_ID instead.
     */
    public static final String POLICY_NAME = "PolicyName";

    public static final String POLICY_DESC = "PolicyDescription";

    /**
     * This and the next two flag keys hold the strings "true" or "false" built by createPolicyMsg;
     * createKAoSPolicyMsg does not set any of them.
     */
    public static final String POLICY_INFORCE = "PolicyIsInForce";

    public static final String POLICY_FIXED_SET = "PolicyIsFixedSet";

    public static final String POLICY_SINGLE_VALUED = "PolicyIsSingleValued";

    /**
     * Key on a policy Msg for a Vector of attribute Msgs, each carrying the AttrName,
     * AttrIsSelected and AttrValue keys declared below.
     */
    public static final String POLICY_ATTRIBUTES = "PolicyAttributes";

    public static final String POLICY_ATTR_NAME = "AttrName";

    /**
     * Holds "true" or "false"; getAttributeIsSelected parses it and treats anything unreadable as
     * false.
     */
    public static final String POLICY_ATTR_IS_SEL = "AttrIsSelected";

    /**
     * Can hold any object, including the string "null" when setPolicyMsgAttribute was given a null
     * value.
     */
    public static final String POLICY_ATTR_VALUE = "AttrValue";

    /**
     * Governability key shared by domain, host, VM and agent Msgs; every writer in this class
     * stores it as the string form of a boolean.
     */
    public static final String GOVERNABLE = "IsGovernable";
    
    /**
     * Identity of a policy for isPolicyContained and removePolicy: two policy Msgs whose ID
     * strings are equal count as the same policy, whatever their other fields hold.
     */
    public static final String POLICY_ID = "PolicyID";
    
    public static final String POLICY_SCOPE = "PolicyScope";
    
    public static final String POLICY_SUBJECT_ID = "PolicySubjectID";
    
    public static final String POLICY_SUBJECT_NAME = "PolicySubjectName";
    
    public static final String POLICY_TARGET_ID = "PolicyTargetID";
    
    public static final String POLICY_TARGET_NAME = "PolicyTargetName";
    
    public static final String POLICY_TYPE = "PolicyType";

    /**
     * Idempotent: if a domain with this name already exists, it is left untouched, including its
     * GOVERNABLE value, and true is returned. A new domain starts with only its name and flag;
     * hosts and policies appear once later calls store them. setDomain always returns true, so
     * this method returns true in both branches.
     */
    public boolean addDomain(String domainName, boolean isGovernable) {
        boolean result = false;

        if (getDomain(domainName) == null) {
            Msg systemMsg = new Msg();
            systemMsg.addSymbol(DOMAIN_NAME, domainName);
            // Concatenating with "" turns the boolean into "true" or "false", the form
            // getThingIsGovernable parses back.
            systemMsg.addSymbol(GOVERNABLE, isGovernable + "");

            result = setDomain(domainName, systemMsg);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Builds a standalone policy Msg that is not yet attached to anything; the addPolicyFor...
     * overloads call this and then insert the result. The policyID stored here is what later add
     * and remove calls compare for duplicates and removal.
     */
    public static Msg createPolicyMsg(String policyID, 
            String policyName,
            String policyDescription, 
            String policyScope,
            String policySubjectID,
            String policySubjectName,
            String policyTargetID, 
            String policyTargetName,            
            String policyType,
            boolean isPolicyInForce, 
            boolean isPolicyFixedSet, 
            boolean isPolicySingleValued) {
        Msg policyMsg = new Msg();

        policyMsg.addSymbol(POLICY_ID, policyID);
        policyMsg.addSymbol(POLICY_NAME, policyName);
        policyMsg.addSymbol(POLICY_DESC, policyDescription);
        policyMsg.addSymbol(POLICY_SCOPE, policyScope);
        policyMsg.addSymbol(POLICY_SUBJECT_ID, policySubjectID);
        policyMsg.addSymbol(POLICY_SUBJECT_NAME, policySubjectName);
        policyMsg.addSymbol(POLICY_TARGET_ID, policyTargetID);
        policyMsg.addSymbol(POLICY_TARGET_NAME, policyTargetName);
        policyMsg.addSymbol(POLICY_TYPE, policyType);
        
        // The three flags are stored as strings so they read back the same way as the other
        // boolean keys in this class.
        policyMsg.addSymbol(POLICY_INFORCE, isPolicyInForce + "");
        policyMsg.addSymbol(POLICY_FIXED_SET, isPolicyFixedSet + "");
        policyMsg.addSymbol(POLICY_SINGLE_VALUED, isPolicySingleValued + "");

        return policyMsg;
    }
    
    /**
     * Unlike createPolicyMsg, this stores the supplied attribute vector and none of the three flag
     * keys, and it takes each subject and target name before its ID; positional callers must
     * follow this order, which is the reverse of createPolicyMsg's.
     */
    public static Msg createKAoSPolicyMsg(String policyID,
            String policyName,
            String policyDescription,
            String policyScope,
            String policySubjectName,
            String policySubjectID,
            String policyTargetName,
            String policyTargetID,
            String policyType,
            Vector policyAttributes) {
        Msg policyMsg = new Msg();
        
        policyMsg.addSymbol(POLICY_ID, policyID);
        policyMsg.addSymbol(POLICY_NAME, policyName);
        policyMsg.addSymbol(POLICY_DESC, policyDescription);
        policyMsg.addSymbol(POLICY_SCOPE, policyScope);
        policyMsg.addSymbol(POLICY_SUBJECT_NAME, policySubjectName);
        policyMsg.addSymbol(POLICY_SUBJECT_ID, policySubjectID);
        policyMsg.addSymbol(POLICY_TARGET_NAME, policyTargetName);
        policyMsg.addSymbol(POLICY_TARGET_ID, policyTargetID);
        policyMsg.addSymbol(POLICY_TYPE, policyType);
        policyMsg.addSymbol(POLICY_ATTRIBUTES, policyAttributes);
        
        return policyMsg;
    }

    /**
     * Never returns null. A policy with no attributes yields a new empty Vector that is not stored
     * on the policy, so appending to it changes nothing until it is stored back, as
     * setPolicyMsgAttribute does.
     */
    public static Vector getPolicyMsgAttributes(Msg policyMsg) {
        Vector policyAttributes = policyMsg
                .getNamedVector(PolicyMsg.POLICY_ATTRIBUTES);

        if (policyAttributes == null) {
            policyAttributes = new Vector();
        }

        return policyAttributes;
    }

    /**
     * Inserts or updates one named attribute in a policy's attribute vector and returns whether it
     * could do so. Any element without a readable name makes it print a message and return false
     * before anything changes. When no name matches, a new attribute Msg is appended. The whole
     * vector is then stored back on the policy, which is how a newly created vector becomes part
     * of it.
     */
    public static boolean setPolicyMsgAttribute(Msg policyMsg,
            String attributeName, Object attributeValue,
            boolean attributeIsSelected) {
        Vector policyAttributes = policyMsg
                .getNamedVector(PolicyMsg.POLICY_ATTRIBUTES);

        if (policyAttributes == null) {
            policyAttributes = new Vector();
        }

        Msg policyAttributeMsg = null;

        // The scan does not stop at a match, so if two attributes share a name the later one is
        // updated. For example, with attributes [A, B], setting B updates index 1 and the length
        // stays 2, while setting C appends a third entry.
        for (int i = 0; i < policyAttributes.size(); i++) {
            Msg currPolicyAttMsg = (Msg) policyAttributes.elementAt(i);

            try {
                Object currAttName = currPolicyAttMsg
                        .getSymbol(POLICY_ATTR_NAME);

                // If the stored name is null, equals throws, and the catch below turns that into a
                // false result instead of skipping the entry.
                if (currAttName.equals(attributeName)) {
                    policyAttributeMsg = currPolicyAttMsg;
                }
            } catch (Exception exc) {
                System.err.println("setPolicyMsgAttribute: bad attribute msg?");
                return false;
            }
        }

        if (policyAttributeMsg == null) {
            policyAttributeMsg = new Msg();
            policyAttributeMsg.addSymbol(POLICY_ATTR_NAME, attributeName);
            policyAttributes.addElement(policyAttributeMsg);
        }
        
        // Runs for both a matched and a newly created attribute Msg, so the selected flag and the
        // value are always written together with the name.
        policyAttributeMsg.addSymbol(POLICY_ATTR_NAME, attributeName);        
        policyAttributeMsg.addSymbol(POLICY_ATTR_IS_SEL, attributeIsSelected
                + "");

        // A null value is replaced by the literal string "null", so getAttributeValue hands back
        // "null" rather than null for such attributes.
        if (attributeValue == null) {
            attributeValue = "null";
        }
        policyAttributeMsg.addSymbol(POLICY_ATTR_VALUE, attributeValue);

        // Storing the vector under POLICY_ATTRIBUTES attaches a freshly created vector to the
        // policy; for an existing one it writes the same vector back.
        policyMsg.addSymbol(PolicyMsg.POLICY_ATTRIBUTES, policyAttributes);

        return true;
    }

    /**
     * Convenience overload that builds the policy with createPolicyMsg and defers to the Msg
     * overload, so its return value means the same thing.
     */
    public boolean addPolicyForDomain(String DomainName, 
            String policyID, 
            String policyName,
            String policyDescription, 
            String policyScope,
            String policySubjectID,
            String policySubjectName,
            String policyTargetID,
            String policyTargetName,            
            String policyType,
            boolean isPolicyInForce,
            boolean isPolicyFixedSet, 
            boolean isPolicySingleValued) {
        return addPolicyForDomain(DomainName, createPolicyMsg(policyID,
                policyName, policyDescription, policyScope, 
                policySubjectID, policySubjectName, policyTargetID, policyTargetName, 
                policyType, isPolicyInForce, isPolicyFixedSet, isPolicySingleValued));
    }

    /**
     * Attaches a policy to the domain itself rather than to a host below it. Returns false when
     * the domain is missing or when isPolicyContained reports the ID as present, which also covers
     * a policy Msg whose own ID cannot be read.
     */
    public boolean addPolicyForDomain(String DomainName, Msg policyMsg) {

        Msg DomainMsg = getDomain(DomainName);

        if (DomainMsg == null) {
            if (debug_) {
                System.err.println("addPolicyForDomain can't find domain '"
                        + DomainName + "'");
            }
            return false;
        }

        // getPolicies returns an empty vector when the domain has none, so the first policy needs
        // no special case; storing the vector under POLICIES afterwards is what attaches a new
        // list.
        Vector policies = getPolicies(DomainMsg);

        // Duplicates are judged only by POLICY_ID, so a policy with a new ID but the same name is
        // accepted.
        if (isPolicyContained(policyMsg, policies))
            return false;

        policies.addElement(policyMsg);

        if (debug_) {
            System.err.println("addPolicyForDomain: adding " + policyMsg);
        }

        if (debug_) {
            System.err.println("addPolicyForDomain: to " + DomainMsg);
        }
        DomainMsg.addSymbol(POLICIES, policies);

        if (debug_) {
            System.err.println("addPolicyForDomain: resulting in " + DomainMsg);
        }
        
        // Replaces the entry with this name in the domain vector, completing the write-back; its
        // result is always true and is not needed here.
        setDomain(DomainName, DomainMsg);

        return true;
    }

    /**
     * Removes from the domain's own list the first policy whose POLICY_ID equals that of
     * policyMsg; the other fields of policyMsg are ignored. Returns false when the domain is
     * missing, no ID matches or policyMsg has no readable ID.
     */
    public boolean removePolicyForDomain(String DomainName, Msg policyMsg) {

        Msg DomainMsg = getDomain(DomainName);

        if (DomainMsg == null) {
            if (debug_) {
                System.err.println("removePolicyForDomain can't find domain '"
                        + DomainName + "'");
            }
            return false;
        }

        Vector DomainMsgPolicyVector = getPolicies(DomainMsg);

        // removePolicy edits the vector in place and returns it, or returns null when nothing was
        // removed; on null the method returns before the domain is written back.
        Vector hostPolicies = removePolicy(policyMsg, DomainMsgPolicyVector);

        if (hostPolicies == null)
            return false;

        if (debug_) {
            System.err.println("removePolicyForDomain: removing " + policyMsg);
        }

        if (debug_) {
            System.err.println("removePolicyForDomain: to " + DomainMsg);
        }

        DomainMsg.addSymbol(POLICIES, hostPolicies);

        if (debug_) {
            System.err.println("removePolicyForDomain: resulting in "
                    + DomainMsg);
        }

        setDomain(DomainName, DomainMsg);

        return true;
    }

    /**
     * Sets one attribute on the first domain-level policy whose POLICY_NAME equals policyName. The
     * change is made on the policy Msg taken from the vector, then the vector is stored back and
     * the domain replaced, following the same write-back as the other mutators. Policies whose
     * name cannot be read are skipped silently.
     */
    public boolean addPolicyAttrForDomain(String DomainName, String policyName,
            String attributeName, Object attributeValue,
            boolean attributeIsSelected) {
        if (debug_) {
            System.err.println("addPolicyAttrForDomain "
                    + policyName + "." + attributeName);
        }

        Msg DomainMsg = getDomain(DomainName);

        if (DomainMsg == null)
            return false;

        Vector policies = getPolicies(DomainMsg);

        Msg policyMsg = null;

        // Policies are found by name, not ID, so when two policies share a name only the earlier
        // one in the list is changed.
        for (int i = 0; i < policies.size(); i++) {
            Msg currPolicy = (Msg) policies.elementAt(i);
            try {
                String currPolicyName = (String) currPolicy
                                .getNamedString(POLICY_NAME);

                if (currPolicyName.equals(policyName)) {
                    policyMsg = currPolicy;                    
                    break; //from for
                }
            } catch (Exception e) {
            }
        }

        // This message is printed even when debugging is off, unlike the missing-domain case just
        // above, which returns false silently.
        if (policyMsg == null) {
            System.err.println("addPolicyAttrForDomain: Domain, policy '"
                    + DomainName + ", " + policyName + " doesn't exist.");
            return false;
        }
        
        setPolicyMsgAttribute(policyMsg, attributeName, attributeValue,
                attributeIsSelected);
        
        DomainMsg.addSymbol(POLICIES, policies);

        setDomain(DomainName, DomainMsg);

        return true;
    }

    public boolean addPolicyAttrForHost(String DomainName, String hostName,
            String attrName, String policyName, boolean attrIsSelected) {
        System.err.println("addPolicyAttrForHost IS NOT IMPLEMENTED!");

        return false;
    }

    /**
     * Walks domain, host and VM by name, then updates the first VM policy with the given name
     * through setPolicyMsgAttribute. A missing level prints a message and returns false before
     * anything is changed. After the update the policy is put back at the index where it was
     * found, and each vector is stored in its parent from the VM outward before setDomain runs.
     */
    public boolean addPolicyAttrForVM(String DomainName, String hostName,                                      
                                      String vmName,                                      
                                      String policyName,
                                      String attributeName, 
                                      Object attributeValue,
                                      boolean attributeIsSelected) {
        // Used only in diagnostic output; for domain "lab", host "h1" and VM "vm2" it reads
        // "lab.h1.vm2".
        String vmPathName = DomainName + "." + hostName + "." + vmName;

        if (debug_) {
            System.err.println("addPolicyAttrForVM " + vmPathName + "->"
                    + attributeName);
        }

        Msg DomainMsg = getDomain(DomainName);

        if (DomainMsg == null) {
            System.err
                    .println("addPolicyAttrForVM: Can't find domain '"
                                    + DomainName + "'.");
            return false;
        }

        Vector hosts = getHosts(DomainMsg);

        if (hosts == null) {
            System.err
                    .println("addPolicyAttrForVM: No hosts in " + vmPathName);
            return false;
        }

        Msg hostMsg = getHost(hosts, hostName);

        if (hostMsg == null) {
            System.err.println("addPolicyAttrForVM: Can't find host '"
                            + hostName + "'!");
            return false;
        }

        Vector vms = getVMs(hostMsg);

        if (vms == null) {
            System.err.println("addPolicyAttrForVM: No VMs in "
                    + vmPathName);
            return false;
        }

        Msg vmMsg = getVM(vms, vmName);

        if (vmMsg == null) {
            System.err.println("addPolicyAttrForVM: Can't find VM '"
                    + vmName + "'!?");
            return false;
        }

        Vector policies = getPolicies(vmMsg);

        if (debug_) {
            System.err.println("addPolicyAttrForVM: # of policies " + policies
                            .size());
        }

        Msg policyMsg = null;
        
        // Records where the match sits so the updated policy can be set back into that same slot
        // after the attribute change.
        int policyIndex = -1;

        for (int i = 0; i < policies.size(); i++) {
            Msg currPolicy = (Msg) policies.elementAt(i);
            try {
                // A policy without a readable name throws inside this test and is skipped by the
                // empty catch, so it never matches.
                if (currPolicy
                                .getNamedString(POLICY_NAME)
                                .equals(policyName)) {
                    policyMsg = currPolicy;
                    policyIndex = i;
                    break; //from for
                }
            } catch (Exception e) {
            }
        }

        if (policyMsg == null) {
            System.err.println("addPolicyAttrForVM: Domain, policy '"
                    + DomainName + ", " + policyName + " doesn't exist.");
            return false;
        }
        
        setPolicyMsgAttribute(policyMsg, attributeName, attributeValue,
                attributeIsSelected);
        
        policies.setElementAt(policyMsg, policyIndex);
        
        // Write-back runs innermost first: policies into the VM, VMs into the host, hosts into the
        // domain, then the domain into this message; changing this order would store a parent
        // before its updated child.
        vmMsg.addSymbol(POLICIES, policies);
        hostMsg.addSymbol(HOST_VMS, vms);
        DomainMsg.addSymbol(DOMAIN_HOSTS, hosts);
        setDomain(DomainName, DomainMsg);

        return true;
    }
    
    /**
     * Same as addPolicyAttrForVM with one more level: the agent is found by name inside the VM and
     * its own policy list is searched. The write-back chain then runs agent, VM, host, domain and
     * finally setDomain.
     */
    public boolean addPolicyAttrForAgent(String DomainName, String hostName,
            String vmName, String agentName, String policyName, String attributeName,
            Object attributeValue, boolean attributeIsSelected) {
        // Used only in messages; for domain "lab", host "h1", VM "vm2" and agent "a7" it reads
        // "lab.h1.vm2.a7".
        String agentPathName = DomainName + "." + hostName + "." + vmName + "."
                + agentName;
        if (debug_) {
            System.err.println("addPolicyAttrForAgent " + agentPathName + "->"
                    + attributeName);
        }
        Msg DomainMsg = getDomain(DomainName);
        if (DomainMsg == null) {
            System.err
                    .println("addPolicyAttrForAgent: Can't find domain '"
                                    + DomainName + "'.");
            return false;
        }
        Vector hosts = getHosts(DomainMsg);
        if (hosts == null) {
            System.err.println("addPolicyAttrForAgent: No hosts in "
                    + agentPathName);
            return false;
        }
        Msg hostMsg = getHost(hosts, hostName);
        if (hostMsg == null) {
            System.err.println("addPolicyAttrForAgent: Can't find host '"
                    + hostName + "'!");
            return false;
        }
        Vector vms = getVMs(hostMsg);
        if (vms == null) {
            System.err.println("addPolicyAttrForAgent: No VMs in "
                    + agentPathName);
            return false;
        }
        Msg vmMsg = getVM(vms, vmName);
        if (vmMsg == null) {
            System.err.println("addPolicyAttrForAgent: Can't find VM '"
                    + vmName + "'!?");
            return false;
        }
        Vector agents = getAgents(vmMsg);
        if (agents == null) {
            System.err.println("addPolicyAttrForAgent: No Agents in "
                    + agentPathName);
            return false;
        }
        
        Msg agentMsg = getAgent(agents, agentName);
        
        if (agentMsg == null) {
            System.err.println("addPolicyAttrForAgent: Can't find agent '" + agentName + "'?"); 
            return false;
        }
        
        Vector policies = getPolicies(agentMsg);
        
        if (debug_) {
            System.err.println("addPolicyAttrForAgent: # of policies "
                    + policies.size());
        }
        
        // Index of the matched policy, used to set the updated Msg back into the same position in
        // the agent's list.
        int policyIndex = -1;
        
        Msg policyMsg = null;
        
        for (int i = 0; i < policies.size(); i++) {
            Msg currPolicy = (Msg) policies.elementAt(i);
            try {
                String currPolicyName = currPolicy.getNamedString(POLICY_NAME);
                
                if (currPolicyName.equals(policyName)) {
                    policyMsg = currPolicy;
                    policyIndex = i;
                    break; //from for
                }
            } catch (Exception e) {
            }
        }
        
        if (policyMsg == null) {                                  
            System.err.println("addPolicyAttrForAgent: Domain, policy '"
                    + DomainName + ", " + policyName + " doesn't exist.");
            return false;
        }
        
        setPolicyMsgAttribute(policyMsg, attributeName, attributeValue,
                attributeIsSelected);
        
        policies.setElementAt(policyMsg, policyIndex);
        
        // Each level is stored under the key that names what it holds: POLICIES on the agent,
        // VM_AGENTS on the VM, HOST_VMS on the host and DOMAIN_HOSTS on the domain.
        agentMsg.addSymbol(POLICIES, policies);
        
        vmMsg.addSymbol(VM_AGENTS, agents);
        hostMsg.addSymbol(HOST_VMS, vms);
        DomainMsg.addSymbol(DOMAIN_HOSTS, hosts);
        setDomain(DomainName, DomainMsg);
        return true;
    }    

    /**
     * Builds the policy with createPolicyMsg and defers to the Msg overload, returning its result
     * unchanged.
     */
    public boolean addPolicyForHost(String domainName, 
            String hostName,
            String policyID,
            String policyName,
            String policyDescription,
            String policyScope,
            String policySubjectID,
            String policySubjectName,
            String policyTargetID,
            String policyTargetName,
            String policyType,
            boolean isPolicyInForce,
            boolean isPolicyFixedSet,
            boolean isPolicySingleValued) {     
        return addPolicyForHost(domainName, hostName, createPolicyMsg(policyID,
                policyName, policyDescription, policyScope, 
                policySubjectID, policySubjectName, policyTargetID, policyTargetName,
                policyType, isPolicyInForce, isPolicyFixedSet, isPolicySingleValued));
    }

    /**
     * Adds a policy to one host in a domain. Returns false if the domain or host is absent, or if
     * that host's list already holds the same POLICY_ID. Duplicates are checked per host, so the
     * same policy can sit on several hosts and on the domain itself.
     */
    public boolean addPolicyForHost(String domainName, String hostName, Msg policyMsg) {

        Msg domainMsg = getDomain(domainName);

        if (domainMsg == null) {
            System.err.println("addPolicyForHost: Can't find domain '"
                            + domainName + "'!");

            return false;
        }

        Vector hosts = getHosts(domainMsg);

        if (hosts == null) {
            System.err.println("addPolicyForHost: Can't find hosts for domain '"
                            + domainName + "'!");

            return false;
        }

        Msg hostMsg = getHost(hosts, hostName);

        if (hostMsg == null) {
            System.err.println("addPolicyForHost: Can't find host '" + hostName
                            + "'!");
            return false;
        }

        // An empty vector here means the host has no policies yet; the policy is appended and the
        // vector attached when it is stored under POLICIES.
        Vector policies = getPolicies(hostMsg);

        if (isPolicyContained(policyMsg, policies))
            return false;

        policies.addElement(policyMsg);

        if (debug_) {
            System.err.println("addPolicyForHost: Adding policy vector "
                            + policies);

        }

        // The host Msg is updated first, then the hosts vector is stored in the domain and the
        // domain is replaced, so the new policy is visible from this message's DOMAIN_VECTOR.
        hostMsg.addSymbol(POLICIES, policies);

        domainMsg.addSymbol(DOMAIN_HOSTS, hosts);

        setDomain(domainName, domainMsg);

        return true;
    }

    /**
     * Removes a policy, matched by POLICY_ID, from one host's list and leaves copies on other
     * hosts or levels untouched. Returns false when the domain, the host or a matching ID is
     * missing, and in those cases nothing is written back.
     */
    public boolean removePolicyForHost(String domainName, String hostName, Msg policyMsg) {
        Msg domainMsg = getDomain(domainName);

        if (domainMsg == null) {
            System.err.println("removePolicyForHost: Can't find domain '"
                            + domainName + "'!");
            return false;
        }

        Vector hosts = getHosts(domainMsg);

        if (hosts == null) {
            System.err.println("removePolicyForHost: Can't find hosts for domain '"
                            + domainName + "'!");
            return false;
        }

        Msg hostMsg = getHost(hosts, hostName);

        if (hostMsg == null) {
            System.err.println("removePolicyForHost: Can't find host '" + hostName
                            + "'!");
            return false;
        }

        Vector hostPolicies = getPolicies(hostMsg);

        Vector newPolicies = removePolicy(policyMsg, hostPolicies);

        if (newPolicies == null)
            return false;

        if (debug_) {
            System.err.println("removePolicyForHost: inserting policy vector "
                            + newPolicies);
        }

        hostMsg.addSymbol(POLICIES, newPolicies);

        domainMsg.addSymbol(DOMAIN_HOSTS, hosts);

        setDomain(domainName, domainMsg);

        return true;
    }

    /**
     * Registers a VM under an existing host, so the domain and host must have been added first or
     * it returns false. If a VM with that name already exists it returns true and leaves that VM's
     * GOVERNABLE, guard and GUID as they were, so it cannot be used to update them.
     */
    public boolean addVMForHost(String domainName, 
            String hostName, 
            String vmName,
            boolean isGovernable, 
            String vmGuid,
            String vmGuard) {
        Msg domainMsg = getDomain(domainName);

        if (domainMsg == null) {
            System.err.println("addVMForHost: Can't find domain '"
                    + domainName + "'?");
            return false;
        }

        Vector hosts = getHosts(domainMsg);

        if (hosts == null) {
            System.err
                    .println("addVMForHost: Can't find hosts for domain '"
                            + domainName + "'?");
            return false;
        }

        Msg hostMsg = getHost(hosts, hostName);

        if (hostMsg == null) {
            System.err.println("addVMForHost: Can't find host '" + hostName
                            + "'!");
            return false;
        }

        Vector vms = getVMs(hostMsg);

        // An empty vector starts the host's VM list; it becomes part of the host only when it is
        // stored under HOST_VMS below.
        if (vms == null) {
            vms = new Vector();
        }

        // Entries whose name cannot be read or is null are skipped by the catch, so a malformed VM
        // Msg never stops a new one from being added.
        for (int i = 0; i < vms.size(); i++) {
            Msg currVM = (Msg) vms.elementAt(i);

            try {
                String currVMName = (String) currVM.getSymbol(VM_NAME);

                if (currVMName.equals(vmName)) {
                    if (debug_) {
                        System.err.println("addVMForHost: VM already exists.");    
                    }
                    
                    return true;
                }

            } catch (Exception e) {
            }
        }

        // The new VM Msg gets no agent or policy vector; getAgents and getPolicies return empty
        // ones for it until agents or policies are added.
        Msg vmMsg = new Msg();

        vmMsg.addSymbol(VM_NAME, vmName);
        vmMsg.addSymbol(GOVERNABLE, isGovernable + "");
        vmMsg.addSymbol(VM_GUARD, vmGuard);
        vmMsg.addSymbol(VM_GUID, vmGuid);

        vms.addElement(vmMsg);

        if (debug_) {
            System.err.println("*** Adding VM vector " + vms);
        }

        // Stores the VM vector in the host and the hosts in the domain before setDomain, the same
        // innermost-first order as every nested mutator.
        hostMsg.addSymbol(HOST_VMS, vms);
        domainMsg.addSymbol(DOMAIN_HOSTS, hosts);

        setDomain(domainName, domainMsg);

        return true;
    }

    /**
     * Builds the policy with createPolicyMsg and defers to the Msg overload for lookup, duplicate
     * check and insertion.
     */
    public boolean addPolicyForVM(String domainName, 
            String hostName, 
            String vmName, 
            String policyID,
            String policyName,
            String policyDescription,
            String policyScope,
            String policySubjectID,
            String policySubjectName,
            String policyTargetID,
            String policyTargetName,
            String policyType,
            boolean isPolicyInForce,
            boolean isPolicyFixedSet,
            boolean isPolicySingleValued) {
        return addPolicyForVM(domainName, hostName, vmName, createPolicyMsg(policyID, policyName,
                policyDescription, policyScope, 
                policySubjectID, policySubjectName, policyTargetID, policyTargetName, 
                policyType, isPolicyInForce, isPolicyFixedSet, isPolicySingleValued));
    }

    /**
     * Adds a policy to a VM found by domain, host and VM name. Returns false if any level is
     * missing or if that VM's list already holds the same POLICY_ID. A missing domain is reported
     * only when debugging is on, while a missing host list or host always prints.
     */
    public boolean addPolicyForVM(String domainName, 
            String hostName,
            String vmName, 
            Msg policyMsg) {
        Msg domainMsg = getDomain(domainName);

        if (domainMsg == null) {
            if (debug_) {
                System.err.println("addPolicyForVM: Can't find domain '"
                        + domainName + "'?");
            }
            return false;
        }

        Vector hosts = getHosts(domainMsg);

        if (hosts == null) {
            System.err
                    .println("addPolicyForVM: Can't find hosts for domain '"
                            + domainName + "'?");
            return false;
        }

        Msg hostMsg = getHost(hosts, hostName);

        if (hostMsg == null) {
            System.err.println("addPolicyForVM: Can't find host '" + hostName
                            + "'!");
            return false;
        }

        Vector vms = getVMs(hostMsg);

        if (vms == null) {
            System.err.println("addAgentForVM: No VMs!?");
            return false;
        }

        Msg vmMsg = getVM(vms, vmName);

        if (vmMsg == null) {
            System.err.println("addAgentForVM: Can't find VM '" + vmName + "'!?");
            return false;
        }

        Vector policies = getPolicies(vmMsg);
        
        if (debug_) {
            System.err.println("addPolicyForVM: # of policies "
                            + policies.size());    
        }

        // The duplicate check covers only this VM's list; the same ID can also exist on the VM's
        // host, its agents or other VMs.
        if (isPolicyContained(policyMsg, policies))
            return false;

        policies.addElement(policyMsg);

        // The chain stores policies into the VM, VMs into the host and hosts into the domain, then
        // replaces the domain, so the whole path from this message down carries the new policy.
        vmMsg.addSymbol(POLICIES, policies);

        hostMsg.addSymbol(HOST_VMS, vms);

        domainMsg.addSymbol(DOMAIN_HOSTS, hosts);

        setDomain(domainName, domainMsg);
        
        if (debug_) {
            System.err.println("addPolicyForVM: resulting in "
                            + domainMsg);    
        }

        return true;
    }

    /**
     * Removal counterpart of addPolicyForVM: same lookup chain, then removePolicy by POLICY_ID.
     * Returns false if any level or the ID is missing, and nothing is written back in that case.
     */
    public boolean removePolicyForVM(String domainName, 
            String hostName, 
            String vmName,
            Msg policyMsg) {
        Msg domainMsg = getDomain(domainName);

        if (domainMsg == null) {
            if (debug_) {
                System.err.println("removePolicyForVM: Can't find domain '"
                        + domainName + "'?");
            }
            return false;
        }

        Vector hosts = getHosts(domainMsg);

        if (hosts == null) {
            System.err
                    .println("removePolicyForVM: Can't find hosts for domain '"
                            + domainName + "'?");
            return false;
        }

        Msg hostMsg = getHost(hosts, hostName);

        if (hostMsg == null) {
            System.err.println("removePolicyForVM: Can't find host '" + hostName
                            + "'!");
            return false;
        }

        Vector vms = getVMs(hostMsg);

        if (vms == null) {
            System.err.println("removePolicyForVM: No VMs!?");
            return false;
        }

        Msg vmMsg = getVM(vms, vmName);

        if (vmMsg == null) {
            System.err.println("removePolicyForVM: Can't find VM '" + vmName + "'!?");
            return false;
        }

        Vector policies = getPolicies(vmMsg);

        if (debug_) {
            System.err.println("removePolicyForVM: # of policies "
                            + policies.size());    
        }

        // The same vector is returned after an in-place removal, or null when no entry had the
        // target ID.
        Vector newPolicies = removePolicy(policyMsg, policies);

        if (newPolicies == null)
            return false;

        vmMsg.addSymbol(POLICIES, newPolicies);

        hostMsg.addSymbol(HOST_VMS, vms);

        domainMsg.addSymbol(DOMAIN_HOSTS, hosts);

        setDomain(domainName, domainMsg);
        
        if (debug_) {
            System.err.println("removePolicyForVM: resulting in "
                            + domainMsg);    
        }

        return true;
    }

    /**
     * Builds the policy Msg first so it can be printed when debugging, then defers to the Msg
     * overload for lookup, duplicate check and insertion.
     */
    public boolean addPolicyForAgent(String domainName, 
            String hostName, 
            String vmName, 
            String agentName,
            String policyID,
            String policyName, 
            String policyDescription,
            String policyScope,
            String policySubjectID,
            String policySubjectName,
            String policyTargetID,
            String policyTargetName,
            String policyType,
            boolean isPolicyInForce,
            boolean isPolicyFixedSet,
            boolean isPolicySingleValued) {
        Msg policyMsg = createPolicyMsg(policyID, policyName, policyDescription,
                policyScope, 
                policySubjectID, policySubjectName, policyTargetID, policyTargetName, 
                policyType, isPolicyInForce, isPolicyFixedSet, isPolicySingleValued);
        if (debug_) {
            System.err
                    .println("addPolicyForAgent: created a new agent policy message:  "
                            + policyMsg);
        }
        return addPolicyForAgent(domainName, hostName, vmName, agentName, policyMsg);
    }

    /**
     * Deepest add: walks domain, host, VM and agent by name and appends the policy to that agent's
     * list. Each missing level prints a message with the dotted path and returns false; a
     * duplicate POLICY_ID in the agent's list also returns false without printing.
     */
    public boolean addPolicyForAgent(String domainName, 
            String hostName, 
            String vmName, 
            String agentName, 
            Msg policyMsg) {

        String agentPathName = domainName + "." + hostName + "." + vmName + "."
                + agentName;

        Msg domainMsg = getDomain(domainName);

        if (domainMsg == null) {
            System.err.println("addPolicyForAgent: Can't find domain '"
                            + domainName + "'.");
            return false;
        }

        Vector hosts = getHosts(domainMsg);

        if (hosts == null) {
            System.err.println("addPolicyForAgent: No hosts in "
                            + agentPathName);
            return false;
        }

        Msg hostMsg = getHost(hosts, hostName);

        if (hostMsg == null) {
            System.err.println("addPolicyForAgent: Can't find host '" + hostName
                            + "'!");
            return false;
        }

        Vector vms = getVMs(hostMsg);

        if (vms == null) {
            System.err.println("addPolicyForAgent: No VMs in " + agentPathName);
            return false;
        }

        Msg vmMsg = getVM(vms, vmName);

        if (vmMsg == null) {
            System.err.println("addPolicyForAgent: Can't find VM '" + vmName + "'!?");
            return false;
        }

        Vector agents = getAgents(vmMsg);

        if (agents == null) {
            System.err.println("addPolicyForAgent: No Agents in " + agentPathName);
            return false;
        }

        Msg agentMsg = getAgent(agents, agentName);

        if (agentMsg == null) {
            System.err.println("addPolicyForAgent: Can't find agent '"
                    + agentName + "'?");
            return false;
        }

        // An agent with no policies gives an empty vector here, which becomes the agent's list
        // once it is stored under POLICIES.
        Vector policies = getPolicies(agentMsg);

        if (debug_) {
            System.err.println("addPolicyForAgent: # of policies "
                            + policies.size());
        }

        // isPolicyContained also answers true when policyMsg has no readable ID, so such a policy
        // is refused here rather than added.
        if (isPolicyContained(policyMsg, policies)) {
            return false;
        }
        
        policies.addElement(policyMsg);

        // Write-back runs agent, VM, host, domain and then setDomain; skipping any step could
        // leave the new policy out of the tree this message holds.
        agentMsg.addSymbol(POLICIES, policies);

        vmMsg.addSymbol(VM_AGENTS, agents);

        hostMsg.addSymbol(HOST_VMS, vms);

        domainMsg.addSymbol(DOMAIN_HOSTS, hosts);

        setDomain(domainName, domainMsg);

        if (debug_) {
            System.err.println("addPolicyForAgent: added to " + agentPathName + ": policy " + policyMsg);
        }

        return true;
    }

    /**
     * Removes, by POLICY_ID, a policy from one agent found through domain, host and VM. Returns
     * false on any missing level, missing ID or unmatched ID; on success the chain is written back
     * up to setDomain.
     */
    public boolean removePolicyForAgent(String domainName, 
            String hostName, 
            String vmName, 
            String agentName,
            Msg policyMsg) {
        String agentPathName = domainName + "." + hostName + "." + vmName + "." + agentName;
        Msg domainMsg = getDomain(domainName);
                    
        if (domainMsg == null) {
            System.err.println("removePolicyForAgent: Can't find domain '"
                            + domainName + "'.");
            return false;
        }

        Vector hosts = getHosts(domainMsg);
            
        if (hosts == null) {
            System.err.println("removePolicyForAgent: No hosts in " + agentPathName);
            return false;
        }

        Msg hostMsg = getHost(hosts, hostName);
        if (hostMsg == null) {
            System.err.println("removePolicyForAgent: Can't find host '"
                            + hostName + "'!");
            return false;
        }

        Vector vms = getVMs(hostMsg);

        if (vms == null) {
            System.err.println("removePolicyForAgent: No VMs in " + agentPathName);
            return false;
        }

        Msg vmMsg = getVM(vms, vmName);

        if (vmMsg == null) {
            System.err.println("removePolicyForAgent: Can't find VM '" + vmName + "'!?");
            return false;
        }

        Vector agents = getAgents(vmMsg);

        if (agents == null) {
            System.err.println("removePolicyForAgent: No Agents in " + agentPathName);
            return false;
        }

        Msg agentMsg = getAgent(agents, agentName);

        if (agentMsg == null) {
            System.err.println("removePolicyForAgent: Can't find agent '" + agentName + "'?");
            return false;
        }

        Vector policies = getPolicies(agentMsg);

        if (debug_) {
            System.err.println("removePolicyForAgent: # of policies "
                            + policies.size());
        }

        // null means nothing was removed, so the method returns before any write-back.
        Vector newPolicies = removePolicy(policyMsg, policies);

        if (newPolicies == null) {
            return false;
        }

        agentMsg.addSymbol(POLICIES, newPolicies);

        vmMsg.addSymbol(VM_AGENTS, agents);

        hostMsg.addSymbol(HOST_VMS, vms);

        domainMsg.addSymbol(DOMAIN_HOSTS, hosts);

        setDomain(domainName, domainMsg);
        
        if (debug_) {
            System.err.println("removePolicyForAgent: added to " + agentPathName + ": policy " + policyMsg);    
        }
        
        return true;
    }

    /**
     * Registers an agent under an existing VM, so the domain, host and VM must already exist or it
     * returns false. An agent with the same name under that VM makes it return true with no
     * changes. The GUID and persistence strings are stored as given, with no checks.
     */
    public boolean addAgentForVM(String domainName, String hostName, String vmName,
            String agentName, boolean isGovernable, String agentGuid,
            String agentPersist) {
        Msg domainMsg = getDomain(domainName);

        if (domainMsg == null) {
            System.err.println("addAgentForVM: Can't find domain '"
                            + domainName + "'.");
            return false;
        }

        Vector hosts = getHosts(domainMsg);

        if (hosts == null) {
            System.err.println("addAgentForVM: No hosts in domain '"
                    + domainName + "'?");
            return false;
        }

        Msg hostMsg = getHost(hosts, hostName);

        if (hostMsg == null) {
            System.err.println("addAgentForVM: Can't find host '" + hostName
                            + "'!");
            return false;
        }

        Vector vms = getVMs(hostMsg);

        if (vms == null) {
            System.err.println("addAgentForVM: No VMs!?");
            return false;
        }

        Msg vmMsg = getVM(vms, vmName);

        if (vmMsg == null) {
            System.err.println("addAgentForVM: Can't find VM '" + vmName + "'!?");
            return false;
        }

        Vector agents = getAgents(vmMsg);

        // An empty vector starts the VM's agent list; storing it under VM_AGENTS below attaches
        // it.
        if (agents == null) {
            agents = new Vector();
        }

        // Unreadable entries print a stack trace and are skipped; a null name is tested
        // explicitly, so it never counts as a match.
        for (int i = 0; i < agents.size(); i++) {
            try {
                String currAgentName = ((Msg) agents.elementAt(i))
                                .getNamedString(AGENT_NAME);

                if (currAgentName != null && currAgentName.equals(agentName)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The new agent Msg starts without a policy list; addPolicyForAgent adds one on its first
        // call.
        Msg agentMsg = new Msg();

        agentMsg.addSymbol(AGENT_NAME, agentName);
        agentMsg.addSymbol(AGENT_GUID, agentGuid);
        agentMsg.addSymbol(AGENT_PERSIST, agentPersist);
        agentMsg.addSymbol(GOVERNABLE, isGovernable + "");

        agents.addElement(agentMsg);

        // Write-back runs VM, host and domain, then setDomain, so the agent is reachable from this
        // message afterwards.
        vmMsg.addSymbol(VM_AGENTS, agents);

        hostMsg.addSymbol(HOST_VMS, vms);

        domainMsg.addSymbol(DOMAIN_HOSTS, hosts);

        setDomain(domainName, domainMsg);

        if (debug_) {
            System.err.println("addAgentForVM resulting in " + domainMsg);
        }

        return true;
    }

    /**
     * Adds a host under an existing domain; if a host of the same name exists, it returns true and
     * leaves that host unchanged. IP, MAC and OS are stored as the given strings, and no format is
     * checked.
     */
    public boolean addHostForDomain(String domainName, 
            String hostName, 
            boolean isGovernable,           
            String hostIP,
            String hostMAC, 
            String hostOS) {
        Msg domainMsg = getDomain(domainName);

        if (domainMsg == null) {
            System.err.println("addHostForDomain: Can't find domain '"
                    + domainName + "'.");
            return false;
        }

        Vector hosts = getHosts(domainMsg);

        if (hosts == null) {
            // First host of the domain: the new vector is attached when stored under DOMAIN_HOSTS.
            hosts = new Vector();
        }

        for (int i = 0; i < hosts.size(); i++) {
            Msg currHostMsg = (Msg) hosts.elementAt(i);

            try {
                String currHostName = (String) currHostMsg.getSymbol(HOST_NAME);

                // A host entry with an unreadable or null name throws here and is skipped by the
                // empty catch.
                if (currHostName.equals(hostName)) {
                    if (debug_) {
                        System.err.println("addHostForDomain: Host already exists!");
                    }
                    
                    return true;
                }

            } catch (Exception e) {
            }
        }

        Msg hostMsg = new Msg();

        hostMsg.addSymbol(HOST_NAME, hostName);
        hostMsg.addSymbol(HOST_IP, hostIP);
        hostMsg.addSymbol(HOST_MAC, hostMAC);
        hostMsg.addSymbol(HOST_OS, hostOS);
        hostMsg.addSymbol(GOVERNABLE, isGovernable + "");

        hosts.addElement(hostMsg);

        domainMsg.addSymbol(DOMAIN_HOSTS, hosts);

        // The domain is replaced through setDomain after its host list is stored, so this message
        // reflects the new host.
        setDomain(domainName, domainMsg);

        if (debug_) {
            System.err.println("addHostForDomain: resulting in " + domainMsg);    
        }
        
        return true;
    }

    /**
     * Read-only lookup through getVM and the private getAgent; returns null if the domain, host,
     * VM or agent is not found.
     */
    public Msg getAgent(String domainName, String hostName, String vmName, String agentName) {
        Msg vmMsg = getVM(domainName, hostName, vmName);
        
        Vector agents = (vmMsg == null) ? null : getAgents(vmMsg);
        
        if ((vmMsg == null) || (agents == null))
            return null;
            
        return getAgent(agents, agentName);
    }
    
    /**
     * Linear scan that returns the first agent whose AGENT_NAME equals agentName, or null. Entries
     * with a missing or null name are skipped through the catch, and because equals is called on
     * the stored name, a null agentName never matches.
     */
    private Msg getAgent(Vector agents, String agentName) {
        Msg agentMsg = null;
        
        for (int i = 0; i < agents.size(); i++) {
            Msg currAgent = (Msg) agents.elementAt(i);
            
            try {
                String currAgentName = (String) currAgent.getSymbol(AGENT_NAME);
                
                if (currAgentName.equals(agentName)) {
                    if (debug_) {
                        System.err.println("getAgent found agent '" + agentName + "'");
                    }
                    
                    agentMsg = currAgent;
                    
                    break; //for loop
                } 
                
            } catch (Exception e) {
                continue;
            }
        }
        
        return agentMsg;
    }

    /**
     * Never returns null: a VM without an agent list gives a new empty vector that is not stored,
     * so additions to it last only if the caller stores it back under VM_AGENTS.
     */
    public static Vector getAgents(Msg vmMsg) {
        Vector agents = vmMsg.getNamedVector(VM_AGENTS);

        if (agents == null) {
            agents = new Vector();
        }

        return agents;
    }

    /**
     * Returns null when the agent Msg has no readable name; the failure is swallowed without a
     * message.
     */
    public static String getAgentName(Msg agentMsg) {
        String name = null;

        try {
            name = (String) agentMsg.getSymbol(AGENT_NAME);
        } catch (Exception e) {
        }

        return name;
    }

    /**
     * Returns a new empty vector when no domains have been stored; it is not saved on this
     * message, so setDomain is the way to add domains.
     */
    public Vector getDomains() {
        Vector domains = getNamedVector(DOMAIN_VECTOR);

        if (domains == null) {
            domains = new Vector();
        }

        return domains;

    }

    /**
     * Returns the first domain whose name equals domainName, or null. getDomainName turns read
     * errors into null, and null names are skipped explicitly, so a malformed domain entry is
     * passed over instead of stopping the search.
     */
    public Msg getDomain(String domainName) {
        Vector domains = getDomains();

        Msg domain = null;

        for (int i = 0; i < domains.size(); i++) {
            Msg currDomain = (Msg) domains.elementAt(i);

            String currDomainName = getDomainName(currDomain);

            if ((currDomainName != null) && (currDomainName.equals(domainName))) {
                if (debug_) {
                    System.err.println("getDomain found domain");
                }

                domain = currDomain;

                break;
            }
        }

        return domain;
    }

    /**
     * Returns null instead of throwing when the name is missing or not a String.
     */
    public static String getDomainName(Msg domainMsg) {
        String domainName = null;
        
        try {
            domainName = (String) domainMsg
                    .getSymbol(DOMAIN_NAME);
        } catch (Exception e) {
            
        }

        return domainName;
    }

    /**
     * Two-step lookup through getDomain and the private getHost; returns null if either the domain
     * or the host is absent.
     */
    public Msg getHost(String domainName, String hostName) {
        Msg domainMsg = getDomain(domainName);

        Vector hosts = (domainMsg == null) ? null : getHosts(domainMsg);

        if ((domainMsg == null) || (hosts == null))
            return null;

        return getHost(hosts, hostName);
    }

    /**
     * Linear scan returning the first host whose HOST_NAME equals hostName, or null; entries with
     * unreadable names are skipped.
     */
    private Msg getHost(Vector hosts, String hostName) {
        Msg hostMsg = null;

        for (int i = 0; i < hosts.size(); i++) {
            Msg currHost = (Msg) hosts.elementAt(i);

            try {
                String currHostName = (String) currHost
                                .getSymbol(HOST_NAME);

                if (currHostName.equals(hostName)) {
                    if (debug_) {
                        System.err.println("getHost found host!");
                    }

                    hostMsg = currHost;
                    break;
                }

            } catch (Exception e) {
                continue;
            }
        }

        return hostMsg;
    }

    /**
     * Returns null when the host Msg lacks a readable name.
     */
    public static String getHostName(Msg hostMsg) {
        String hostName = null;
        
        try {
            hostName = (String) hostMsg.getSymbol(HOST_NAME);
        } catch (Exception e) {
            
        }

        return hostName;
    }

    /**
     * Returns null when the VM Msg lacks a readable name.
     */
    public static String getVMName(Msg vmMsg) {
        String vmName = null;
        
        try {
            vmName = (String) vmMsg.getSymbol(VM_NAME);
        } catch (Exception e) {
            
        }

        return vmName;
    }

    /**
     * Never returns null; a domain without hosts yields a fresh, unsaved empty vector.
     */
    public static Vector getHosts(Msg domainMsg) {
        Vector hosts = domainMsg.getNamedVector(DOMAIN_HOSTS);

        if (hosts == null) {
            hosts = new Vector();
        }

        return hosts;
    }

    /**
     * Chains through getHost(domain, host) and then the private getVM; returns null if any level
     * is not found.
     */
    public Msg getVM(String DomainName, String hostName, String vmName) {
        Msg hostMsg = getHost(DomainName, hostName);

        Vector vms = (hostMsg == null) ? null : getVMs(hostMsg);

        if ((hostMsg == null) || (vms == null))
            return null;

        return getVM(vms, vmName);
    }

    /**
     * Linear scan returning the first VM whose VM_NAME equals vmName, or null; entries whose name
     * cannot be read are skipped.
     */
    private Msg getVM(Vector vms, String vmName) {
        Msg vmMsg = null;

        for (int i = 0; i < vms.size(); i++) {
            Msg currVM = (Msg) vms.elementAt(i);

            try {
                String currVmName = (String) currVM.getSymbol(VM_NAME);

                if (currVmName.equals(vmName)) {
                    if (debug_) {
                        System.err.println("addAgentForVM found VM!");
                    }

                    vmMsg = currVM;
                    break;
                }

            } catch (Exception e) {
                continue;
            }
        }

        return vmMsg;
    }

    /**
     * Never returns null; a host without VMs yields a fresh, unsaved empty vector.
     */
    public static Vector getVMs(Msg hostMsg) {
        Vector vms = hostMsg.getNamedVector(HOST_VMS);

        if (vms == null) {
            vms = new Vector();
        }

        return vms;
    }

    /**
     * Replace the domain named 'domainName' with 'domainMsg', or add it if
     * no such domain exists yet.
     * 
     * @param domainName
     *            the name of the domain
     * @param domainMsg
     *            the domain message
     */
    public boolean setDomain(String domainName, Msg domainMsg) {
        if (debug_) {
            System.err.println("setDomain: for domain '" + domainName + "', set to:" + domainMsg);
        }

        // Nothing assigns false to this, so the method always reports true, and callers such as
        // addDomain pass that on.
        boolean result = true;
        int indexOfDomain = -1;

        // Read directly rather than through getDomains, so the absent case can be told apart and a
        // new vector created.
        Vector domains = getNamedVector(DOMAIN_VECTOR);

        if (domains != null) {
            // For domains named "a" and "b", setDomain("b", m) finds index 1 and replaces it in
            // place, while setDomain("c", m) finds no match and appends m at index 2; with no
            // vector yet, a new one holding just m is made. The DOMAIN_NAME inside domainMsg is
            // not compared with domainName.
            for (int i = 0; i < domains.size(); i++) {
                Msg currDomain = (Msg) domains.elementAt(i);

                try {
                    String currDomainName = (String) currDomain
                                    .getSymbol(DOMAIN_NAME);

                    if (currDomainName.equals(domainName)) {
                        if (debug_) {
                            System.err.println("setDomain found domain!");
                        }

                        indexOfDomain = i;
                        break;
                    }

                } catch (Exception e) {
                }
            }

            if (indexOfDomain >= 0) {
                domains.setElementAt(domainMsg, indexOfDomain);
            }
        } else {
            domains = new Vector();
        }

        if (indexOfDomain == -1) {
            if (debug_) {
                System.err.println("setDomain: No domain named '" + domainName + "'; adding.");
            }
            domains.addElement(domainMsg);
        }

        // Storing the vector under DOMAIN_VECTOR is what attaches a newly created vector to this
        // message; for an existing one it writes the same vector back.
        this.addSymbol(DOMAIN_VECTOR, domains);

        return result;
    }

    /**
     * Works at any level, since domain, host, VM and agent Msgs all keep their policies under
     * POLICIES. Returns a fresh, unsaved empty vector when none exist, so callers must store it
     * back after appending.
     */
    public static Vector getPolicies(Msg hostOrVMOrAgentMsg) {
        Vector policies = hostOrVMOrAgentMsg.getNamedVector(POLICIES);

        if (policies == null) {
            policies = new Vector();
        }

        return policies;
    }
    
    /**
     * Return the name of a policy.
     */
    public static String getPolicyName(Msg policyMsg) {
        String policyName = null;
        
        // On failure it prints the whole policy Msg and returns null.
        try {
            policyName = policyMsg.getNamedString(POLICY_NAME);             
        } catch (Exception exc) {
            System.err.println("PolicyMsg.getPolicyName: no 'PolicyName' in :" + policyMsg);
        }
        
        return policyName;
    }
    
    /**
     * Return the name of an attribute.
     */
    public static String getAttributeName(Msg policyAttrMsg) {
        String attributeName = null;
        
        // On failure it prints the attribute Msg and returns null.
        try {
            attributeName = policyAttrMsg.getNamedString(POLICY_ATTR_NAME);             
        } catch (Exception exc) {
            System.err.println("PolicyMsg.getAttributeName: no 'AttrName' in :" + policyAttrMsg);
        }
        
        return attributeName;
    }
    
    /**
     * Returns the stored value untyped, or null after printing a message if reading fails; a value
     * set to null through setPolicyMsgAttribute comes back as the string "null".
     */
    public static Object getAttributeValue(Msg policyAttrMsg) {
        Object attributeValue = null;
        
        try {
            attributeValue = policyAttrMsg.getSymbol(POLICY_ATTR_VALUE);             
        } catch (Exception exc) {
            System.err.println("PolicyMsg.getAttributeValue: no 'AttrValue' in :" + policyAttrMsg);
        }
        
        return attributeValue;
    }
    
    /** 
     * Return whether an attribute is selected.
     */
    public static boolean getAttributeIsSelected(Msg policyAttrMsg) {
        boolean isSelected = false;
        
        try {
            // new Boolean(String) yields true only for "true", ignoring case, and false for
            // anything else, including null. So "TRUE" reads as true and "yes" as false, and a
            // read failure also leaves false.
            isSelected = new Boolean(policyAttrMsg.getNamedString(POLICY_ATTR_IS_SEL)).booleanValue();             
        } catch (Exception exc) {
            System.err.println("PolicyMsg.getAttributeIsSelected: missing isSelected from " + policyAttrMsg);
        }
        
        return isSelected;
    }
    
    /**
     * Return whether a thing is governable.
     */
    public static boolean getThingIsGovernable(Msg thingMsg) {
        boolean isGovernable = false;
        
        try {
            // Parsed the same way as the selected flag: only "true", in any case, gives true, and
            // a missing key prints a message and gives false.
            isGovernable = new Boolean(thingMsg.getNamedString(GOVERNABLE)).booleanValue();             
        } catch (Exception exc) {
            System.err.println("PolicyMsg.getThingIsGovernable: missing isGovernable from " + thingMsg);
        }
        
        return isGovernable;
    }
    
    /**
     * Return the guid of an agent.
     */
    public static String getAgentGUID(Msg agentMsg) {
        String agentGUID = null;
        
        // Returns null silently when the GUID is missing, unlike the name getters above, which
        // print.
        try {
            agentGUID = agentMsg.getNamedString(AGENT_GUID);             
        } catch (Exception exc) {
            
        }
        
        return agentGUID;
    }
    
    /**
     * Return the persistence of an agent.
     */
    public static String getAgentPersistence(Msg agentMsg) {
        String agentPersist = null;
        
        try {
            // Returns null silently when the persistence key is missing.
            agentPersist = agentMsg.getNamedString(AGENT_PERSIST);             
        } catch (Exception exc) {
            
        }
        
        return agentPersist;
    }
    
    /**
     * Return the IP address of a host.
     */
    public static String getHostIP(Msg hostMsg) {
        String hostIP = null;
        
        try {
            // The host getters for IP, MAC and OS all return null silently when their key cannot
            // be read.
            hostIP = hostMsg.getNamedString(HOST_IP);            
        } catch (Exception exc) {
            
        }
        
        return hostIP;
    }
    
    /**
     * Return the MAC address of a host.
     */
    public static String getHostMAC(Msg hostMsg) {
        String hostMAC = null;
        
        try {
            hostMAC = hostMsg.getNamedString(HOST_MAC);            
        } catch (Exception exc) {
            
        }
        
        return hostMAC;
    }
    
    /**
     * Return the OS of a host.
     */
    public static String getHostOS(Msg hostMsg) {
        String hostOS = null;
        
        try {
            hostOS = hostMsg.getNamedString(HOST_OS);            
        } catch (Exception exc) {
            
        }
        
        return hostOS;
    }
    
    /**
     * Return the guard of a VM.
     */
    public static String getVMGuard(Msg vmMsg) {
        String vmGuard = null;
        
        try {
            // Returns null silently when the guard key cannot be read.
            vmGuard = vmMsg.getNamedString(VM_GUARD);
        } catch (Exception exc) {
            
        }
        
        return vmGuard;
    }
    
    /**
     * Return the GUID of a VM.
     */
    public static String getVMGUID(Msg vmMsg) {
        String vmGUID = null;
        
        try {
            vmGUID = vmMsg.getNamedString(VM_GUID);
        } catch (Exception exc) {
            
        }
        
        return vmGUID;
    }

    /**
     * Finds the first entry whose POLICY_ID equals the target's, removes it from the given vector
     * in place and returns that same vector. Returns null when no ID matches, or when the target's
     * ID cannot be read, after printing the trace. For IDs [p1, p2, p3] and target p2, index 1 is
     * removed and [p1, p3] is returned.
     */
    private Vector removePolicy(Msg policyMsg, Vector policies) {
        int targetPolicyIndex = -1;
        
        try {
            String targetPolicyID = (String) policyMsg.getSymbol(PolicyMsg.POLICY_ID);
            
            for (int j = 0; j < policies.size(); j++) {
                Msg currPolicy = (Msg) policies.elementAt(j);
                
                try {
                    String currPolicyID = (String) currPolicy
                            .getSymbol(PolicyMsg.POLICY_ID);
                    
                    // An entry with a null or unreadable ID throws here and is skipped by the
                    // empty catch, so it can never be removed through this method.
                    if (currPolicyID.equals(targetPolicyID)) {
                        targetPolicyIndex = j;
                        break;
                    }
                    
                } catch (Exception e) {
                }
            }
            
            if (targetPolicyIndex < 0)
                return null;
            
            // do the removal
            policies.removeElementAt(targetPolicyIndex);
            
            return policies;
            
        } catch (SymbolNotFoundException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * Returns true as soon as an entry's POLICY_ID equals the target's, and false otherwise. If
     * the target's own ID cannot be read, it prints the trace and also answers true, so each
     * addPolicyFor... method rejects such a policy with false instead of appending it.
     */
    private boolean isPolicyContained(Msg policyMsg, Vector policies) {
        
        try {
            String targetPolicyID = (String) policyMsg
                    .getSymbol(PolicyMsg.POLICY_ID);
            
            for (int j = 0; j < policies.size(); j++) {
                Msg currPolicy = (Msg) policies.elementAt(j);
                
                try {
                    String currPolicyID = (String) currPolicy
                            .getSymbol(PolicyMsg.POLICY_ID);
                    // Entries whose ID is null or unreadable throw inside this test and are
                    // skipped, so they never count as duplicates.
                    if (currPolicyID.equals(targetPolicyID)) {
                        return true;
                    }
                    
                } catch (Exception e) {
                }
            }
        } catch (SymbolNotFoundException e) {
            e.printStackTrace();
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Switches the per-instance debug_ flag, which starts false and gates the diagnostic prints;
     * messages for missing hosts, VMs, agents and policies print whatever its value.
     */
    public void setDebug(boolean debug) {
        debug_ = debug;
    }
}
