/*
 * Specializes SimpleAgent as a robot: during SimpleAgent's initialization it adds the Robot type
 * and supplies one capability named Entity. Its property list, declaring it capable of
 * MobilityAction, is used when registerWithKAoS() is called on this agent. Beep can be run by
 * reflection when a policy obligation names it.
 */
package kaos.core.tutorial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import kaos.core.csi.AgentCapability;
import kaos.core.csi.AgentCapabilityImpl;
import kaos.core.csi.registration.Property;
import kaos.core.csi.registration.PropertyImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.EntityConcepts;

public class SimpleAgentRobot
    extends SimpleAgent
    {
    public SimpleAgentRobot( String[] args )
	throws Exception
	{
	super( args );
	}

    public SimpleAgentRobot( String name, Vector cmps )
	throws Exception
	{
	super( name, cmps );
	}

    protected void setEntityOntologicalType()
    {
	addOntologicalType( ActorConcepts.Robot() );
    };

    /**
     * If building the property throws, props is still null, so registerWithKAoS() falls back to
     * registering without properties.
     */
    protected List getActorProperties()
	{
	Property prop;
	List props = null;
	try
	    {
		prop = new PropertyImpl();
		prop.setName( ActionConcepts.capableOfPerforming() );
		prop.setValue( ActionConcepts.MobilityAction() );

	      //now stick the property in
	      props = new ArrayList();
	      props.add( prop );
	      }
	catch ( Exception e )
	    {
		e.printStackTrace();
	      }
	return props;
	};

    protected List<AgentCapability> getAgentCapabilities()
	{
	List capabilities = new ArrayList();
	AgentCapability rAC = new AgentCapabilityImpl();
	rAC.setName( EntityConcepts.Entity() );
	capabilities.add( rAC );
	return capabilities;
      }

    ///////////////////////////////////////////////////////////////////////
    // Beep action
    // i.e. an Entity with no properties

    public void Beep( HashMap actionProperties )
	{
      Beep();
	}

    public void Beep()
	{
      System.out.println( _actorDesc.getAgentNickname() + ": BEEP!" );
	}

    ///////////////////////////////////////////////////////////////////////

    }
