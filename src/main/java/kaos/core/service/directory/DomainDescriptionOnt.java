/*
 * Converts a domain description to an ontology model and back. The forward direction turns the
 * domain into an individual of the Group class. Children hang off it through hasMember, the parent
 * through isMemberOf, the priority as a string literal, and the modality as a Policy individual
 * under defaultAuthorization. The reverse direction reads the domain name back from the model's
 * structure id, which the forward direction sets last. It then maps each property of the parsed
 * instance back onto a new description.
 */
package kaos.core.service.directory;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModelSpec;

import java.net.URISyntaxException;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.GroupConcepts;
import kaos.ontology.vocabulary.KAoSSystemConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;

public class DomainDescriptionOnt
{
	/** Converts a Domain Description object to an OntModel. */
	public static SerializableOntModelImpl getDomainDescriptionOntModel(DomainDescription dd)
	{
		// Only the ontology language is chosen, from the current selector; the other parts of the
		// spec are left null.
		OntModelSpec spec = new OntModelSpec(null,null,null,OntologyLanguageTagSelector.getCurrentOntologyLanguage());
	    SerializableOntModelImpl ontModel = new SerializableOntModelImpl(spec, null);
		
        //Do not do anything if we don't have a domain name (system problem)
		if (dd.getDomainName() == null)
		    return ontModel;
        
        //Create a group for this domain
        OntClass groupClass = ontModel.createClass(GroupConcepts.Group());
		// The domain name itself is used as the individual's URI, so it must be a usable resource
		// name.
		Individual myGroup = ontModel.createIndividual(dd.getDomainName(),groupClass);
        
        // Add the children of this group
        if (dd.getChildrenNames() != null)
        {
            ObjectProperty hasMemberProperty = ontModel.createObjectProperty(GroupConcepts.hasMember());
            
            // The domain names go to the OntModel as the name of the children entities Individual!
            for (String domainName : dd.getChildrenNames())
            {
                // Each child is also typed as a Group. A repeated name adds the same statement
                // again, and because an RDF model holds a set of statements it appears only once.
                Individual childIndivid = ontModel.createIndividual(domainName, groupClass);
			    myGroup.addProperty(hasMemberProperty,childIndivid);
            }
        }
        
        // Add the parent
        if (dd.getParentName() != null)
        {
            ObjectProperty isMemberOfProperty = ontModel.createObjectProperty(GroupConcepts.isMemberOf());
            Individual parentIndivid = ontModel.createIndividual(dd.getParentName(), groupClass);
            // Only this domain's isMemberOf link is written; the parent's matching hasMember link
            // is not added here.
            myGroup.addProperty(isMemberOfProperty, parentIndivid);
        }
        
        // Add the Priority
        if (dd.getPriority() != null)
        {
            DatatypeProperty priority = 
                ontModel.createDatatypeProperty(KAoSSystemConcepts.hasDomainPriority());
            // Stored as a plain string literal, for example "0" for the default priority.
            myGroup.addProperty(priority,dd.getPriority());
        }
        
        // Add the Modality
        if (dd.getModality() != null)
        {
            ObjectProperty defaultModality = 
                ontModel.createObjectProperty(KAoSSystemConcepts.defaultAuthorization());
            
            OntClass oc = ontModel.createClass(PolicyConcepts.Policy());
            // The modality string becomes the URI of an individual typed as Policy.
            Individual modalInd = ontModel.createIndividual(dd.getModality(), oc);
            
            myGroup.addProperty(defaultModality,modalInd);
        }
        
        // This structure id is how getDomainDescription recovers the domain name; the null-name
        // early return above leaves it unset.
        ontModel.setOntologyStructureId(dd.getDomainName());
        
		return ontModel;
	}
    
    /** Converts the Ont Representation of the Domain to a Domain Description object. **/
    public static DomainDescription getDomainDescription(SerializableOntModelImpl om)
    {
        String domainName = om.getOntologyStructureId();
        
        OntInstanceDescription oid = null;
		try
        {
			// If building the instance description fails with a bad URI, the trace is printed and
			// the method returns null.
			oid = new OntInstanceDescriptionImpl(om);
        }
        catch (URISyntaxException ex)
        {
            ex.printStackTrace();
        }
        
        if (oid == null)
            return null;
		
        DomainDescription dd = new DefaultDomainDescription();
        
        dd.setDomainName(domainName);
                
        for (OntPropertyDescription opd : oid.getProperties())
        {
            // These are separate ifs, not else-ifs. Each property is checked against all four
            // names, and any property matching none of them is ignored.
            if (opd.getName().equals(GroupConcepts.isMemberOf()))
            {
                // Only the first value is used, so a second isMemberOf value is dropped.
                String parentDomain = opd.getFirstValue();
                
                if (parentDomain != null)
                    dd.setParentName(parentDomain);
            }
            
            if (opd.getName().equals(GroupConcepts.hasMember()))
            {
                // Unlike parent, priority and modality, every value here is kept, one child name
                // each.
                for (String child : opd.getValues())
                    dd.addChildName(child);
            }
            
            if (opd.getName().equals(KAoSSystemConcepts.hasDomainPriority()))
            {
                String priority = opd.getFirstValue();
                
                if (priority != null)
                    dd.setPriority(priority);
            }
            
            if (opd.getName().equals(KAoSSystemConcepts.defaultAuthorization()))
            {
                String mod = opd.getFirstValue();
                
                if (mod != null)
                    dd.setModality(mod);
            }
        }
        
        return dd;
    }
}
