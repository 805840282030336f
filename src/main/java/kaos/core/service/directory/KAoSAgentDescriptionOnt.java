/*
 * Converts a KAoS agent description to an ontology model and back. The forward direction makes an
 * individual named after the entity. It types that individual with its ontological types, or Actor
 * when there are none, and adds the nickname as an rdfs:label. It then links each domain through
 * isMemberOf and writes each extra property whose ontology form has an absolute URI name. The
 * reverse direction takes the name from the model's structure id and restores types, label and
 * domains. Every other property becomes a Property holding only its first value.
 */
package kaos.core.service.directory;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModelSpec;

import java.io.Serializable;
import java.net.URISyntaxException;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.registration.Property;
import kaos.core.csi.registration.PropertyImpl;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.GroupConcepts;

public class KAoSAgentDescriptionOnt
{
	/** Converts an object implementing KAoSAgentDescription to an OntModel. */
	public static SerializableOntModelImpl getAgentDescriptionOntModel(KAoSAgentDescription adesc)
	{
		OntModelSpec spec = new OntModelSpec(null,null,null,OntologyLanguageTagSelector.getCurrentOntologyLanguage());
    	SerializableOntModelImpl ontModel = new SerializableOntModelImpl(spec, null);

        // This name is the individual's URI and also the subject under which the extra properties
        // are written further down.
        String agentName = adesc.getEntityNameAsString();
    	
		String thisClass = ActorConcepts.Actor();
    
		if (adesc.getEntityOntologicalTypes() != null && !adesc.getEntityOntologicalTypes().isEmpty()) 
		{
			// May only ever be one of these set, if any.
			thisClass = (String) adesc.getEntityOntologicalTypes().keySet().toArray()[0];
		}
		
		OntClass agentClass = ontModel.createClass(thisClass);
		// Whatever class is picked here, the loop below adds every type key again as an rdf:type.
		Individual myIndivid = ontModel.createIndividual(agentName,agentClass);
        
        // An empty nickname is treated the same as null, so no label is written.
        if (adesc.getAgentNickname() != null && !adesc.getAgentNickname().equals(""))
        {
            DatatypeProperty rdfsLabel = 
                ontModel.createDatatypeProperty("http://www.w3.org/2000/01/rdf-schema#label");
            myIndivid.addProperty(rdfsLabel, adesc.getAgentNickname());
        }
   
		if (adesc.getEntityOntologicalTypes() != null)
		{
			for (String typeName : adesc.getEntityOntologicalTypes().keySet())
			{
				OntClass orClass = ontModel.createClass(typeName);
				// Only the map's keys are used; its values play no part in the model.
				myIndivid.addRDFType(orClass);
			}
		}
        
        if (adesc.getDomainNames() != null)
        {
            ObjectProperty memberOf = ontModel.createObjectProperty(GroupConcepts.isMemberOf());
            OntClass groupClass = ontModel.createClass(GroupConcepts.Group());
            
            for (String domainName : adesc.getDomainNames())
            {
                Individual groupIndivid = ontModel.createIndividual(domainName, groupClass);
                myIndivid.addProperty(memberOf, groupIndivid);
            }
        }
        
		// Properties with no ontology form (or a name that is no absolute URI, which RDF/XML
		// cannot write) are skipped and do not appear in the model.
		for (Property prop : adesc.getProperties().values())
		{
			OntPropertyDescription opd = prop.getOntPropertyRep();
			// Names must parse as URIs, because URI.create throws IllegalArgumentException
			// otherwise. A relative name such as "color" is skipped, while an absolute one such as
			// "urn:a:color" is written.
			if (opd == null || !java.net.URI.create(opd.getName()).isAbsolute())
                continue;
            
			opd.addPropertyToOntModel(ontModel,agentName);
		}
		
		return ontModel;
	}
    
	/** Converts the Ont Representation of the agent to a KAoSAgentDescription object. */
	public static KAoSAgentDescription getAgentDescription(SerializableOntModelImpl om)
	{
        // The instance name comes from the structure id, not from the parsed individual.
        String instanceName = om.getOntologyStructureId();
        
        OntInstanceDescription oid = null;
		try
        {
			// On a URI syntax failure the trace is printed, oid stays null, and null is returned.
			oid = new OntInstanceDescriptionImpl(om);
        }
        catch (URISyntaxException ex)
        {
            ex.printStackTrace();
        }
        
        if (oid == null)
            return null;
		
        KAoSAgentDescription kad = new DefaultKAoSAgentDescription();
		
		kad.setEntityNameAsString(instanceName);
		
		// Each type is added with a null second argument.
		for (String t : oid.getTypes())
			kad.addOntologicalTypeToEntity(t,null);
		
        for (OntPropertyDescription opd : oid.getProperties())
		{
			// Properties with no values are skipped before any first value is read.
			if (opd.getValues().size() < 1)
				continue;
            
            // This mirrors the forward direction, so an rdfs:label becomes the nickname again.
            if (opd.getName().equals("http://www.w3.org/2000/01/rdf-schema#label"))
            {
                String label = opd.getFirstValue();
                if (label != null) 
                    kad.setAgentNickname(label);
            }
            else if (opd.getName().equals(GroupConcepts.isMemberOf()))
            {
                // Every isMemberOf value becomes a domain name, not just the first.
                for (String gm : opd.getValues())
                    kad.addDomainName(gm);
            }
			else
            {
                // Only the first value survives: a property with values "a" and "b" yields a
                // Property whose value is "a".
                Property p = new PropertyImpl();
                
                p.setName(opd.getName());
                p.setValue(opd.getFirstValue());
                
                // The description of that first value is attached as the property object only when
                // one exists.
                if (opd.getValueDescForValue(opd.getFirstValue()) != null)
                    p.setPropertyObject( (Serializable) opd.getValueDescForValue(opd.getFirstValue()));
                
                kad.addProperty(p);
            }
		}
        
		return kad;
	}
}
