/*
 * Loads one OWL-S service description through OwlsOntClassLoader and checks the ontology it
 * produces. Each process becomes an intersection class in the KAoS OWL-S namespace with Action as
 * an operand, parameters become properties, and an anonymous parameter type is given a generated
 * name. A second test runs WorkflowChecker on the same service and collects the distinct rdf:type
 * values of the instances it creates.
 */
package kaos.owls.ontology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActionConcepts;

import org.junit.Test;

import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;

/**
 * A local OWL-S service description (read through the location mapping, no network) becomes one
 * action class per process, and WorkflowChecker makes one action instance per class.
 */
public class OwlsOntClassLoaderTest {

    private static final URI SERVICE = URI.create("http://www.mindswap.org/2004/owl-s/1.0/FrenchDictionary.owl");
    private static final String NS = OwlsOntClassLoader.KAOS_OWLS_NAMESPACE;

    @Test
    public void turnsEachProcessIntoAnActionClass() {
        // isServiceDescription must accept this service URI and reject a plain ontology URI such
        // as the Action ontology's.
        assertTrue(OwlsOntClassLoader.isServiceDescription(SERVICE));
        assertFalse(OwlsOntClassLoader.isServiceDescription(URI.create("http://ontology.ihmc.us/Action.owl")));

        SerializableOntModelImpl classes = new OwlsOntClassLoader(SERVICE).getAllKAoSActionClasses();
        // Class names are the namespace, then the service name, a hyphen and the process name.
        IntersectionClass translate = classes.getIntersectionClass(NS + "FrenchDictionaryService-TranslateWord");
        assertNotNull(translate);
        assertTrue(translate.hasOperand(classes.getResource(ActionConcepts.Action())));
        // nested processes of the composite are found too
        assertNotNull(classes.getIntersectionClass(NS + "FrenchDictionaryService-LookUpWord"));
        assertNotNull(classes.getIntersectionClass(NS + "FrenchDictionaryService-ChooseLanguage"));
        // A parameter becomes a datatype property here; Language, below, becomes an object
        // property whose range is a class.
        assertTrue(classes.getOntProperty(NS + "InputString").isDatatypeProperty());
        // the anonymous parameter type is copied under a generated name
        assertTrue(classes.getObjectProperty(NS + "Language").getRange().getURI().startsWith(NS + "Anon-"));
    }

    @Test
    public void workflowCheckerMakesAnInstanceOfEachActionClass() {
        Set<String> types = new HashSet<String>();
        // Lists every statement whose predicate is rdf:type; the set keeps each type once, so
        // several instances of one class count once.
        StmtIterator it = new WorkflowChecker(SERVICE).getActionInstances().listStatements(null, RDF.type, (RDFNode) null);
        while (it.hasNext()) {
            types.add(((Resource) it.nextStatement().getObject()).getURI());
        }
        // Three types, one for each of the three process classes checked in the first test.
        assertEquals(3, types.size());
        assertTrue(types.contains(NS + "FrenchDictionaryService-TranslateWord"));
    }
}
