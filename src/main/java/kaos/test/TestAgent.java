/*
 * A test actor that registers with KAoS under an ontological type, prints any message it receives,
 * and can attempt a named test action. Each constructor runs initialize, which adds the
 * ontological type, attaches the capability list to the actor description and then registers.
 * TestAction builds a property map and wraps it in an action instance description. It hands that
 * to enforcePolicies, which asks the policy-checking service for obligations and dispatches each
 * one by reflection to a public method of this class. main starts one agent from command-line
 * arguments and then blocks the main thread.
 */
package kaos.test;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.AgentCapability;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.KAoSActor;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.policy.ObligationActionDescription;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.test.ontology.TestOntologyConcepts;

/**
 * Simple agent for testing KAoS
 */
public class TestAgent extends KAoSActorImpl {

	
/**
 * TestAgent constructor
 */
public TestAgent(String[] args) throws Exception  {
	super(args);
	initialize();
}
/**
 * TestAgent constructor
 */
public TestAgent(String name, Vector domainNames) throws Exception  {
	super(name, domainNames);
	initialize();
}
/**
 * TestAgent constructor
 */
public TestAgent(String name, Vector domainNames, String ontologicalType) throws Exception  {
	super(name, domainNames);
	// The field initializer has already set the generic Actor type by the time this runs, so this
	// assignment must come before initialize for the given type to be the one registered.
	this.ontologicalType = ontologicalType;
	initialize();
}
/**
 * Order matters: the ontological type and capabilities are set on the actor description before
 * registration, so registration carries them.
 */
private void initialize() throws Exception {
	setEntityOntologicalType();

	List<AgentCapability> capabilites = getAgentCapabilities(); 
	_actorDesc.setCapabilities(capabilites);

	// Calls the superclass method directly, bypassing the override below, so getActorProperties is
	// not consulted when the agent is constructed.
	super.registerWithKAoS();
}

private String ontologicalType = ActorConcepts.Actor();

protected void setEntityOntologicalType() {
	this.addOntologicalType(ontologicalType);
}

/**
 * Null makes registerWithKAoS use the no-argument registration; subclasses return a list to
 * register with properties instead.
 */
protected List getActorProperties() {
	return null;
}

@Override
public void registerWithKAoS() throws Exception {
	List properties = getActorProperties();
	if (properties == null) {
		super.registerWithKAoS();
	} else {
		super.registerWithKAoS(getActorProperties());
	}
}

/**
 * Default is no capabilities; subclasses override to advertise their own.
 */
protected List<AgentCapability> getAgentCapabilities() {
	return new ArrayList();
}

public void receiveMessage(Serializable messageContent, KAoSActor sender) {
	System.out.println(_actorDesc.getAgentNickname() + 
		" received message from " + sender.getName() + ": " + 
		messageContent);
}

	/**
	 * The actor is this agent's name validated as a URI. With null properties the three-argument
	 * constructor is used. On a URISyntaxException the trace is printed and null is returned.
	 */
	public ActionInstanceDescription buildActionInstanceDescription(String action, HashMap properties) {

		ActionInstanceDescription aid = null;
		try {

			if ( properties == null) {
				aid =
					new ActionInstanceDescriptionImpl(
						null,
						action,
						NamespaceValidator.validateURI(getName()));
			} else {
				aid =
					new ActionInstanceDescriptionImpl(
						null,
						action,
						NamespaceValidator.validateURI(getName()),
						properties);
			}

		} catch (URISyntaxException ex) {
			ex.printStackTrace();

		}

		return aid;
	}

protected void enforcePolicies(ActionInstanceDescription aid) throws Exception
{	
	PolicyChecking policyChecking = CSIFactory.getPolicyChecking();
	// The second argument is passed as null. Each returned obligation is treated as a plain action
	// instance description and performed in list order.
	List<ObligationActionDescription> obligations = policyChecking.findPolicyDecision(aid, null);
	for (ActionInstanceDescription action : obligations)
	{
		performAction(action);
	}
}

/**
 * Looks for a public method, own or inherited, whose name is the short name of the action class
 * and which takes exactly one parameter accepting the properties map. The first match is invoked
 * with the map and the search stops. If nothing matches, the obligation is silently ignored. A
 * null properties map never matches, because isInstance(null) is false.
 */
private void performAction(ActionInstanceDescription aid) throws Exception
{
	String actionName = aid.getActionClassName();
	String methodName = KAoSPolicyBuilderUtil.getShortName(actionName);
	Map<String,OntPropertyDescription> properties = aid.getPropertiesMap();
	Object [] argObjects = {properties};
	
	Method[] methods = this.getClass().getMethods();
	for(int i = 0; i < methods.length; i++){
		// Check the name
		if(methods[i].getName().equals(methodName)){
			// Check the number of arguments
			Class[] parameters = methods[i].getParameterTypes();
			if(parameters.length == argObjects.length){
				boolean match = true;
				// Check argument types
				for(int j = 0; j < parameters.length; j++){
					if(!parameters[j].isInstance(argObjects[j])){
						match = false;
						break;
					}
				}
				if(match){
					// Invoke the method
					methods[i].invoke(this, argObjects);
					return;
				}
			}
		}
	}
}

	/**
	 * performedBy is always set to this agent's entity name; hasTestProperty is added only when a
	 * value is given. Obligations run before the action is printed, and the print happens whatever
	 * the policy decision was.
	 */
	public void TestAction(String testActionName, String propertyValue) throws Exception{
		HashMap properties = new HashMap();
		properties.put(ActionConcepts.performedBy(),_actorDesc.getEntityNameAsString());
		if(propertyValue != null){
			properties.put(TestOntologyConcepts.hasTestProperty(),propertyValue);
		}
		ActionInstanceDescription aid = buildActionInstanceDescription(testActionName, properties);
		enforcePolicies(aid);
			
		System.out.println(_actorDesc.getAgentNickname() + ": " + testActionName + 
								   " with property " + propertyValue);
		
	}
	
	/**
	 * Waiting on the current thread's monitor parks the main thread so the process stays alive
	 * while the agent runs.
	 */
	public static void main(String[] args) throws Exception {
		new TestAgent(args);
		// Put agent to sleep
		synchronized(Thread.currentThread()) {
			Thread.currentThread().wait();
		}
   	}

}
