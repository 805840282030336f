/*
 * Turns property lists, single properties or name-value pairs into RDF/XML strings, each built in
 * a fresh ontology model. getPropertiesAsOWL calls getPropertyAsOWL per item, which passes the
 * name and the value's toString to getTripleAsOWL; the ontology service decides whether the value
 * is a literal or a resource.
 */
package kaos.core.csi.registration;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.query.QueryState;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.OWLConcepts;

public class PropertyUtil {

    public static List<String> getPropertiesAsOWL(String propertySubject,
    		List<Property> aProperties, OntologyService os) throws OntologyService.ReasoningException, QueryState.UnknownConceptException {

    	// An empty or null input yields null rather than an empty list; a property with no name or
    	// value adds a null entry to the list.
    	if(propertySubject == null || propertySubject.length() == 0 || aProperties == null || aProperties.size() == 0){
    	   return null;
    	}

    	List<String> l = new ArrayList<String>();
    	for(Property p : aProperties){
    	    String s = getPropertyAsOWL(propertySubject, p, os);
    	    l.add(s);
    	}
    	return l;
    }

    public static String getPropertyAsOWL(String propertySubject,
    		Property aProperty, OntologyService os) throws OntologyService.ReasoningException, QueryState.UnknownConceptException {

    	if(propertySubject == null || propertySubject.length() == 0 || aProperty == null ||
    	   aProperty.getName() == null || aProperty.getValue() == null){
    	    return null;
    	}
    	String propertyName = aProperty.getName();
    	String propertyValue = aProperty.getValue().toString();
    	return getTripleAsOWL(propertySubject, propertyName, propertyValue, os);
    }

    public static String getTripleAsOWL(String propertySubject,
    		String propertyName, String propertyValue, OntologyService os) throws OntologyService.ReasoningException, QueryState.UnknownConceptException {

    	if(propertySubject == null || propertySubject.length() == 0 ||
    	   propertyName == null || propertyValue == null){
    	    return null;
    	}

    	// The subject is an individual typed as OWL Thing, with its URI passed through
    	// NamespaceValidator first.
    	SerializableOntModelImpl model = new SerializableOntModelImpl();
    	OntClass clsD = model.createClass(OWLConcepts.Thing());
    	Individual subject = model.createIndividual(
    			NamespaceValidator.validateURI(propertySubject), clsD);
	com.hp.hpl.jena.rdf.model.Property predicate = model.createProperty(propertyName);
        boolean test = false;
        //TODO: Manage exceptions!
        try{
	    // Asks the ontology service whether the predicate is an OWL datatype property: if so the
	    // value becomes a plain literal, otherwise it is treated as a URI and linked as a
	    // resource.
	    test = os.testTrue(propertyName, RDF.type.toString(), OWLConcepts.DatatypeProperty());

	    if(test){
                subject.addProperty(predicate, propertyValue);
            }
            else {
                subject.addProperty(predicate, model.createResource(NamespaceValidator.validateURI(propertyValue)));
            }
            } catch (DirectoryFailure e) {
            // On DirectoryFailure no triple is added, so only the typed subject is written out.
            e.printStackTrace();
        }

    	StringWriter w = new StringWriter();
    	model.write(w, "RDF/XML-ABBREV");
    	return w.toString();
    }
}
