package kaos.core.tutorial;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.extension.history.EventHistoryComponent;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.policy.ViolatedObligationDescription;
import kaos.ontology.vocabulary.ActionStatusConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.computing.ComputingActionConcepts;

/**
 * Tutorial agent that checks login attempts with policy checking and, on a wrong password, records
 * the failure in the event history.
 */
public class LoginAgent
    extends KAoSActorImpl
    {
    /**
     * All three tables are keyed by the short user name; they are filled only by displayUsersList.
     */
    Hashtable userNames = new Hashtable();
    Hashtable logins = new Hashtable();
    Hashtable nameNoOfFailure = new Hashtable();

    public LoginAgent( String agentID, List<String> initProperties )
	throws Exception
	{
	super( agentID, initProperties );
	addOntologicalType( ActorConcepts.SoftwareAgent(), null );

	registerWithKAoS();	

	displayUsersList();
	}

    public LoginAgent( String[] args )
	throws Exception
	{
	super( args );

	}

    /**
	Displays names of the people that log in. Finds only users who are modeled as
	instances of a class with superclass Human
	*/
    public void displayUsersList()
	throws Exception
	{
	    //this method can be used to find all users known to KAoS!!!
	    //i.e.: users with some policy that applies to them.
	    //QueryState can be used to retrieve all "known" users.

	    String userName;
	    int i=0;
	    int countLogins = 0;

	    // Users are every instance of Human known to the query state; the iteration order sets
	    // which "pwdN" each user gets.
	    Set l = CSIFactory.getQueryState().getInstancesOf( ActorConcepts.Human());

	    if (l!=null) {
	    	System.out.println("\n Available logins: [name, password]\n");

    	    for ( Iterator li = l.iterator(); li.hasNext(); i++ )
		{

		//a full "name" is the entire URI, so we have to break it
		//to get just the localpart of the URI for print display purposes.

		String unamefull = (String)li.next();
		// Takes the part after "#" as the short name; with no "#", indexOf gives -1 and the whole
		// URI is kept.
		userName = unamefull.substring( unamefull.indexOf( "#" )+1 );

		System.out.println("\n " + userName + " pwd"+i);

		// Two URIs with the same part after "#" collide here, and the later one wins.
		userNames.put( userName, unamefull );
		logins.put( userName, "pwd" +i);
		nameNoOfFailure.put( userName, new Integer( countLogins ) );

	    }
	    }
	    else
		System.out.println("\n No humans found");

	}

    /** Searches the log in table to get the password for the name and then
	compares with the password */
    public void attemptLogin( String userName, String userPassword )
	throws Exception
	{
	PolicyChecking pc = CSIFactory.getPolicyChecking();
	EventHistoryComponent eventHist = CSIFactory.getHistoryMonitor();
	int i = 0;
       LineNumberReader br;
    InputStreamReader inputStream = new InputStreamReader( System.in);
    br = new LineNumberReader( inputStream );

	// A local that restarts at 0 on each call, so every login action is built with the ID
	// "logginAID0".
	int LoginActionRunCntr=0;

	System.out.println( "***************************************************\n" + "You entered: "
		+ userName +"   "+ userPassword );



	// Unknown users are turned away before any policy check and are never logged to history.
	String correctPassword = (String)logins.get( userName );
	if ( correctPassword == null )
	    {
		System.out.println("\n Given username is not known!");
		System.out.println(logins);
		return;
	    }


	/*
	   Create a new ActionInstanceDescription and fill in the properties that it
	   should have. Then check with the policy checking service to see if the
	   action should be performed.
	   */

	//Step 1. create the logging action
	ActionInstanceDescription logginAction = new ActionInstanceDescriptionImpl( "logginAID" + LoginActionRunCntr ,
	    ComputingActionConcepts.LoginAction(),
	    this._actorDesc.getAgentNickname()
       );
	LoginActionRunCntr++;

	//Step 2. Fill in the username and password properties for an ontological type
	//ComputingActionConcepts.LoginAction
	//THis is NOT just making a map in the logginAction class its filling something in the ontological properties of it.

	OntPropertyDescription userNameProp = new OntPropertyDescriptionImpl(ComputingActionConcepts.hasUsername() );
	userNameProp.addValue((String)userNames.get( userName ) );
	logginAction.addProperty( userNameProp );

	OntPropertyDescription pwdProp = new OntPropertyDescriptionImpl(ComputingActionConcepts.hasPassword() );
	pwdProp.addValue( userPassword );
	logginAction.addProperty( pwdProp );

	//Step 3. checking this logging action description with the policy checker.
	try {
	// A forbidden login or a violated obligation ends the attempt before the password is compared,
	// so such attempts never count as failures.
	pc.findPolicyDecision(logginAction,
    		      null);
	} catch (KAoSSecurityException ke) {
	    System.out.println("\n Policy forbids this login action!");
	    return ;
	    }
	catch(ObligationViolationException ove) {
	//handle obligations
	    ViolatedObligationDescription[] vods = ove.getViolatedObligations() == null ? null : ove.getViolatedObligations().toArray(new ViolatedObligationDescription[0]);
    if (vods!=null) {
    	for (int k=0;k<vods.length;k++) {
    		System.out.println("\n\t****\tViolated obligation:\n\t" + vods[k] );
    		System.out.println("\n\t****\tReason for violation:\n\t" + vods[k].getReasonForViolation() );
    		}
    	}
    	return ;
    	}




	// Passwords are compared only after policy has allowed the action.
	if ( userPassword.equals( correctPassword ) )
	    {
	    int LoginSuccessStatus=1;
		System.out.println("\n Logged in to the system");
		}
	else
	    {
		System.out.println("\n Incorrect password! login failed!");

		//Notify the history monitor about this failed login
		//i.e. modify the status of this logginAction description to failed and notify the monitor
		OntPropertyDescriptionImpl logginStatus = new OntPropertyDescriptionImpl(ActionStatusConcepts.hasStatus());
    	logginStatus.addValue(ActionStatusConcepts.DefaultFailureActionStatus);
		logginAction.addProperty((OntPropertyDescription) logginStatus);

		System.out.println("logging to history:\n" + logginAction);
		eventHist.logEvent(logginAction);

		//make sure history state now has this logging event
    	System.out.println("So far history has:\n");
    	for (ActionInstanceDescription d : eventHist.getAllLogs()) {
    		System.out.println(d.toString());
    		}
	    // This cannot be null, because every name in logins also got a zero count in
	    // displayUsersList.
	    Integer l =(Integer) nameNoOfFailure.get( userName );
	    int failures = l.intValue();
	    failures++;
	    System.out.println("\n # Failed LOGIN attempts so far for this username: " + failures);
	    // The post-increment takes effect after the value is stored, so the stored count equals
	    // the printed one.
	    nameNoOfFailure.put( userName, new Integer( failures++) );

		}

	}

	public static void main( String[] args )
		throws Exception
		{
		    String agentName = "LoginSimulationAgent";
		    List initProperties = new Vector();
		    LoginAgent loginAgent;
		    initProperties.add( "LoginSystemDomain" );

		    // This constructor registers with KAoS and lists the users.
		    loginAgent = new LoginAgent( agentName, initProperties );

		} //main

	}
