/*
 * Creates a federate actor on the "TCP" transport, registers it, and attaches mission id, local
 * priority and geographic area properties. createAgent constructs the agent, adds the Federate
 * type and registers it, then adds the properties, so they go to an actor that is already
 * registered. It also builds a coordinate instance description with x 1.0 and y 2.0. main calls
 * createAgent once and then blocks the main thread so the process keeps running.
 */
package kaos.core.csi.usecase.infofed;

import java.util.Vector;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.Transport;
import kaos.core.csi.TransportImpl;
import kaos.core.csi.registration.Property;
import kaos.core.csi.registration.PropertyImpl;
import kaos.core.csi.usecase.infofed.vocabulary.InfoFedActorConcepts;
import kaos.spatial.vocabulary.PhysicalAddressConcepts;

public class InfofedAgent extends KAoSActorImpl{
	
	/**
	 * Public and not final, so other code can change it; createAgent reads it on every call.
	 */
	public static String AGENT_NAME = "InfofedAgent";
	
	public InfofedAgent(String actorName, String actorDescription, Vector ontologicalTypes, Transport joinedTransport) throws Exception{
		super(actorName, actorDescription, ontologicalTypes, joinedTransport);
		System.out.println("*InfofedAgent is created*");
		// Sets the joined transport as CSIFactory's current transport after the base actor is
		// built.
		CSIFactory.setCurrentTransport(joinedTransport.getName());
	}
	
		
	/**
	 * Each call builds and registers a new agent under the same name; exceptions from construction
	 * or registration propagate.
	 */
	public static InfofedAgent createAgent() throws Exception {
		
		String _actorName = AGENT_NAME;
				
		String _actorDescription = _actorName;
    	
    	String _transportName = "TCP";
    	
    	Vector _ontologicalTypes = new Vector();
    	
    	_ontologicalTypes.add("Infofed");
        
    	Transport _transport = new TransportImpl();
		
    	_transport.setName(_transportName);
		
    	InfofedAgent infofedAgent = new InfofedAgent(_actorName, _actorDescription, _ontologicalTypes, _transport);
    	
    	infofedAgent.addOntologicalType(InfoFedActorConcepts.Federate(), null);
    	
    	infofedAgent.registerWithKAoS();
    	
    	
    	// All property values are strings: mission id "25", local priority "1" and geo area
    	// "location51", which matches the id of the coordinate instance built below.
    	Property priority = new PropertyImpl();
    	priority.setName(InfoFedActorConcepts.hasMissionId());
    	priority.setValue("25");
    	infofedAgent.addProperty(priority);
    	  	  	
    	Property localPriority = new PropertyImpl();
    	localPriority.setName(InfoFedActorConcepts.hasLocalFederatePriority);
    	localPriority.setValue("1");
    	infofedAgent.addProperty(localPriority);
    	
    	Property location = new PropertyImpl();
    	location.setName(InfoFedActorConcepts.hasGeoArea);
    	location.setValue("location51");
    	infofedAgent.addProperty(location);
       	
    	// The coordinate instance is typed as an XYZ address; Double.toString renders the whole
    	// numbers as "1.0" and "2.0".
    	OntInstanceDescription geographicalCoordinate = new OntInstanceDescriptionImpl("location51", PhysicalAddressConcepts.XYZCoordinateAddress());
    	
    	OntPropertyDescription xCoordinate = new OntPropertyDescriptionImpl(PhysicalAddressConcepts.XCoordinate());
    	xCoordinate.addValue(new Double(1).toString());
    	geographicalCoordinate.addProperty(xCoordinate);
    	
    	OntPropertyDescriptionImpl yCoordinate = new OntPropertyDescriptionImpl(PhysicalAddressConcepts.YCoordinate());
    	yCoordinate.addValue(new Double(2).toString());
    	geographicalCoordinate.addProperty(yCoordinate);
    	
    	
    	location.setPropertyObject("locationAddress");
    	
        return infofedAgent;
	}
	
	   public static void main(String[] args) throws Exception {
		   
		   createAgent();
    	    
	       // No code here notifies this monitor, so main waits indefinitely after the agent is
	       // created.
	       synchronized(Thread.currentThread()) {
	           Thread.currentThread().wait();
	       }
	    
	   }
	
}
