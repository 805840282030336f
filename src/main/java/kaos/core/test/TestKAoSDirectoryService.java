/*
 * A console driver that fills a domain directory with a fixed set of guards and agents and prints
 * the results of its queries. main builds the instance from an ACR host and port, then calls
 * buildTestDomain, which registers four guard entities and then 21 agents before running every
 * structural query and printing each result. main then runs two searches against that fixture.
 * buildPolicies separately adds, removes and changes policies and lists them after each step.
 * Every operation goes through the shared _dir field, so the two-argument constructor must have
 * run first.
 */
package kaos.core.test;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.service.directory.AgentDescription;

import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DefaultKAoSEntityDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.service.directory.RMIDomainDirectoryServiceImpl;
import kaos.core.service.naming.KAoSAgentNamingService;
import kaos.core.service.util.DefaultKAoSLocator;
import kaos.core.service.util.KAoSGridLocator;
import kaos.core.test.domainManagement.TestDomainManager;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Msg;

import ri.acr.AcrAgentName;

public class TestKAoSDirectoryService {

    /**
     * The directory under test, used by every test and query method. Only the two-argument
     * constructor assigns it; the no-argument constructor leaves it null.
     */
    private TestDomainManager _dir;

    /* Deregister an entity description from the domain directory */
    public void testDeregister(AgentDescription descriptionName) {
	// Any exception from deregister is dropped without output, so a failed deregistration leaves
	// nothing on the console.
	try {
	    _dir.deregister(descriptionName);
	} catch (Exception e) {}
    }

    /**
     *  method to test the addPolicy, getPoliciesForEntity and getPolicies methods
     */
    public void buildPolicies() {

	// Seven policies are added one at a time: three for AG_25, two for AG_1 and two for AG_52.
	// Each is a Msg holding just a subject symbol and a policy id symbol, and later steps refer
	// back to these ids; for example, PAG_25_3 is the one removed below.
	Msg policy = new Msg();
	policy.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_25");
	policy.addSymbol(KAoSConstants.POLICY_ID ,"PAG_25_1" );
	_dir.addPolicy(policy);

	Msg policy1 = new Msg();
	policy1.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_25");
	policy1.addSymbol(KAoSConstants.POLICY_ID ,"PAG_25_2" );
	_dir.addPolicy(policy1);

	Msg policy2 = new Msg();
	policy2.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_25");
	policy2.addSymbol(KAoSConstants.POLICY_ID ,"PAG_25_3" );
	_dir.addPolicy(policy2);

	Msg policy3 = new Msg();
	policy3.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_1");
	policy3.addSymbol(KAoSConstants.POLICY_ID ,"PAG_1_1" );
	_dir.addPolicy(policy3);

	Msg policy4 = new Msg();
	policy4.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_1");
	policy4.addSymbol(KAoSConstants.POLICY_ID ,"PAG_1_2" );
	_dir.addPolicy(policy4);

	Msg policy5 = new Msg();
	policy5.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_52");
	policy5.addSymbol(KAoSConstants.POLICY_ID ,"PAG_52_1" );
	_dir.addPolicy(policy5);

	Msg policy6 = new Msg();
	policy6.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_52");
	policy6.addSymbol(KAoSConstants.POLICY_ID ,"PAG_52_2" );
	_dir.addPolicy(policy6);

	// lets print now just for AG_25
	String ag = "AG_25";
	// Each element of the returned collection is cast to Msg and printed. The same print loop
	// repeats after every change to the store, so the console shows the state before and after
	// each step.
	Iterator allPoliciesForT = _dir.getPoliciesForEntity(ag).iterator();

	System.out.println("Retrieving policies for entity "+ag);
	Msg m = null;
	while(allPoliciesForT.hasNext()) {
	    m = (Msg)allPoliciesForT.next();
	    System.out.println(m);
	}
	// now lets remove one policy
	System.out.println("Removing policy PAG_25_3 for entity "+ag);
	// Removal is requested with a newly built Msg that carries the same subject and id as policy2,
	// not with the policy2 object itself.
	m = new Msg();
	m.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_25");
	m.addSymbol(KAoSConstants.POLICY_ID ,"PAG_25_3" );
	_dir.removePolicy(m);
	allPoliciesForT = _dir.getPoliciesForEntity(ag).iterator();
	System.out.println("Retrieving policies for entity "+ag);
	m = null;
	while(allPoliciesForT.hasNext()) {
	    m = (Msg)allPoliciesForT.next();
	    System.out.println(m);
	}
	// lets add a vector of policies
	Vector policies = new Vector();
	Msg policy25 = new Msg();
	policy25.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_25");
	policy25.addSymbol(KAoSConstants.POLICY_ID ,"PAG_25_20" );
	policies.addElement(policy25);

	Msg policy52 = new Msg();
	policy52.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_52");
	policy52.addSymbol(KAoSConstants.POLICY_ID ,"PAG_52_20" );
	policies.addElement(policy52);

	Msg policy1Vec = new Msg();
	policy1Vec.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_1");
	policy1Vec.addSymbol(KAoSConstants.POLICY_ID ,"PAG_1_20" );
	policies.addElement(policy1Vec);

	_dir.addPolicies(policies);
	System.out.println("Added a Vector of 3 policies ending with 20 ");
	// getPolicies covers the whole store, not one subject, so this listing spans AG_1, AG_25 and
	// AG_52 together.
	Iterator allPolicies  = _dir.getPolicies().iterator();

	System.out.println("Retrieving all policies: ");
	m= null;
	while(allPolicies.hasNext()) {
	    m = (Msg)allPolicies.next();
	    System.out.println(m);
	}

	// lets change one policy of agent 1
	m = new Msg();
	m.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_1");
	m.addSymbol(KAoSConstants.POLICY_ID ,"PAG_1_20" );
	m.addSymbol("change" ,"PAG_1_20-change" );
	_dir.changePolicy(m);

	// now print out policies for AG_1
	ag ="AG_1";
	allPoliciesForT = _dir.getPoliciesForEntity(ag).iterator();
	System.out.println("Retrieving policies for entity "+ag+", after changing PAG_1_20 ");
	m = null;
	while(allPoliciesForT.hasNext()) {
	    m = (Msg)allPoliciesForT.next();
	    System.out.println(m);
	}

	// now lets change a vector of policies
	Vector changedPolicies = new Vector();
	Msg changedPolicy25 = new Msg();
	changedPolicy25.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_25");
	changedPolicy25.addSymbol(KAoSConstants.POLICY_ID ,"PAG_25_20" );
	changedPolicy25.addSymbol("change" ,"PAG_25_20-change" );
	changedPolicies.addElement(changedPolicy25);

	Msg changedPolicy52 = new Msg();
	changedPolicy52.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_52");
	changedPolicy52.addSymbol(KAoSConstants.POLICY_ID ,"PAG_52_20" );
	changedPolicy52.addSymbol("change" ,"PAG_52_20-change" );
	changedPolicies.addElement(changedPolicy52);

	// do the same with PAG_1_20
	Msg changedPolicy1Vec = new Msg();
	changedPolicy1Vec.addSymbol(KAoSConstants.POLICY_SUBJECT_ID, "AG_1");
	changedPolicy1Vec.addSymbol(KAoSConstants.POLICY_ID ,"PAG_1_20" );
	changedPolicy1Vec.addSymbol("change" ,"PAG_1_20-on_more_change" );
	changedPolicies.addElement(changedPolicy1Vec);

	_dir.changePolicies(changedPolicies);
	allPolicies = _dir.getPolicies().iterator();
	System.out.println("Retrieving all policies after changing a Vector of 3 policies: ");
	m =  null;
	while(allPolicies.hasNext()) {
	    m = (Msg)allPolicies.next();
	    System.out.println(m);
	}
	// now remove the changed policies again
	_dir.removePolicies(changedPolicies);
	allPolicies = _dir.getPolicies().iterator();
	System.out.println("Retrieving all policies after removing a Vector of 3 policies, the changed ones: ");
	m =  null;
	while(allPolicies.hasNext()) {
	    m = (Msg)allPolicies.next();
	    System.out.println(m);
	}

    }


    /* Modify a given agent in a domain Directory */
    public void testModify(AgentDescription description) {
	// As in testDeregister, any exception is discarded silently.
	try {
	    _dir.modify(description);
	} catch (Exception e) {}
    }


    // simple stub to print out how much stuff we have
    public void printDomainStatus() {

    }
    /* Build a test domain */
    public void buildTestDomain() {
	KAoSEntityDescription VM_1 = createFakeEntityDescription("127.0.0.1", "host-one.example", "VM_1", "G_1");
	KAoSEntityDescription VM_2 = createFakeEntityDescription("127.0.0.1", "host-one.example", "VM_2", "G_2");
	KAoSEntityDescription VM_4 = createFakeEntityDescription("127.0.0.1", "host-one.example", "VM_4", "G_4");
	KAoSEntityDescription VM_3 = createFakeEntityDescription("203.0.113.45", "host-two.example", "VM_3", "G_3");
	testRegister(VM_1);
	testRegister(VM_2);
	testRegister(VM_4);
	testRegister(VM_3);
	// the AUNG agents are unguarded agents
	AgentDescription AUNG_1 = createFakeAgentDescription("", "VM_1",
							     "127.0.0.1", "host-one.example", "AUNG_1", "Ala1", "", "");
	AgentDescription AUNG_2 = createFakeAgentDescription("", "VM_1",
							     "127.0.0.1", "host-one.example", "AUNG_2", "Ala2", "", "");
	AgentDescription AUNG_3 = createFakeAgentDescription("", "VM_1",
							     "127.0.0.1", "host-one.example", "AUNG_3", "Ala3", "", "");
	// AUNG_4 runs inside container C_1
	AgentDescription AUNG_4 = createFakeAgentDescription("C_1", "VM_1",
							     "127.0.0.1", "host-one.example", "AUNG_4", "Ala4", "", "");
	// AUNG_5 and AUNG_6 put unguarded agents on the second host, so both hosts have unguarded
	// entries for the host-level queries below.
	AgentDescription AUNG_5 = createFakeAgentDescription("", "VM_3",
							     "203.0.113.45", "host-two.example", "AUNG_5", "Kuba1", "", "");
	AgentDescription AUNG_6 = createFakeAgentDescription("", "VM_3",
							     "203.0.113.45", "host-two.example", "AUNG_6", "Kuba6", "", "");
	// C_3->VM_3->host-two.example->203.0.113.45
	AgentDescription AG_39 = createFakeAgentDescription("C_3", "VM_3",
							    "203.0.113.45", "host-two.example", "AG_39", "Aga39",
							    "guarded", "G_3");

	AgentDescription AG_30 = createFakeAgentDescription("C_3", "VM_3",
							    "203.0.113.45", "host-two.example", "AG_30", "Aga30",
							    "guarded",  "G_3");

	// AG_52 and AG_51 name VM_5, an environment with no guard entity registered above. They sit on
	// the second host and carry guards G_2 and G_1.
	AgentDescription AG_52 = createFakeAgentDescription("", "VM_5",
					   "203.0.113.45", "host-two.example", "AG_52", "Ewa52",
					   "guarded",  "G_2");
	
	AgentDescription AG_51 = createFakeAgentDescription("", "VM_5",
					   "203.0.113.45", "host-two.example", "AG_51", "Ewa51",
					   "guarded",  "G_1");

	// the first 6 agents are unguarded
	testRegister(AUNG_1);
	testRegister(AUNG_2);
	testRegister(AUNG_3);
	testRegister(AUNG_4);
	testRegister(AUNG_5);
	testRegister(AUNG_6);
	testRegister(AG_39);
	testRegister(AG_30);
	// execution environment with no container
	testRegister(AG_52);
	// execution environment with no container
	testRegister(AG_51);
	
	
	///// Adding guarded agents starts here
	AgentDescription AG_1 = createFakeAgentDescription("", "VM_1",
							   "127.0.0.1", "host-one.example", "AG_1", "ALEX1",
							   "guarded",  "G_1");

	AgentDescription AG_2 = createFakeAgentDescription("", "VM_1",
							   "127.0.0.1", "host-one.example", "AG_2", "ALEX2",
							   "guarded",  "G_1");

	AgentDescription AG_3 = createFakeAgentDescription("C_1", "VM_1",
							   "127.0.0.1", "host-one.example", "AG_3", "ALEX3",
							   "guarded",  "G_1");


	AgentDescription AG_4 = createFakeAgentDescription("C_1", "VM_1",
							   "127.0.0.1", "host-one.example", "AG_4", "ALEX4",
							   "guarded",  "G_1");

	AgentDescription AG_25 = createFakeAgentDescription("C_2", "VM_1",
							    "127.0.0.1", "host-one.example", "AG_25", "Ala25",
							    "guarded",  "G_1");

	AgentDescription AG_26 = createFakeAgentDescription("C_2", "VM_1",
							    "127.0.0.1", "host-one.example", "AG_26", "Ala26",
							    "guarded",  "G_1");

	AgentDescription AG_27 = createFakeAgentDescription("C_2", "VM_1",
							    "127.0.0.1", "host-one.example", "AG_27", "Ala27",
							    "guarded",  "G_1");


	// AG_40 to AG_42 populate VM_4 under guard G_4: two in container C_4 and one with no
	// container.
	AgentDescription AG_40 = createFakeAgentDescription("C_4", "VM_4",
							    "127.0.0.1", "host-one.example", "AG_40", "Jackie40", "guarded",  "G_4");
	AgentDescription AG_41 = createFakeAgentDescription("C_4", "VM_4",
							    "127.0.0.1", "host-one.example", "AG_41", "Jackie41", "guarded",  "G_4");
	AgentDescription AG_42 = createFakeAgentDescription("", "VM_4",
							    "127.0.0.1", "host-one.example", "AG_42", "Jackie42", "guarded",  "G_4");

	// AG_28 is the only agent placed on VM_2, so G_2 has an agent on the first host besides AG_52
	// on the second.
	AgentDescription AG_28 = createFakeAgentDescription("", "VM_2",
							    "127.0.0.1", "host-one.example", "AG_28", "Jola28",
							    "guarded",  "G_2");
	// testRegister reports a failure but does not stop, so one bad description does not block the
	// remaining registrations or the queries that follow.
	testRegister(AG_1);
	testRegister(AG_2);
	testRegister(AG_3);
	testRegister(AG_4);
	testRegister(AG_25);
	testRegister(AG_26);
	testRegister(AG_27);
	testRegister(AG_40);
	testRegister(AG_41);
	testRegister(AG_42);
	testRegister(AG_28);

	// The queries run only after all 25 registrations, so each printed list reflects the complete
	// fixture. Host lists come first, then environments per host, containers per environment,
	// agents per container and per environment, and finally the per-guard lookups.
	testGetHostsForDomain();
	testGetUnguardedHosts();
	testGetGuardedHosts();

	testGetGuardedExecutionEnvsForHost("127.0.0.1");
	testGetGuardedExecutionEnvsForHost("203.0.113.45");
	testGetUnguardedExecutionEnvsForHost("127.0.0.1");
	testGetUnguardedExecutionEnvsForHost("203.0.113.45");

	// Only VM_1 to VM_4 are queried here; VM_5, used by AG_51 and AG_52, is not among them.
	testGetGuardedAgentContainersForExecutionEnv("VM_1");
	testGetGuardedAgentContainersForExecutionEnv("VM_2");
	testGetGuardedAgentContainersForExecutionEnv("VM_3");
	testGetGuardedAgentContainersForExecutionEnv("VM_4");
	testGetUnguardedAgentContainersForExecutionEnv("VM_1");
	testGetUnguardedAgentContainersForExecutionEnv("VM_2");
	testGetUnguardedAgentContainersForExecutionEnv("VM_3");
	testGetUnguardedAgentContainersForExecutionEnv("VM_4");

	// C_1 holds both an unguarded agent (AUNG_4) and guarded ones (AG_3, AG_4), so both sides of
	// the guarded/unguarded split are exercised for one container.
	testGetGuardedAgentsForAgentContainer("C_1");
	testGetGuardedAgentsForAgentContainer("C_2");
	testGetGuardedAgentsForAgentContainer("C_3");
	testGetGuardedAgentsForAgentContainer("C_4");
	testGetUnguardedAgentsForAgentContainer("C_1");
	testGetUnguardedAgentsForAgentContainer("C_2");
	testGetUnguardedAgentsForAgentContainer("C_3");
	testGetUnguardedAgentsForAgentContainer("C_4");

	testGetGuardedAgentsForExecutionEnv("VM_1");
	testGetGuardedAgentsForExecutionEnv("VM_2");
	testGetGuardedAgentsForExecutionEnv("VM_3");
	testGetGuardedAgentsForExecutionEnv("VM_4");
	testGetUnguardedAgentsForExecutionEnv("VM_1");
	testGetUnguardedAgentsForExecutionEnv("VM_2");
	testGetUnguardedAgentsForExecutionEnv("VM_3");
	testGetUnguardedAgentsForExecutionEnv("VM_4");

	testGetAgentsForGuard("G_1");
	testGetAgentsForGuard("G_2");
	testGetAgentsForGuard("G_3");
	testGetAgentsForGuard("G_4");
	testGetAgentContainersForGuard("G_1");
	testGetAgentContainersForGuard("G_2");
	testGetAgentContainersForGuard("G_3");
	testGetAgentContainersForGuard("G_4");

	testGetExecutionEnvironmentsForGuard("G_1");
	testGetExecutionEnvironmentsForGuard("G_2");
	testGetExecutionEnvironmentsForGuard("G_3");
	testGetExecutionEnvironmentsForGuard("G_4");


	testIsEntityInDomain();

	// all agents in domain printed out here
	System.out.println ("\n        All agents in domain:");
	// Each element is cast to String, so a non-String element would raise ClassCastException.
	Enumeration results = _dir.getAllAgentsInDomain();
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);
	}

	// print out domain structure
	Hashtable results1 = (Hashtable)_dir.getDomainStructure();
	System.out.println("\n     *** Domain: \n "+results1);



    }
    /* Register a given agent in a domain directory */
    public void testRegister(AgentDescription description) {
	// Unlike testDeregister and testModify, a failure here is reported with a marker line and a
	// stack trace before the method returns.
	try {
	    _dir.register(description);
	} catch (Exception e) {
	    System.out.println("    ****  testRegister: got an exception!");
	    e.printStackTrace();
	}
    }

    /* Search the Agent Directory */
    public void testSearch( AgentDescription tmp) {
	// The argument is a search template. It is printed first and later reused as the loop variable
	// for the results.
	System.out.println("Search received: " + tmp);

	AgentDescription[] results = null;

	// On any exception the method prints and returns, so results.length is read only after search
	// has returned.
	try {
	    results = _dir.search(tmp);
	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println("Search failed!");
	    return;
	}
	System.out.println("\n Search: found "+results.length+" agent descriptions");
  	for (int i = 0; i < results.length; i ++) {
	    // Each result is cast to KAoSAgentDescription before printing; any other AgentDescription
	    // implementation would fail the cast.
	    tmp = (KAoSAgentDescription)results[i];
	    System.out.println("\n "+tmp);
	}
	    
    }

    /* simple test methods for non-agent-description based searches */

    public void testGetHostsForDomain() {
        // Every query printer below has this shape: a header, then each element of the returned
        // Enumeration cast to String and printed on its own line. The local is named agentName
        // even when the elements are hosts, environments or containers.
        System.out.println ("\n        Hosts in domain:");
	Enumeration results = _dir.getHostsForDomain();
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);
	}
    }

    public void testGetGuardedHosts() {
        System.out.println ("\n       Guarded Hosts in domain:");
	Enumeration results = _dir.getGuardedHosts();
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);
	}
    }

    public void testGetUnguardedHosts() {
        System.out.println ("\n       Unguarded Hosts in domain:");
	Enumeration results = _dir.getUnguardedHosts();
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);
	}
    }

    public void testGetAgentsForGuard(String guard) {
        System.out.println ("\n       Agents for Guard "+guard+" :");
	// In the fixture from buildTestDomain, eight agents carry guard G_1 (AG_1 to AG_4, AG_25 to
	// AG_27 and AG_51), G_4 has three, and G_2 and G_3 have two each.
	Enumeration results = _dir.getAgentsForGuard(guard);
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);
	}

    }

    public void testGetAgentContainersForGuard(String guard) {
        System.out.println ("\n       Agent containers for Guard "+guard+" :");
	Enumeration results = _dir.getAgentContainersForGuard(guard);
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);
	}
    }

    public void testGetExecutionEnvironmentsForGuard(String guard) {
        System.out.println ("\n       Exec env for Guard "+guard+" :");
	Enumeration results = _dir.getExecutionEnvironmentsForGuard(guard);
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);
	}	
    }

    public void testGetUnguardedExecutionEnvsForHost(String host) {
        System.out.println ("\n        Unguarded Execution environments for host: "+host);
	Enumeration results = _dir.getUnguardedExecutionEnvsForHost(host);
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);;
	}

    }
    public void testGetGuardedExecutionEnvsForHost(String host) {
        System.out.println ("\n        Guarded Execution environments for host: "+host);
	Enumeration results = _dir.getGuardedExecutionEnvsForHost(host);
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);;
	}
    }
    public void testGetUnguardedAgentContainersForExecutionEnv(String env) {
        System.out.println ("\n        Unguarded Containers for environment: "+env);
	Enumeration results = _dir.getUnguardedAgentContainersForExecutionEnv(env);
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);;
	}
    }
    public void testGetGuardedAgentContainersForExecutionEnv(String env) {
        System.out.println ("\n        Guarded Containers for environment: "+env);
	Enumeration results = _dir.getGuardedAgentContainersForExecutionEnv(env);
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);;
	}

    }
    public void testGetUnguardedAgentsForAgentContainer(String name) {
        System.out.println ("\n        Unguarded Agents for container: "+name);
	Enumeration results = _dir.getUnguardedAgentsForAgentContainer(name);
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);;
	}	
    }
    public void testGetGuardedAgentsForAgentContainer(String name) {
        System.out.println ("\n        Guarded Agents for container: "+name);
	Enumeration results = _dir.getGuardedAgentsForAgentContainer(name);
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);;
	}	
    }

    public void testGetUnguardedAgentsForExecutionEnv(String name) {
        System.out.println ("\n        Unguarded Agents for execution env: "+name);
	Enumeration results = _dir.getUnguardedAgentsForExecutionEnv(name);
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);;
	}
    }
    public void testGetGuardedAgentsForExecutionEnv(String name) {
        System.out.println ("\n        Guarded Agents for execution env: "+name);
	Enumeration results = _dir.getGuardedAgentsForExecutionEnv(name);
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);;
	}
    }

    /**
     * The RMI wrapper is built around the shared _dir under rmiName and is not stored. Any
     * construction failure is printed and swallowed.
     */
    public void testRMIDirectory( String rmiName) {
	try {
	    new RMIDomainDirectoryServiceImpl(_dir,rmiName);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public void testIsEntityInDomain() {
        System.out.println ("is renia in domain : "+_dir.isEntityInDomain("renia"));
        System.out.println ("is A_11 in domain : "+_dir.isEntityInDomain("A_11"));
        System.out.println ("is C_2 in domain : "+_dir.isEntityInDomain("C_2"));
        System.out.println ("is E_3 in domain : "+_dir.isEntityInDomain("E_3"));
        System.out.println ("is VM_3 in domain : "+_dir.isEntityInDomain("VM_3"));
        System.out.println ("is G_1 in domain : "+_dir.isEntityInDomain("G_1"));
        System.out.println ("is 127.0.0.1 in domain : "+_dir.isEntityInDomain("127.0.0.1"));
        System.out.println ("is AG_52 in domain : "+_dir.isEntityInDomain("AG_52"));

    }


/**
 * Prints the same listing that buildTestDomain prints at its end, and can be called on its own
 * once entities are registered.
 */
public void printAllAgentsInDomain() {
        System.out.println ("\n        All agents in domain:");
	Enumeration results = _dir.getAllAgentsInDomain();
	while(results.hasMoreElements()){
	    String agentName = (String)results.nextElement();
	    System.out.println(agentName);
	}
    }


    public  KAoSAgentDescription createAgentDescription(String container,
						String ee, String name) {
	// Unlike the fake builders, this method asks KAoSAgentNamingService for a fresh name and uses
	// that name's string as the locator id. The name argument only becomes the locator name and
	// the nickname.
	KAoSGridLocator gridLocator = new KAoSGridLocator();
	KAoSAgentNamingService naming=null;
	AgentName agentName=null;
	// Any failure while creating the naming service or the name is swallowed, leaving agentName
	// null.
	try {
	    naming = new KAoSAgentNamingService();
	    agentName = naming.createAgentName();
	} catch (Exception e) {
	}

	// The cast assumes the naming service produces AcrAgentName instances. If createAgentName
	// threw, agentName is still null here.
	AcrAgentName jasAgentName = (AcrAgentName) (agentName);


	// The locator advertises the CoabsGrid transport; its id, name and transport are printed below
	// for inspection.
	gridLocator.setTransportType("CoabsGrid");
	gridLocator.setId(jasAgentName.getName());


	gridLocator.setName(name);

	System.out.println ("grid locator : "+ gridLocator);
	System.out.println ("locator.getId(): "+gridLocator.getId());
	System.out.println ("locator.getName(): "+gridLocator.getName());
	System.out.println ("locator.getTransportType(): "+gridLocator.getTransportType());


	DefaultKAoSAgentDescription desc =  new DefaultKAoSAgentDescription();

	desc.setAgentName(jasAgentName);
	desc.addLocator(gridLocator);
	// This description joins three domains, alpha, beta and gamma, whereas both fake builders add
	// only alpha.
	desc.addDomainName("alpha");
	desc.addDomainName("beta");
	desc.addDomainName("gamma");
	// container must be non-null because equals is called on it. An empty string leaves the
	// container unset, while ee is always set, even when empty.
	if (!container.equals("")) {
	    desc.setAgentContainer(container);
	}
	desc.setExecutionEnv(ee);
	// Host address and host name are fixed here, whatever the arguments.
	desc.setHostAddress("127.0.0.1");
	desc.setHostName("host-one.example");
	desc.setAgentNickname(name);
	desc.setSupportsConversations(true);


	// Lists every key the description now holds, casting each to String.
	System.out.println ("keys of AgentDescription : ");
	for ( Enumeration e = desc.keys() ; e.hasMoreElements() ;)
	    System.out.println((String)e.nextElement());

	System.out.println("my name is : "+jasAgentName.getName());
	return desc;
    }

    public KAoSAgentDescription createFakeAgentDescription(String containerName,
					      String environmentName, String address, String hostName, String agentName, String nickName,
					      String status, String guardID) {

	KAoSGridLocator gridLocator = new KAoSGridLocator();


	// Each string argument is applied only when non-empty, so an empty string means the field
	// stays unset. For example, ("", "VM_1", ...) yields an agent with an execution environment
	// but no container.
	DefaultKAoSAgentDescription desc =  new DefaultKAoSAgentDescription();
	if (!agentName.equals(""))
	    desc.setAgentName(new AcrAgentName(agentName));
	desc.addDomainName("alpha");
	if (!containerName.equals(""))
	    desc.setAgentContainer(containerName);
	if (!environmentName.equals(""))
	    desc.setExecutionEnv(environmentName);
	// only guarded agents get a guard
	if (!status.equals("")) {
	    // The status text itself is never stored. Any non-empty value, such as "guarded", sets
	    // GUARDED and attaches guardID; an empty status leaves both unset.
	    desc.setSecurityStatus(KAoSConstants.GUARDED);
	    desc.addGuardID(guardID);
	}
	if (!address.equals(""))
	    desc.setHostAddress(address);
	if (!hostName.equals(""))
	    desc.setHostName(hostName);
	// The entity type is always AGENT, and the nickname is set even when empty, unlike the other
	// fields.
	desc.setEntityType(KAoSConstants.AGENT);
	desc.setAgentNickname(nickName);

	return desc;
    }


    public KAoSEntityDescription createFakeEntityDescription(String hostAddress,String hostName, String environmentName, String entityName) {

	KAoSGridLocator gridLocator = new KAoSGridLocator();

	DefaultKAoSAgentDescription desc =  new DefaultKAoSAgentDescription();
	if (!entityName.equals(""))
	    desc.setAgentName(new AcrAgentName(entityName));
	desc.addDomainName("alpha");
	if (!hostAddress.equals(""))
	    desc.setHostAddress(hostAddress);
	if (!hostName.equals(""))
	    desc.setHostName(hostName);
	if (!environmentName.equals(""))
	    desc.setExecutionEnv(environmentName);
	desc.setEntityType(KAoSConstants.GUARD);

	return desc;
    }

    public  static void main(String[] args) {
	 TestKAoSDirectoryService testDir = null;
	 // Two or more arguments select the connected constructor, and just the first two are
	 // used as ACR host and port.
	 if ( args.length < 2 ) {
	     // With too few arguments, an unconnected instance is created, but the method only prints
	     // usage and returns before any test runs.
	     testDir = new TestKAoSDirectoryService();
	     System.out.println("Usage: TestKAoSDirectoryService <acrhost> <acrport>");
	     return;
	 } else {
	     testDir = new TestKAoSDirectoryService(args[0], args[1]);
	 }
	 // buildTestDomain runs first, so both searches run against the registered fixture.
	 testDir.buildTestDomain();
	 KAoSAgentDescription x = null;
	 // The first template pairs an agent name that was never registered, mmmmmm, with nickname
	 // Ala3, which AUNG_3 uses on VM_1.
	 x = testDir.createFakeAgentDescription("",
						 "VM_1", "127.0.0.1", "host-one.example", "mmmmmm", "Ala3", "", "");
	 testDir.testSearch(x);

	 // The second template has an empty agent name, so no name is set on it, and its nickname is
	 // used by no registered agent.
	 x = testDir.createFakeAgentDescription("",
					   "VM_1", "127.0.0.1", "host-one.example", "", "xxxxxxxxxx", "", "");
	 testDir.testSearch(x);
    }
    /**
     * Leaves _dir null; main builds this instance only on the usage path.
     */
    public  TestKAoSDirectoryService() {
    }
    public  TestKAoSDirectoryService(String acrhost, String acrport) {
	// Host and port are passed to TestDomainManager as the raw command-line strings; the port is
	// not parsed here.
	_dir =
   	    new TestDomainManager( acrhost, acrport );
    }


}
