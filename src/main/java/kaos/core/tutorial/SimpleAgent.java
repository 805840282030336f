package kaos.core.tutorial;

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
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.extension.history.EventHistoryComponent;
import kaos.core.csi.extension.state.StateManager;
import kaos.core.csi.extension.state.StateManagerImpl;
import kaos.core.csi.policy.ObligationActionDescription;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActionStatusConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.computing.ComputingActionConcepts;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

/**
 * Base tutorial agent: each action is built as an ActionInstanceDescription, checked against
 * policy, logged to the history monitor, and only then performed.
 */
public class SimpleAgent
    extends KAoSActorImpl
    {
    private String _curStatePlace = "";
    private int numberOfLoginFailures = 0; //total of failed login attempts

    public SimpleAgent( String[] args )
	throws Exception
	{
	super( args );
	initialize();

	}

    public SimpleAgent( String agentID, Vector initProperties )
	throws Exception
	{
	super( agentID, initProperties );
	initialize();

	}

    private void initialize()
	throws Exception
	{

    // Subclasses override this hook to set the actor's type; it runs from the constructor, so
    // overrides must not depend on fields of the subclass.
    setEntityOntologicalType();



	List capabilities = getAgentCapabilities();
	_actorDesc.setCapabilities( capabilities );

	// This calls super.registerWithKAoS directly, skipping the override below, so
	// getActorProperties is not used when registering at construction time.
	super.registerWithKAoS(); //actors register with KAoS to obtain capabilities, restrictions and declarations from the Policy Server

	}

    protected void setEntityOntologicalType()
    {
	addOntologicalType( ActorConcepts.Actor() ); //Different in different children
       };

   protected List getActorProperties()
   {
	return null;
      }

    public void registerWithKAoS()
	throws Exception
	{

	// With null properties the agent registers without any properties.
	if ( getActorProperties() == null )
	    {
		super.registerWithKAoS();
	      }
	else
	    {
		super.registerWithKAoS( getActorProperties() );
	      }
	 };

    protected List<AgentCapability> getAgentCapabilities()
	{
	return new ArrayList();

	}



    public void receiveMessage( java.io.Serializable message, KAoSActor actor )
	{
	System.out.println( _actorDesc.getAgentNickname() + " received message from "
	    + actor.getName() + ": " + message );

	}

    ///////////////////////////////////////////////////////////////////////
    // Communication Action

    public void CommunicationAction( HashMap actionProperties )
	throws Exception
	{
      // get the message and its status and 'make' a String out of them...

	String _msg =
		  ((OntPropertyDescription) actionProperties.get( ActionConcepts.carriesMessage() ) ).
		  getFirstValue();

	// The message's type and status are read from the instance description attached to the first
	// carriesMessage value.
	OntInstanceDescription msgInst =
		  (OntInstanceDescription)
		  ( (OntPropertyDescription) actionProperties.get( ActionConcepts.carriesMessage() ) ).
		  getValueDescForValue( _msg );

	String msgType = KAoSPolicyBuilderUtil.getShortName( msgInst.getFirstType() );
	String msgStatus = KAoSPolicyBuilderUtil.getShortName( msgInst.getProperty( ActionStatusConcepts.hasStatus() ).getFirstValue() );

	    // The message is passed on as "type status" short names, for example "Request Accepted".
	    CommunicationAction( msgType + " " + msgStatus ,

		  ( (OntPropertyDescription)
			actionProperties.get( ActionConcepts.hasDestination() ) )
		  .getFirstValue() );
	}

    public void CommunicationAction( String _msg, String _dest )
	throws Exception
	{

      // prepare a HashMap of Action properties for validation...
	HashMap map = new HashMap();

	// The destination is validated as a URI up front, so a malformed destination fails before any
	// policy check.
	map.put( ActionConcepts.hasDestination(), NamespaceValidator.validateURI( _dest ) );
	OntPropertyDescriptionImpl prop = new OntPropertyDescriptionImpl( ActionConcepts.hasDataResource() );
	prop.setValue( _msg );
	map.put( ActionConcepts.hasDataResource(), prop );

      // create 'this' ActionInstanceDescription (which will later be validated)
	ActionInstanceDescription commAction = buildActionInstanceDescription( ActionConcepts.CommunicationAction(), map );

      // do policy checking
	enforcePolicies( commAction );

      // log the event to the History Monitor (assuming policy checking passed without throwing an exception)
	EventHistoryComponent histMon = CSIFactory.getHistoryMonitor();
	// Logging happens only after enforcePolicies returns normally; a policy exception means the
	// action is neither recorded nor sent.
	histMon.logEvent( commAction );
	System.out.println( "recorded communication action to History Monitor from: "
	    + _actorDesc.getAgentNickname() + " to " + _dest );

      // execute the 'real' Action (just to simulate)
	super.sendMessage( _msg, _dest );

	}

    ///////////////////////////////////////////////////////////////////////
    // Utilities

    public ActionInstanceDescription buildActionInstanceDescription( String clazz, HashMap properties )
	{

	ActionInstanceDescriptionImpl tmp = null;

	try
	    {
		// When a URISyntaxException occurs, the trace is printed and null is returned, so callers
		// get a null action description.
		if ( properties == null )
		    tmp = new ActionInstanceDescriptionImpl( null,
		    clazz,
		    NamespaceValidator.validateURI( getName() ) );
		else
		    tmp = new ActionInstanceDescriptionImpl( null,
		    clazz,
		    NamespaceValidator.validateURI( getName() ),
		    properties );

	      }
	catch ( URISyntaxException e )
	    {
		e.printStackTrace();
	      }

	return tmp;
	}

    ///////////////////////////////////////////////////////////////////////
    // Policy enforcement

    protected void enforcePolicies( ActionInstanceDescription d )
	throws Exception
	{
      // ask the policy checking service to determine any
      // restrictions/requirements/... associated with this Action
	PolicyChecking pc = CSIFactory.getPolicyChecking();

      // and then perform each obligation returned
	for ( ObligationActionDescription oad : pc.findPolicyDecision( d, null ) )
	    {
		  // Each obligation the policy returns is carried out before the action itself, in the
		  // order the policy checker gives.
		  performAction( oad );
	      }
	}

    private void performAction( ActionInstanceDescription d )
	throws Exception
	{
      // invoke, using reflection, a public method of this instance with the same
      // name as the action class that accepts the action's property map

      // get the action name, and property/parm list
	String thisActionClass = KAoSPolicyBuilderUtil.getShortName( d.getActionClassName() );
	Map thisPropMap = d.getPropertiesMap();

      // 'build' the java parms
	Object[] oArrThis = new Object[] { thisPropMap };

      // loop thru each method of the target instance and compare
	Method[] methods = getClass().getMethods();
	// An obligation runs the first public method whose name equals the action's short class name
	// and whose single parameter accepts the property map. Without such a method the obligation is
	// silently skipped.
	for ( int i = 0; i < methods.length; i++ )
	    {
	    // first check the name
	    if ( !( methods[i].getName().equals( thisActionClass ) ) ) continue;
	    // then check the parm list
	    Class[] parms = methods[i].getParameterTypes();
	    if ( parms.length != oArrThis.length ) continue;
	    boolean parmsMatch = true;
	    for ( int z = 0; z < parms.length; z++ )
	      {
	       // Matches on the runtime type, so a HashMap-typed parameter matches only when the
	       // properties map really is a HashMap.
	       if ( !( parms[z].isInstance( oArrThis[z] ) ) )
		 {
		  parmsMatch = false;
		  break;
		}
	       }
	    if ( !parmsMatch ) continue;
	    // execute the method with success!
	    methods[i].invoke( this, oArrThis );
	    return;
	  }
	}

    ///////////////////////////////////////////////////////////////////////
    // Move Action

    public void Move( String requester, double desiredSpeed )
	throws Exception
	{

      // prepare a HashMap of Action properties for validation...
	HashMap map = new HashMap();

	map.put( ActionConcepts.requestedBy(), NamespaceValidator.validateURI( requester ) );

      // create 'this' ActionInstanceDescription (which will later be validated)
	ActionInstanceDescription actionInstance =
		  buildActionInstanceDescription( "http://ontology.ihmc.us/Robot/Teleoperation.owl#Move", map );

      // do policy checking
	enforcePolicies( actionInstance );

      // execute
	System.out.println( _actorDesc.getAgentNickname() + ": moving " + desiredSpeed + " as requested by " + requester );

      // fill in and log the new status

	OntPropertyDescriptionImpl statusProp = new OntPropertyDescriptionImpl( ActionStatusConcepts.hasStatus() );
	// The Finished status is added only after enforcement and the printout, so the history records
	// the Move as done.
	statusProp.setValue( ActionStatusConcepts.DefaultFinishedActionStatus() );

	actionInstance.addProperty( statusProp );

	EventHistoryComponent histMon = CSIFactory.getHistoryMonitor();
	histMon.logEvent( actionInstance );
	System.out.println( "recorded Move action with Finished status to History Monitor." );
	}

    ///////////////////////////////////////////////////////////////////////
    // send message only if the target is allowed

    public void sendMessage( String message, String destURN )
       throws Exception
       {

       // prepare a HashMap of Action properties for validation...
	HashMap map = new HashMap();

	map.put( ActionConcepts.hasDestination(), NamespaceValidator.validateURI( destURN ) );
	map.put( ActionConcepts.carriesMessage(), message );

      // create 'this' ActionInstanceDescription (which will later be validated)
	ActionInstanceDescription commAction =
		  buildActionInstanceDescription( ActionConcepts.CommunicationAction(), map );

      // do policy checking
	enforcePolicies( commAction );

      // log the event to the History Monitor (assuming policy checking passed without throwing an exception)
	EventHistoryComponent histMon = CSIFactory.getHistoryMonitor();
	histMon.logEvent( commAction );
	System.out.println( "recorded SendCommunicationAction to History Monitor from: "
	    + _actorDesc.getAgentNickname() + " to " + destURN );

      // execute the 'real' Action (just to simulate)
       super.sendMessage( message, destURN );

       }

    ///////////////////////////////////////////////////////////////////////
    // LoginAction

    public void LoginAction( String _pw )
	throws Exception
	{

	System.out.println( "trying to login:" + _actorDesc.getAgentNickname() );

      // prepare the 'real' KAoS objects
	PolicyChecking pc = CSIFactory.getPolicyChecking();
	EventHistoryComponent histMon = CSIFactory.getHistoryMonitor();

      // prepare a HashMap of Action properties for validation...
	HashMap map = new HashMap();

	map.put( ComputingActionConcepts.hasUsername(), _actorDesc.getAgentNickname() );
	map.put( ComputingActionConcepts.hasPassword(), _pw );

      // create 'this' ActionInstanceDescription (which will later be validated)
	ActionInstanceDescription actionInstance =
		  buildActionInstanceDescription( ComputingActionConcepts.LoginAction(), map );

      // do policy checking
	enforcePolicies( actionInstance );

	System.out.println( "passed policy" );

      // if we are still here, we have support by policy for login,
      // so we will now make our attempt to log in:

      // based on our trivial example of passwords, figure out if it is correct
      if ( !( _pw.equals( _actorDesc.getAgentNickname().toLowerCase() ) ) )
	{
	System.out.println( "bad password for actor: " + _actorDesc.getAgentNickname() );

      // fill in and log the new status

	OntPropertyDescriptionImpl statusProp =
		  new OntPropertyDescriptionImpl( ActionStatusConcepts.hasStatus() );
	statusProp.addValue( ActionStatusConcepts.DefaultFailureActionStatus );

	actionInstance.addProperty( statusProp );
	histMon.logEvent( actionInstance );
	System.out.println( "recorded failed login to History Monitor." );

	// The exception message carries the running failure count, for example "3" on the third bad
	// password.
	numberOfLoginFailures++;

      // throw our own exception:
	throw new Exception( numberOfLoginFailures + "" );
	}

      // else...
      System.out.println( "password OK for actor: " + _actorDesc.getAgentNickname() );

      // fill in and log the new status

	OntPropertyDescriptionImpl statusProp =
		  new OntPropertyDescriptionImpl( ActionStatusConcepts.hasStatus() );
	statusProp.addValue( ActionStatusConcepts.DefaultCompletedActionStatus );

	actionInstance.addProperty( statusProp );
	histMon.logEvent( actionInstance );
	System.out.println( " recorded successful login to History Monitor." );

	}

    ///////////////////////////////////////////////////////////////////////
    // ChangeStateAction

    public void ChangeStateAction( String kaosClass, String kaosProp, String kaosVal )
	throws Exception
	{

	StateManager sm = StateManagerImpl.getInstance();

	System.out.println( "trying to change " + kaosProp + " " + kaosClass + " to " + kaosVal );

	// kaosClass could be "status" or "battery level" or ...
	// kaosProp could be "Actor" or "Agent" or ...
	// kaosVal could be "on" or 0 to 100 or...

	OntInstanceDescription ontInst = new OntInstanceDescriptionImpl( kaosClass + "_for_" + kaosProp, kaosClass );

	// Both the instance ID and the property name come from kaosClass, so repeated calls with the
	// same class and prop produce the same ID.
	ontInst.addProperty( kaosClass, kaosVal );

	sm.registerState( ontInst );
	}

    ///////////////////////////////////////////////////////////////////////

    public static void main( String args[] )
	throws Exception
	{

	new SimpleAgent( args );

       // Waiting on the current thread's monitor keeps main, and so the agent, alive until
       // something notifies it.
       synchronized ( java.lang.Thread.currentThread() )
	 {
	java.lang.Thread.currentThread().wait();
	 }
	}

}
