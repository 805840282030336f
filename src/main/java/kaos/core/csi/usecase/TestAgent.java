/*
 * Test actor that repeatedly registers, asks the policy service for a decision on a login action
 * carrying a username and a password, prints the outcome and deregisters. main builds the agent on
 * a transport named "TCP" with one ontology type URL and adds a software-agent type. It then calls
 * runTests in an endless loop, printing any exception so that the next round still runs. The
 * constructor makes the joined transport CSIFactory's current transport, which the later factory
 * calls in runTests rely on.
 */
package kaos.core.csi.usecase;

import java.util.List;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.Transport;
import kaos.core.csi.TransportImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.policy.ViolatedObligationDescription;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.computing.ComputingActionConcepts;

public class TestAgent extends KAoSActorImpl {
	
	/**
	 * After the base actor is set up, the joined transport's name becomes CSIFactory's current
	 * transport, so the getPolicyChecking call in runTests works on it.
	 */
	public TestAgent(String actorName, String actorDescription, Vector ontologicalTypes, Transport joinedTransport) throws Exception {
		
		super(actorName, actorDescription, ontologicalTypes, joinedTransport);
		
		CSIFactory.setCurrentTransport(joinedTransport.getName());
		
    }
	
	
	   public static void main(String[] args) throws Exception {
			
			String _actorName = "TestAgent";
					
			String _actorDescription = _actorName;
	    	
	    	String _transportName = "TCP";
	    	
	    	Vector _ontologicalTypes = new Vector();
	        
	    	_ontologicalTypes.add("http://ontology.ihmc.us/DFRARoles.owl#Scout");
	        
	    	Transport _transport = new TransportImpl();
			
	    	_transport.setName(_transportName);
			
	    	TestAgent testAgent = new TestAgent(_actorName, _actorDescription, _ontologicalTypes, _transport);
	    	
	    	// A second ontology type is added after construction, with null as the second
	    	// argument.
	    	testAgent.addOntologicalType(ActorConcepts.SoftwareAgent(), null);
	        
	    	// The loop has no exit condition; it ends only when the process stops.
	    	while (true) {
	    		
	    		try {
	    		
	    			testAgent.runTests(_actorName);
	    		
	    		} catch (Exception e) {
					
					e.printStackTrace();
					
				}
				
	    	
	    	}
	    
	   }
	   
	   /**
	    * One round: register, build the login action description, ask for a policy decision, then
	    * deregister. A failed registration is printed and the round continues.
	    */
	   public void runTests (String agentName) throws Exception {
		   
		    try {
	        	
	    		registerWithKAoS();
	        
	    		}catch(Exception e){
	        
	    			e.printStackTrace();
	        
	    		}
		 
	        ActionInstanceDescription aid;
	        
	        // The counter is local and incremented only after use, so every round names the action
	        // "logginAID0".
	        int loginActionCounter = 0;
	       
	        aid = new ActionInstanceDescriptionImpl("logginAID"+loginActionCounter, 
	        		ComputingActionConcepts.LoginAction(),
	        		agentName);
	        
	        loginActionCounter++;
	        
	        //KAoS Specific 
	        
	        OntPropertyDescription opd1 = new OntPropertyDescriptionImpl(ComputingActionConcepts.hasUsername());
	        
	        // The username and the password are each added as a one-value property of the action
	        // description.
	        opd1.addValue("urn:KAoS#Sample_User");
	        
	        aid.addProperty(opd1);
	        
	        OntPropertyDescription opd2 = new OntPropertyDescriptionImpl(ComputingActionConcepts.hasPassword());
	        
	        opd2.addValue("password");
	        
	        aid.addProperty(opd2);
	        
	        
	        // Handles KAoSSecurityExceptions. 
	        
	        PolicyChecking pc = CSIFactory.getPolicyChecking();
	        
	        try {
				
	        	// The returned decision is ignored; output comes only from the two caught
	        	// exceptions.
	        	pc.findPolicyDecision(aid, null);
			
	        }catch (KAoSSecurityException ke) {
				
		        // A KAoSSecurityException is reported as the policy forbidding the login.
		        System.out.println("\n Policy forbids this login action!");
			
	        }catch (ObligationViolationException oe) {
				
	        	if(oe.getViolatedObligations() != null) {
				
	        		// The raw list is cast so that its elements can be read as violation
	        		// descriptions; each one is printed with its reason. A null list prints
	        		// nothing.
	        		for (ViolatedObligationDescription od : (List<ViolatedObligationDescription>) (List) oe.getViolatedObligations() ) {
					
	        			System.out.println("\n\t****    Violated obligation:\n\t" + od);
					
	        			System.out.println("\n\t****    Reason for violation:\n\t" + od.getReasonForViolation());
					
	        		}
	        		
	        	}
			
	        }
	        
	        // Deregistration follows either caught outcome. Any other exception from the policy
	        // check skips it and reaches the loop in main.
	        deregisterFromKAoS();    
	        
	        System.out.println("Deregistered");
	    }
	   
	  
}
