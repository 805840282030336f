package kaos.notification;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.agent.AgentName;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.policy.ObligationActionDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.notification.ontologies.NotificationActionConcepts;
import kaos.notification.ontologies.NotificationEntityInstances;
import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.InstanceNotInThisRange;
import kaos.ontology.util.RangeIsBasedOnAClass;
import kaos.ontology.util.ValueNotSet;

/**
 * This is a test agent that repeatedly sends notify requests
 * to the NotifyAgent
 */
public class TestMonitor extends KaosAgent {
    
 /**
  * Set by removeAgent to end the send loop in runTests.
  */
 private boolean _exiting = false; 
 
    
    /**
     * main method for the Test Monitor.
     * @param args - command line arguments
     */
    
    public static void main (String[] args) 
    {
        TestMonitor monitor = new TestMonitor();
        monitor.start (args);
        
    }
    
    /**
     * Initializes this agent, registers it with KAoS and runs the tests
     *
     * @param domainName - the domain of this agent
     * @param parentDomainName - the parent domain
     * @param agentNickname - the nickname that we want to use to register this agent
     * @throws Exception - in the case of any errors that prevent the agent from starting up
     */
    @Override
    public void initialize(String domainName, String parentDomainName, 
            String agentNickname) throws Exception
    {
        super.initialize(domainName, parentDomainName, agentNickname);
        
        // A failed registration removes the agent before rethrowing, so a half-started agent is
        // not left running.
        try {
            registerWithKaos();
        } catch (Exception e) {
            logMessage("Failed to register agent.", e, 1);
            removeAgent();
            throw e;            
        }
        
        // Blocks in initialize until the agent is removed, since runTests only returns when
        // _exiting becomes true.
        runTests();
        
    }
    
    
    /**
     * Sends notify requests to the NotifyAgent every ten seconds until the agent is removed
     */
    protected void runTests () 
    throws IOException, ClassNameNotSet, RangeIsBasedOnAClass, 
    InstanceNotInThisRange, ValueNotSet, DirectoryFailure {
       while (_exiting == false) {
           
           _exiting = false;
            try {
                // Exercises both request forms: first a request carrying recipient and mode
                // directly, then one carrying an explicit notify action.
                ActionInstanceDescription aid = new ActionInstanceDescriptionImpl("myId", 
                            "RobotActionConcepts.MoveTo()", 
                            _agentDesc.getEntityNameAsString());
                NotifyRequest nReq = new NotifyRequest(aid,
                        (String)null, null, "recipient@mail.example", NotificationEntityInstances.Email());
                sendMessageTo("NotifyAgent", nReq);
                // Recipient and mode are given as properties of the notify action here instead of
                // as request fields.
                // NotifyAgent takes a request's notify action as an obligation, as the guard sends it.
                ActionInstanceDescription naid = new ObligationActionDescriptionImpl("myId",
                        NotificationActionConcepts.NotificationAction(), 
                        getAgentNameFromNickname("NotifyAgent"));
                OntPropertyDescription property =
                        new OntPropertyDescriptionImpl(
                                NotificationActionConcepts.hasNotificationMode());
                property.addValue(NotificationEntityInstances.Email());
                naid.addProperty(property);
                property =
                    new OntPropertyDescriptionImpl(
                            NotificationActionConcepts.hasRecipientRestriction());
                property.addValue("recipient@mail.example");
                naid.addProperty(property);
                nReq = new NotifyRequest(aid, naid);
                sendMessageTo("NotifyAgent", nReq);
            
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            
            try {
                // Waits ten seconds between rounds; an interrupt only shortens the wait and does
                // not stop the loop.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
       }
          
    }
    
    public String getAgentNameFromNickname(String nickname) {
      	DefaultKAoSAgentDescription desc =
    		(DefaultKAoSAgentDescription) _ads.createAgentDescription();
    	desc.setAgentNickname(nickname);
    	AgentDescription[] searchList = null;
    	try {
    		// Search errors are logged and treated like an empty result.
    		searchList = _ads.search (desc, 1);
    	} catch (Exception err) {
    		logMessage("Error searching for agent", err, 2);
    	}
    	if (searchList == null || searchList.length == 0) {
    	    logMessage("\n\nAgent.sendMessageTo: did not receive any results for agent search: " + desc,
    	            4);
            return null;
    	}
    	// Only the first match is used when several agents share the nickname.
    	AgentDescription result = searchList[0];
    	AgentName agtName = result.getAgentName();
    	return agtName.toString();
    }


    /**
     * Stops the test loop and removes the agent
     */
    @Override
    protected void removeAgent() 
    {
        // Set before removal so the loop exits after its current sleep.
        _exiting = true;
        super.removeAgent();
        
    } 
    
}
