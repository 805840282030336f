/*
 * Specializes SimpleAgent by overriding the type hook its initialization calls before registering,
 * so this agent is typed Human instead of Actor.
 */
package kaos.core.tutorial;

import java.util.Vector;

import kaos.ontology.vocabulary.ActorConcepts;

public class SimpleAgentHuman
	extends SimpleAgent
	{
	public SimpleAgentHuman( String[] args )
		throws Exception
		{

		super( args );
       }

	public SimpleAgentHuman( String name, Vector cmps )
		throws Exception
		{
		super( name, cmps );
       }

	protected void setEntityOntologicalType()
	{
		 addOntologicalType( ActorConcepts.Human() );
	}
	}
