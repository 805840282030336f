/*
 * Creates one individual for each process-level action class generated from an OWL-S description.
 * getActionInstances builds all action classes with the inherited loader. It keeps the classes in
 * the KAoS OWL-S namespace that are neither anonymous copies nor names ending near "Restriction",
 * and adds an individual of each to a fresh model.
 */
package kaos.owls.ontology;

import com.hp.hpl.jena.ontology.OntClass;

import java.io.FileInputStream;
import java.io.StringWriter;
import java.net.URI;
import java.util.Iterator;

import kaos.ontology.util.SerializableOntModelImpl;

public class WorkflowChecker extends OwlsOntClassLoader {

    public static void main(String args[]) {
        URI serviceURI=null;
        try {
            FileInputStream f = new FileInputStream(args.length > 0 ? args[0] : "C:\\dev\\FrenchDictionary.owl");
            byte[ ] b = new byte[f.available( ) + 1024];
            f.read(b);
            f.close();
            String s = new String (b);

            // trim strips the zero bytes left in the unused part of the buffer.
            WorkflowChecker test = new WorkflowChecker(s.trim());

            SerializableOntModelImpl allInst = test.getActionInstances();
            StringWriter modelOut = new StringWriter( );
            allInst.write(modelOut, "RDF/XML-ABBREV");
            System.out.println(modelOut.toString());
        }
        catch (Exception e) {
            e.printStackTrace( );
        }
    }

    public WorkflowChecker(String owlsService) {
        super(owlsService);
    }

    public WorkflowChecker(URI serviceURI) {
        super(serviceURI);
    }

    public SerializableOntModelImpl getActionInstances() {
        SerializableOntModelImpl actionInstances = new SerializableOntModelImpl();
        SerializableOntModelImpl allActionClasses = getAllKAoSActionClasses();
        Iterator it = allActionClasses.listClasses();
        while (it.hasNext()) {
            OntClass cls = (OntClass)it.next();
            String clsURI = cls.getURI().toString();
            // The last test keeps a URI only if "Restriction" starts before length minus 16. A
            // name ending in "Restriction" sits at length minus 11 and is dropped. A name without
            // it has -1, which passes only when the length is 16 or more, so "urn:KAoSOwls#A" at
            // 14 characters is dropped.
            if ((clsURI.startsWith(KAOS_OWLS_NAMESPACE)) &&
                (clsURI.indexOf(KAOS_OWLS_NAMESPACE + "Anon-") < 0) &&
                (clsURI.lastIndexOf("Restriction") < (clsURI.length()-16))) {
                actionInstances.createIndividual(cls);
           }
        }
        return actionInstances;
    }
}
