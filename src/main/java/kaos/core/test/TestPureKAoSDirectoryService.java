/*
 * Builds a simulated domain in one KAoSDirectoryService, queries it, and exercises its policy
 * methods, printing every result to standard output. Every method works on the single _dir
 * instance, so each query's output depends on the registrations made before it. buildTestDomain
 * registers the domain, then four guards, then guarded and unguarded agents, and only then runs
 * the table-directory queries. main runs buildTestDomain and then a search; it does not call
 * buildPolicies. Registration failures are printed, while deregister and modify failures are
 * swallowed.
 */
package kaos.core.test;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.service.directory.AgentDescription;

import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DefaultKAoSGuardDescription;
import kaos.core.service.directory.DefaultKAoSEntityDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.service.naming.KAoSAgentNamingService;
import kaos.core.service.transport.tcp.TCPLocator;
import kaos.core.service.util.DefaultKAoSLocator;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Msg;
import kaos.core.util.PolicyMsg;

import ri.acr.AcrAgentName;

/**
 * Test harness for KAoS Directory Service.
 */

public class TestPureKAoSDirectoryService {

    /*
     * This is our directory service
     *
     */
    private KAoSDirectoryService _dir = new KAoSDirectoryService();

    /**
     * Method to test the deregister method; failures are ignored.
     */
    public void testDeregister(AgentDescription ad) {
    	try {
    		_dir.deregister(ad);
		   } catch (Exception e) {
		   }
    }
    /**
     * Prints the number of descriptions returned for the probe and then each one; every element
     * must be a KAoSAgentDescription, or the cast throws ClassCastException.
     */
    public void testSearch(AgentDescription ad) {
        System.out.println("Search received: " + ad);
	    Object obj = null;
	    AgentDescription[] result;
	    try {
			result = _dir.search(ad);
	    } catch (Exception e) {
			e.printStackTrace();
			System.out.println("Search failed!");
			// The early return is required: on failure result is never assigned, and the loop
			// below could not read it.
			return;
	    }
	    System.out.println("\n Search: found " + result.length + " agent descriptions");
	    for (int i = 0; i < result.length; i++) {
			// The cast is only for printing; the description's own toString produces each line.
			KAoSAgentDescription kaosAgentDescription =
			     (KAoSAgentDescription)result[i];
			System.out.println("\n " + kaosAgentDescription);
	    }
    }
    /**
     * method used to test KAoSDirectoryService policy methods
     */
    public void buildPolicies() throws Exception {
        // A new Msg is built for each policy instead of refilling the previous one, so no two
        // PolicyMsg objects share a Msg instance. Seven policies are added one by one: three for
        // AG_25, two for AG_1 and two for AG_52.
        Msg msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_25");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_25_1");
        _dir.addPolicy(new PolicyMsg(msg));

        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_25");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_25_2");
        _dir.addPolicy(new PolicyMsg(msg));

        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_25");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_25_3");
        _dir.addPolicy(new PolicyMsg(msg));

        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_1");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_1_1");
        _dir.addPolicy(new PolicyMsg(msg));

        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_1");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_1_2");
        _dir.addPolicy(new PolicyMsg(msg));

        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_52");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_52_1");
        _dir.addPolicy(new PolicyMsg(msg));

        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_52");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_52_2");
        _dir.addPolicy(new PolicyMsg(msg));

        // Only AG_25's entries are asked for, so if each add took effect this lists PAG_25_1,
        // PAG_25_2 and PAG_25_3.
        Iterator iter = _dir.getPoliciesFor("AG_25", false).iterator();
        System.out.println("Retrieving policies for entity AG_25");

        while(iter.hasNext()) {
            // Each element must be a Msg, or the cast throws ClassCastException.
            Msg temp = (Msg)iter.next();
            System.out.println(temp);
        }

        System.out.println("Removing policy PAG_25_3 for entity AG_25");
        // The removal request is a new PolicyMsg with the same subject and policy ID as the one
        // added, not the same object; the listing that follows shows what the directory still
        // holds for AG_25.
        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_25");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_25_3");
        _dir.removePolicy(new PolicyMsg(msg));
        iter = _dir.getPoliciesFor("AG_25", false).iterator();
        System.out.println("Retrieving policies for entity AG_25");

        while(iter.hasNext()) {
            Msg temp = (Msg)iter.next();
            System.out.println(temp);
        }

        // Three policies, one per subject and each with the suffix _20, go in through one
        // addPolicies call. If every call so far took effect, the full listing has nine entries:
        // seven single adds, minus PAG_25_3, plus these three.
        Vector v = new Vector();
        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_25");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_25_20");
        v.addElement(new PolicyMsg(msg));

        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_52");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_52_20");
        v.addElement(new PolicyMsg(msg));

        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_1");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_1_20");
        v.addElement(new PolicyMsg(msg));

        _dir.addPolicies(v);
        System.out.println("Added a Vector of 3 policies ending with 20 ");
        iter = _dir.getPolicies().iterator();
        System.out.println("Retrieving all policies: ");
        while(iter.hasNext()) {
            Msg temp = (Msg)iter.next();
            System.out.println(temp);
        }

        // The change request has the same subject and ID as PAG_1_20 plus an extra "change"
        // symbol, so the AG_1 listing afterwards shows whether that symbol now appears on the
        // stored policy.
        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_1");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_1_20");
        msg.addSymbol("change", "PAG_1_20-change");
        _dir.changePolicy(new PolicyMsg(msg));

        iter = _dir.getPoliciesFor("AG_1", false).iterator();
        System.out.println("Retrieving policies for entity AG_1, after changing PAG_1_20 ");
        while(iter.hasNext()) {
            Msg temp = (Msg)iter.next();
            System.out.println(temp);
        }

        // The batch change touches all three _20 policies, and PAG_1_20 receives a second "change"
        // value that differs from the single change above.
        v = new Vector();
        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_25");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_25_20");
        msg.addSymbol("change", "PAG_25_20-change");
        v.addElement(new PolicyMsg(msg));

        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_52");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_52_20");
        msg.addSymbol("change", "PAG_52_20-change");
        v.addElement(new PolicyMsg(msg));

        msg = new Msg();
        msg.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_1");
        msg.addSymbol(KAoSConstants.POLICY_ID, "PAG_1_20");
        msg.addSymbol("change", "PAG_1_20-on_more_change");
        v.addElement(new PolicyMsg(msg));

        _dir.changePolicies(v);
        iter = _dir.getPolicies().iterator();
        System.out.println("Retrieving all policies after changing a Vector of 3 policies: ");
        while(iter.hasNext()) {
            Msg temp = (Msg)iter.next();
            System.out.println(temp);
        }

        // The same vector that was just passed to changePolicies is reused, so removal targets
        // exactly the three _20 policies in their changed form. If every call took effect, six
        // remain: PAG_25_1, PAG_25_2, PAG_1_1, PAG_1_2, PAG_52_1 and PAG_52_2.
        _dir.removePolicies(v);
        iter = _dir.getPolicies().iterator();
        System.out.println("Retrieving all policies after removing a Vector of 3 policies, the changed ones: ");
        while(iter.hasNext()) {
            Msg temp = (Msg)iter.next();
            System.out.println(temp);
        }
    }
    /**
     * Method to test the modify method; failures are ignored.
     */
    public void testModify(AgentDescription ad) {
    	try {
    		_dir.modify(ad);
		   } catch (Exception e) {
		   }
    }

    public void printDomainStatus() {
    }
    /**
     * Method that builds the fake domain.
     */
    public void buildTestDomain() throws Exception {
        // the domain the fake entities name
        DefaultDomainDescription alpha = new DefaultDomainDescription();
        // Every fake description below also adds the bare name alpha, while the queries at the end
        // pass urn:KAoS#alpha, the same prefixed form the container and environment queries use.
        alpha.setDomainName("alpha");
        // testRegister catches every exception, so one rejected registration prints a trace and
        // the rest of the domain is still built.
        testRegister(alpha);
        // 0. create the guards
        testRegister(
                createFakeEntityDescription("127.0.0.1", "host-one.example", "VM_1", "G_1"));
        testRegister(
                createFakeEntityDescription("127.0.0.1", "host-one.example", "VM_2", "G_2"));
        testRegister(
                createFakeEntityDescription("127.0.0.1", "host-one.example", "VM_4", "G_4"));
        testRegister(
                createFakeEntityDescription("203.0.113.1", "host-two.example", "VM_3", "G_3"));

        // 1. insert some unguarded agents
        testRegister(
                createFakeAgentDescription(
                        "", "VM_1", "127.0.0.1", "host-one.example", "AUNG_1", "Opal1", "", ""));

        // An empty container, status and guard ID make createFakeAgentDescription skip those
        // setters, so AUNG_1 to AUNG_3 carry only host, environment, domain, type and nickname.
        testRegister(
                createFakeAgentDescription(
                        "", "VM_1", "127.0.0.1", "host-one.example", "AUNG_2", "Opal1", "", ""));

        testRegister(
                createFakeAgentDescription(
                        "", "VM_1", "127.0.0.1", "host-one.example", "AUNG_3", "Opal1", "", ""));

        // AUNG_4 is the only unguarded agent placed in a container, C_1. C_1 also holds the
        // guarded AG_3 and AG_4, so both the guarded and the unguarded agent queries for C_1
        // list agents.
        testRegister(
                createFakeAgentDescription(
                        "C_1", "VM_1", "127.0.0.1", "host-one.example", "AUNG_4", "Opal1", "", ""));

        testRegister(
                createFakeAgentDescription(
                        "", "VM_3", "203.0.113.1", "host-two.example", "AUNG_5", "Birch1", "", ""));

        testRegister(
                createFakeAgentDescription(
                        "", "VM_3", "203.0.113.1", "host-two.example", "AUNG_6", "Birch6", "", ""));

        // Although placed before the guarded-agents heading, AG_39 and AG_30 pass a non-empty
        // status, so both are registered as guarded by G_3 in container C_3.
        testRegister(
                createFakeAgentDescription(
                        "C_3", "VM_3", "203.0.113.1", "host-two.example", "AG_39", "Cedar39",
                        "guarded", "G_3"));

        testRegister(
                createFakeAgentDescription(
                        "C_3", "VM_3", "203.0.113.1", "host-two.example", "AG_30", "Cedar30",
                        "guarded", "G_3"));

        testRegister(
                createFakeAgentDescription(
                        "", "VM_5", "203.0.113.1", "host-two.example", "AG_52", "Delta52",
                        "guarded", "G_2"));
        testRegister(
                createFakeAgentDescription(
                        "", "VM_5", "203.0.113.1", "host-two.example", "AG_51", "Delta51",
                        "guarded", "G_1"));

        // 3. register some guarded agents
        testRegister(
                createFakeAgentDescription(
                        "", "VM_1", "127.0.0.1", "host-one.example", "AG_1",	"ECHO1",
                        "guarded", "G_1"));
        // AG_1 and AG_2 have no container, so under G_1 only AG_3 and AG_4 (in C_1) and AG_25 to
        // AG_27 (in C_2) carry one.
        testRegister(
                createFakeAgentDescription(
                        "", "VM_1", "127.0.0.1", "host-one.example", "AG_2",	"ECHO2",
                        "guarded", "G_1"));
        testRegister(
                createFakeAgentDescription(
                        "C_1", "VM_1", "127.0.0.1", "host-one.example", "AG_3",	"ECHO3",
                        "guarded", "G_1"));
        testRegister(
                createFakeAgentDescription(
                        "C_1", "VM_1", "127.0.0.1", "host-one.example", "AG_4",	"ECHO4",
                        "guarded", "G_1"));
        testRegister(
                createFakeAgentDescription(
                        "C_2", "VM_1", "127.0.0.1", "host-one.example", "AG_25",	"Opal25",
                        "guarded", "G_1"));
        testRegister(
                createFakeAgentDescription(
                        "C_2", "VM_1", "127.0.0.1", "host-one.example", "AG_26",	"Opal26",
                        "guarded", "G_1"));
        testRegister(
                createFakeAgentDescription(
                        "C_2", "VM_1", "127.0.0.1", "host-one.example", "AG_27",	"Opal27",
                        "guarded", "G_1"));
        // AG_40 and AG_41 are in C_4; AG_42 shares VM_4 and guard G_4 but has no container.
        testRegister(
                createFakeAgentDescription(
                        "C_4", "VM_4", "127.0.0.1", "host-one.example", "AG_40",   "Fern40",
                        "guarded", "G_4"));
        testRegister(
                createFakeAgentDescription(
                        "C_4", "VM_4", "127.0.0.1", "host-one.example", "AG_41",   "Fern41",
                        "guarded", "G_4"));
        testRegister(
                createFakeAgentDescription(
                        "", "VM_4", "127.0.0.1", "host-one.example", "AG_42",   "Fern42",
                        "guarded", "G_4"));
        // AG_28 is the only agent in VM_2, guarded by G_2 and with no container.
        testRegister(
                createFakeAgentDescription(
                        "", "VM_2", "127.0.0.1", "host-one.example", "AG_28",   "Gale28",
                        "guarded", "G_2"));

        // The queries run only after every registration, so each sees the whole domain. By the
        // data above, both hosts hold guarded and unguarded agents.
        testGetHostsForDomain();

        testGetUnguardedHosts();
        testGetGuardedHosts();

        testGetGuardedExecutionEnvsForHost("127.0.0.1");
        testGetGuardedExecutionEnvsForHost("203.0.113.1");

        testGetUnguardedExecutionEnvsForHost("127.0.0.1");
        testGetUnguardedExecutionEnvsForHost("203.0.113.1");

        // By the registrations, VM_1 holds the guarded containers C_1 and C_2, VM_3 holds C_3,
        // VM_4 holds C_4, and VM_2 holds none.
        testGetGuardedAgentContainersForExecutionEnv("urn:KAoS#VM_1");
        testGetGuardedAgentContainersForExecutionEnv("urn:KAoS#VM_2");
        testGetGuardedAgentContainersForExecutionEnv("urn:KAoS#VM_3");
        testGetGuardedAgentContainersForExecutionEnv("urn:KAoS#VM_4");

        // Only VM_1 has a container holding an unguarded agent (C_1 with AUNG_4); the other three
        // environments have no unguarded containers in the data.
        testGetUnguardedAgentContainersForExecutionEnv("urn:KAoS#VM_1");
        testGetUnguardedAgentContainersForExecutionEnv("urn:KAoS#VM_2");
        testGetUnguardedAgentContainersForExecutionEnv("urn:KAoS#VM_3");
        testGetUnguardedAgentContainersForExecutionEnv("urn:KAoS#VM_4");

        testGetGuardedAgentsForAgentContainer("urn:KAoS#C_1");
        testGetGuardedAgentsForAgentContainer("urn:KAoS#C_2");
        testGetGuardedAgentsForAgentContainer("urn:KAoS#C_3");
        testGetGuardedAgentsForAgentContainer("urn:KAoS#C_4");

        // C_2, C_3 and C_4 hold only guarded agents, so C_1 is the one container whose unguarded
        // query has data behind it.
        testGetUnguardedAgentsForAgentContainer("urn:KAoS#C_1");
        testGetUnguardedAgentsForAgentContainer("urn:KAoS#C_2");
        testGetUnguardedAgentsForAgentContainer("urn:KAoS#C_3");
        testGetUnguardedAgentsForAgentContainer("urn:KAoS#C_4");

        // By the data, VM_1 has seven guarded agents (AG_1 to AG_4 and AG_25 to AG_27), VM_2 has
        // AG_28, VM_3 has AG_39 and AG_30, and VM_4 has AG_40 to AG_42.
        testGetGuardedAgentsForExecutionEnv("urn:KAoS#VM_1");
        testGetGuardedAgentsForExecutionEnv("urn:KAoS#VM_2");
        testGetGuardedAgentsForExecutionEnv("urn:KAoS#VM_3");
        testGetGuardedAgentsForExecutionEnv("urn:KAoS#VM_4");

        // Unguarded agents exist only in VM_1 (AUNG_1 to AUNG_4) and VM_3 (AUNG_5 and AUNG_6).
        testGetUnguardedAgentsForExecutionEnv("urn:KAoS#VM_1");
        testGetUnguardedAgentsForExecutionEnv("urn:KAoS#VM_2");
        testGetUnguardedAgentsForExecutionEnv("urn:KAoS#VM_3");
        testGetUnguardedAgentsForExecutionEnv("urn:KAoS#VM_4");

        // Worked from the registrations: G_1 guards eight agents (AG_51, AG_1 to AG_4, AG_25 to
        // AG_27), G_2 guards AG_52 and AG_28, G_3 guards AG_39 and AG_30, and G_4 guards AG_40 to
        // AG_42.
        testGetAgentsForGuard("G_1");
        testGetAgentsForGuard("G_2");
        testGetAgentsForGuard("G_3");
        testGetAgentsForGuard("G_4");

        // Containers come only from guarded agents that set one: G_1 covers C_1 and C_2, G_3
        // covers C_3 and G_4 covers C_4, while neither of G_2's agents names a container.
        testGetAgentContainersForGuard("G_1");
        testGetAgentContainersForGuard("G_2");
        testGetAgentContainersForGuard("G_3");
        testGetAgentContainersForGuard("G_4");

        // Environments follow the agents, not the guard's own registration: G_1 and G_2 each reach
        // VM_5 through AG_51 and AG_52, besides VM_1 and VM_2 respectively.
        testGetExecutionEnvironmentsForGuard("G_1");
        testGetExecutionEnvironmentsForGuard("G_2");
        testGetExecutionEnvironmentsForGuard("G_3");
        testGetExecutionEnvironmentsForGuard("G_4");

        testIsEntityInDomain();

        // printout the whole domain
        System.out.println("\n        All agents in domain:");
        // getAllAgentsInDomain returns a Collection here, which is wrapped as an Enumeration only
        // to be walked; printAllAgentsInDomain does the same.
        Enumeration keys = java.util.Collections.enumeration(_dir.getAllAgentsInDomain("urn:KAoS#alpha"));
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            System.out.println(key);
        }

        // The domain structure must be a Hashtable, or this cast throws ClassCastException.
        Hashtable domain = (Hashtable)_dir.getDomainStructure("urn:KAoS#alpha");
        System.out.println("\n     *** Domain: \n " + domain);
    } // end of buildTestDomain

    /**
     * Method to test the register method.
     */
    public void testRegister(AgentDescription ad)  {
    	try {
    		_dir.register(ad);
		   } catch (Exception e) {
    		System.out.println("    ****  testRegister: got an exception!");
    		e.printStackTrace();
		   }
    }
    public void testSearch() {
	}
    /**
     * Method to test the getHostsForDomain method.
     */
    public void testGetHostsForDomain() {
        System.out.println("\n        Hosts in domain:");
        // Each query helper fetches the table directory afresh and casts every element to String,
        // so a non-String element throws ClassCastException.
        Enumeration hosts = _dir.getTableDirectory().getHostsForDomain();
        while(hosts.hasMoreElements()) {
            String host = (String)hosts.nextElement();
            System.out.println(host);
        }
    }
    /**
     * Method to test the getGuardedHosts method.
     */
    public void testGetGuardedHosts() {
        System.out.println("\n       Guarded Hosts in domain:");
        Enumeration hosts = _dir.getTableDirectory().getGuardedHosts();
        while(hosts.hasMoreElements()) {
            String host = (String)hosts.nextElement();
            System.out.println(host);
        }
    }
    /**
     * Method to test getUnguardedHosts method.
     */
    public void testGetUnguardedHosts() {
        System.out.println("\n       Unguarded Hosts in domain:");
        Enumeration hosts = _dir.getTableDirectory().getUnguardedHosts();
        while(hosts.hasMoreElements()) {
            String host = (String)hosts.nextElement();
            System.out.println(host);
        }
    }
    /**
     * Method to test getAgentsForGuard.
     */
    public void testGetAgentsForGuard(String guard) {
        System.out.println("\n       Agents for Guard " + guard + " :");
        Enumeration agents = _dir.getTableDirectory().getAgentsForGuard(guard);
        while(agents.hasMoreElements()) {
            String agent = (String)agents.nextElement();
            System.out.println(agent);
        }
    }
    /**
     * Method to test getAgentContainersForGuard.
     */
    public void testGetAgentContainersForGuard(String guard) {
        System.out.println("\n       Agent containers for Guard " + guard + " :");
        Enumeration containers = _dir.getTableDirectory().getAgentContainersForGuard(guard);
        while(containers.hasMoreElements()) {
            String container = (String)containers.nextElement();
            System.out.println(container);
        }
    }
    /**
     * Method to test getExecutionEnvironmentsForGuard.
     */
    public void testGetExecutionEnvironmentsForGuard(String guard) {
        System.out.println("\n       Exec env for Guard " + guard + " :");
        Enumeration envs = _dir.getTableDirectory().getExecutionEnvironmentsForGuard(guard);
        while(envs.hasMoreElements()) {
            String env = (String)envs.nextElement();
            System.out.println(env);
        }
    }
    /**
     * Method to test getUnguardedExecutionEnvsForHost method.
     */
    public void testGetUnguardedExecutionEnvsForHost(String host) {
        System.out.println("\n        Unguarded Execution environments for host: "
                + host);
        Enumeration envs = _dir.getTableDirectory().getUnguardedExecutionEnvsForHost(host);
        while(envs.hasMoreElements()) {
            String env = (String)envs.nextElement();
            System.out.println(env);
        }
    }
    /**
     * Method to test getGuardedExecutionEnvsForHost method.
     */
    public void testGetGuardedExecutionEnvsForHost(String host) {
        System.out.println("\n        Guarded Execution environments for host: "
                + host);
        Enumeration envs = _dir.getTableDirectory().getGuardedExecutionEnvsForHost(host);
        while(envs.hasMoreElements()) {
            String env = (String)envs.nextElement();
            System.out.println(env);
        }
    }
    /**
     * Method to test getUnguardedAgentContainersForExecutionEnv method.
     */
    public void testGetUnguardedAgentContainersForExecutionEnv(String env) {
        System.out.println("\n        Unguarded Containers for environment: "
                + env);
        Enumeration containers = _dir.getTableDirectory().getUnguardedAgentContainersForExecutionEnv(env);
        while(containers.hasMoreElements()) {
            String cont = (String)containers.nextElement();
            System.out.println(cont);
        }
    }
    /**
     * Method to test getGuardedAgentContainersForExecutionEnv method.
     */
    public void testGetGuardedAgentContainersForExecutionEnv(String env) {
        System.out.println("\n        Guarded Containers for environment: "
                + env);
        Enumeration containers = _dir.getTableDirectory().getGuardedAgentContainersForExecutionEnv(env);
        while(containers.hasMoreElements()) {
            String cont = (String)containers.nextElement();
            System.out.println(cont);
        }
    }
    /**
     * Method to test getUnguardedAgentsForAgentContainer method.
     */
    public void testGetUnguardedAgentsForAgentContainer(String cont) {
        System.out.println("\n        Unguarded Agents for container: " + cont);
        Enumeration agents = _dir.getTableDirectory().getUnguardedAgentsForAgentContainer(cont);
        while(agents.hasMoreElements()) {
            String agent = (String)agents.nextElement();
            System.out.println(agent);
        }
    }
    /**
     * Method to test getGuardedAgentsForAgentContainer method.
     */
    public void testGetGuardedAgentsForAgentContainer(String cont) {
        System.out.println("\n        Guarded Agents for container: " + cont);
        Enumeration agents = _dir.getTableDirectory().getGuardedAgentsForAgentContainer(cont);
        while(agents.hasMoreElements()) {
            String agent = (String)agents.nextElement();
            System.out.println(agent);
        }
    }
    /**
     * Method to test getUnguardedAgentsForExecutionEnv method.
     */
    public void testGetUnguardedAgentsForExecutionEnv(String env) {
        System.out.println("\n        Unguarded Agents for execution env: " + env);
        Enumeration agents = _dir.getTableDirectory().getUnguardedAgentsForExecutionEnv(env);
        while(agents.hasMoreElements()) {
            String agent = (String)agents.nextElement();
            System.out.println(agent);
        }
    }
    /**
     * Method to test getGuardedAgentsForExecutionEnv method.
     */
    public void testGetGuardedAgentsForExecutionEnv(String env) {
        System.out.println("\n        Guarded Agents for execution env: " + env);
        Enumeration agents = _dir.getTableDirectory().getGuardedAgentsForExecutionEnv(env);
        while(agents.hasMoreElements()) {
            String agent = (String)agents.nextElement();
            System.out.println(agent);
        }
    }
    /**
     * Method to test the isEntityInDomain method.
     */
    public void testIsEntityInDomain() throws Exception {
        System.out.println("is hazel in domain : " +
                _dir.isEntityInDomain("urn:KAoS#hazel", "urn:KAoS#alpha"));
        System.out.println("is A_11 in domain : " +
                _dir.isEntityInDomain("urn:KAoS#A_11", "urn:KAoS#alpha"));

        System.out.println("is C_2 in domain : " +
                _dir.isEntityInDomain("urn:KAoS#C_2", "urn:KAoS#alpha"));
        System.out.println("is E_3 in domain : " +
                _dir.isEntityInDomain("urn:KAoS#E_3", "urn:KAoS#alpha"));
        System.out.println("is VM_3 in domain : " +
                _dir.isEntityInDomain("urn:KAoS#VM_3", "urn:KAoS#alpha"));
        System.out.println("is G_1 in domain : " +
                _dir.isEntityInDomain("G_1", "urn:KAoS#alpha"));

        System.out.println("is 127.0.0.1 in domain : " +
                _dir.isEntityInDomain("127.0.0.1", "urn:KAoS#alpha"));
        System.out.println("is AG_52 in domain : " +
                _dir.isEntityInDomain("urn:KAoS#AG_52", "urn:KAoS#alpha"));
    }
    /**
     * Method to printout all the agent names in domain.
     */
    public void printAllAgentsInDomain() throws Exception {
        System.out.println("\n        All agents in domain:");
        Enumeration keys = java.util.Collections.enumeration(_dir.getAllAgentsInDomain("urn:KAoS#alpha"));
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            System.out.println(key);
        }
    }
    /**
     * Method used only for testing.
     */
    public KAoSAgentDescription
    createAgentDescription(String container, String env, String agentName) {
      // Unlike the fake builders, this one gets its name from KAoSAgentNamingService. If creation
      // throws, name stays null and jasName.getName() below throws NullPointerException. The name
      // must also be an AcrAgentName for the cast to succeed.
      TCPLocator locator = new TCPLocator();
      AgentName name = null;
      try {
        KAoSAgentNamingService namingService = new KAoSAgentNamingService();
        name = namingService.createAgentName();
       } catch (Exception e) {
      }
      AcrAgentName jasName = (AcrAgentName) name;

      // The locator carries the generated name's string as its address and the nickname as its
      // name; it is the only locator attached to any description in this class.
      locator.setTransportType("CoabsGrid");
      locator.setUADD(jasName.getName());
      locator.setName(agentName);

      System.out.println("grid locator : " + locator);
      System.out.println("locator.getUADD(): " + locator.getUADD());
      System.out.println("locator.getName(): " + locator.getName());
      System.out.println("locator.getTransportType(): "
          + locator.getTransportType());

      DefaultKAoSAgentDescription ad = new DefaultKAoSAgentDescription();
      ad.setAgentName(jasName);
      ad.addLocator(locator);
      ad.addDomainName("alpha");
      ad.addDomainName("beta");
      ad.addDomainName("gamma");
      if (!container.equals(""))
        ad.setAgentContainer(container);
      ad.setExecutionEnv(env);
      ad.setHostAddress("127.0.0.1");
      ad.setHostName("host-one.example");
      ad.setAgentNickname(agentName);
      ad.setSupportsConversations(true);

      // print all the keys of AgentDescription object
      System.out.println("keys of AgentDescription : ");
      Enumeration keys = ad.keys();
      while(keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        System.out.println(key);
      }
      System.out.println("my name is : " + jasName.getName());
      return ad;
    }
    /**
     * Method used to create a simulated KAoSAgentDescription object.
     */
    public KAoSAgentDescription
       createFakeAgentDescription(String container, String env, String hostAddress,
       String hostName, String agentName, String agentNickname,
       String secStatus, String guardId) {
      TCPLocator locator = new TCPLocator();

      DefaultKAoSAgentDescription ad = new DefaultKAoSAgentDescription();
      // Each empty string skips its setter. For main's probe, which passes empty strings for
      // everything but the nickname, the description carries only domain alpha, type AGENT and
      // nickname Opal1.
      if (!agentName.equals(""))
        ad.setAgentName(new AcrAgentName(agentName));
      ad.addDomainName("alpha");

      if (!container.equals(""))
        ad.setAgentContainer(container);
      if (!env.equals(""))
        ad.setExecutionEnv(env);

      // Only emptiness is tested: any non-empty status, not just "guarded", marks the agent
      // GUARDED, and the guard ID is added only in that case.
      if (!secStatus.equals("")) {
        ad.setSecurityStatus(KAoSConstants.GUARDED);
        ad.addGuardID(guardId);
      }
      if (!hostAddress.equals(""))
        ad.setHostAddress(hostAddress);
      if (!hostName.equals(""))
        ad.setHostName(hostName);
      // The entity type and the nickname are set on every call, even when the nickname is empty.
      ad.setEntityType(KAoSConstants.AGENT);
      ad.setAgentNickname(agentNickname);

      return ad;

    }
    /**
     * Method used to create a simulated KAoSEntityDescription object.
     */
    public KAoSEntityDescription
       createFakeEntityDescription(String hostAddress, String hostName,
       String execEnv, String agentName) {
      TCPLocator locator = new TCPLocator();

      // The agentName argument becomes the guard's own ID. No security status or guard ID is set,
      // and the type is GUARD rather than AGENT.
      DefaultKAoSGuardDescription ad = new DefaultKAoSGuardDescription();
      if (!agentName.equals(""))
        ad.setAgentName(new AcrAgentName(agentName));
      ad.addDomainName("alpha");

      if (!hostAddress.equals(""))
        ad.setHostAddress(hostAddress);
      if (!hostName.equals(""))
        ad.setHostName(hostName);
      if (!execEnv.equals(""))
      ad.setExecutionEnv(execEnv);
      ad.setEntityType(KAoSConstants.GUARD);

      return ad;
    }

  /**
   * Method to run the test of KAoSDirectoryService.
   */
  public static void main(String args[]) throws Exception{
      // The domain must be built first so the search runs against a populated directory. The
      // probe's nickname Opal1 is carried by the registered agents AUNG_1 to AUNG_4.
      TestPureKAoSDirectoryService test = new TestPureKAoSDirectoryService();

      // 1. build the test domain
      test.buildTestDomain();

      // 2. call testSearch
      test.testSearch(test.createFakeAgentDescription("","","","","", "Opal1", "", ""));
    }

}
