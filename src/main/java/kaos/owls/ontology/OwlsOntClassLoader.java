/*
 * Turns OWL-S service descriptions into KAoS action classes. A loader reads the services from a
 * URI or an OWL-S string and flattens each service's process tree into a list of processes. For
 * each process it builds one action class, a subclass of Action with one property per input and
 * output parameter. The builders' models are merged into one serializable model, which can be
 * written as RDF/XML or loaded into an ontology repository. Anonymous parameter types are copied
 * in under generated names taken from a counter shared by all loaders. The static
 * isServiceDescription checks test text, a URI or a model for service content.
 */
package kaos.owls.ontology;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.ontology.OntologyService.ReasoningException;

import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.util.Logger;
import kaos.ontology.util.BuildingNotCompleted;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.OntModelUtils;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.OWLConcepts;

import org.mindswap.owl.OWLResource;
import org.mindswap.owls.io.OWLSReader;
import org.mindswap.owls.process.CompositeProcess;
import org.mindswap.owls.process.Parameter;
import org.mindswap.owls.process.Process;
import org.mindswap.owls.process.ProcessComponent;
import org.mindswap.owls.process.ProcessComponentList;
import org.mindswap.owls.service.Service;
import org.mindswap.owls.vocabulary.jena.OWLS_1_0;

public class OwlsOntClassLoader {

    /**
     * Every generated class, property and anonymous copy name starts with this namespace, and
     * WorkflowChecker filters on it.
     */
    public static final String KAOS_OWLS_NAMESPACE = "urn:KAoSOwls#";

    /**
     * Static, so it is shared by all loaders. Each copied anonymous class takes the next number.
     */
    protected static int _anonClsIncrement=0;
    /**
     * Filled by either constructor and read by getAllKAoSActionClasses.
     */
    protected List _serviceList=null;
    protected Logger _logger=Logger.getLogger(this);

    public static void main(String args[]) {
        URI serviceURI=null;
        try {
            FileInputStream f = new FileInputStream(args.length > 0 ? args[0] : "C:\\dev\\FrenchDictionary.owl");
            // The buffer is sized available()+1024 and filled by a single read. Unused tail bytes
            // stay zero, and trim removes them because it strips every character up to U+0020.
            byte[] b = new byte[f.available() + 1024];
            f.read(b);
            f.close();
            String s = new String (b).trim();

            isServiceDescription(s);
            isServiceDescription(new URI("http://www.mindswap.org/2004/owl-s/1.0/FrenchDictionary.owl"));
            isServiceDescription(new URI("http://ontology.ihmc.us/Action.owl"));

            OwlsOntClassLoader test = new OwlsOntClassLoader(s);
            serviceURI = new URI("http://www.mindswap.org/2004/owl-s/1.0/FrenchDictionary.owl");
            new OwlsOntClassLoader(serviceURI);

            SerializableOntModelImpl allClasses = test.getAllKAoSActionClasses();
            StringWriter modelOut = new StringWriter( );
            allClasses.write(modelOut, "RDF/XML-ABBREV");
            System.out.println(modelOut.toString());
        }
        catch (Exception e) {
            e.printStackTrace( );
        }
    }

    public static boolean isServiceDescription(String owlString) {
        // A purely textual test: all three substrings must appear. The colon forms match any
        // namespace prefix, for example "service:Service" and "process:ProcessModel".
        if ((owlString.indexOf("http://www.daml.org/services/owl-s/1.0/Service.owl#") >= 0) &&
            (owlString.indexOf(":Service") >= 0) &&
            (owlString.indexOf(":ProcessModel") >= 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isServiceDescription(URI owlURI) {
        OWLSReader reader = new OWLSReader_10();
        // Parses the document at the URI and returns true when at least one service is read. A
        // null or empty list both give false.
        List serviceList = reader.readAll(owlURI);
        if ((serviceList == null) || (serviceList.size() == 0)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isServiceDescription(OntModel owlModel) {
        // Only checks whether at least one resource is typed as an OWL-S Service.
        StmtIterator si = owlModel.listStatements(null, RDF.type, OWLS_1_0.Service.Service);
        if ((si == null) || (!si.hasNext())) {
            return false;
        } else {
            return true;
        }
    }

    public OwlsOntClassLoader(URI serviceURI) {
        OWLSReader reader = new OWLSReader_10();
        // Reads every service in the document. The count is logged at level 4.
        _serviceList = reader.readAll(serviceURI);
        _logger.logMessage("OwlsOntClassLoader: read "+ _serviceList.size() +
            "OWL-S Service Descriptions from "+ serviceURI, 4);
    }

    public OwlsOntClassLoader (String serviceOwls) {
        OWLSReader_10 reader = new OWLSReader_10();
        _serviceList = reader.readAll(serviceOwls);
        _logger.logMessage("OwlsOntClassLoader: read "+ _serviceList.size() +
            "OWL-S Service Descriptions from OWL-S string", 4);
    }

    public SerializableOntModelImpl getAllKAoSActionClasses() {
        // The models are collected in a set, so equal models are merged only once.
        HashSet ontClassSet = new HashSet();
        Vector v = getProcesses(_serviceList);
        for (int i=0; i<v.size(); i++) {
            // One builder per process. If a builder's model is not finished, the error is printed
            // and that process is left out of the aggregate.
            KAoSOntClassBuilderImpl kcb = getKCBForProcess((Process)v.elementAt(i));
            try {
                ontClassSet.add(kcb.getOntModel());
            }
            catch (BuildingNotCompleted e) {
                e.printStackTrace();
            }
        }
        // OntModelUtils merges all per-process models into one serializable model.
        SerializableOntModelImpl om =
                        OntModelUtils.aggregateOntModels(ontClassSet);
        return om;
    }

    public String loadKAoSActionClasses(KAoSAgentDirectoryServiceProxy ontRepository) throws DirectoryFailure, ReasoningException, IOException {
            SerializableOntModelImpl om = getAllKAoSActionClasses();
            StringWriter modelOut = new StringWriter( );
            // Serialized as abbreviated RDF/XML. The returned string is exactly the text handed to
            // the repository.
            om.write(modelOut, "RDF/XML-ABBREV");
            modelOut.flush();
            ontRepository.loadOntology(modelOut.toString());
            return modelOut.toString();
    }

    /**
     * Each element must be a Service. Its top process is expanded, and the results are appended in
     * service order without removing duplicates across services.
     */
    public Vector getProcesses(List serviceList) {
        Vector v = new Vector();
        Iterator serviceIter = serviceList.iterator();
        while (serviceIter.hasNext()) {
            Service s = (Service)serviceIter.next();
            Process p = s.getProcess();
            Vector serviceProcesses = getProcesses(p);
            v.addAll(serviceProcesses);
        }
        return v;
    }

    /**
     * Return a Vector of all the components of given process.
     * Nested composite processes are put in one level.
     *
     * @param inProcess The Process of which you wish to get a list of components.
     * @return Returns a Vector containing the components of the process.
     */
    protected Vector getProcesses(Process inProcess) {
        // Every listed component is added. Composites other than inProcess are also expanded, and
        // only their unseen members are appended.
        ProcessComponentList pcl = inProcess.getAllProcesses();
        Iterator pclIter = pcl.iterator();
        Vector processVector = new Vector();
        while (pclIter.hasNext()) {
            ProcessComponent pc = (ProcessComponent)pclIter.next();
            _logger.logMessage("Got procComponent: "+ pc.getURI(), 4);
            processVector.add(pc);
            _logger.logMessage("Added process component: "+ pc.getURI(), 4);
            // Skipping inProcess itself stops it from expanding into itself. Example: components
            // [A, C] where composite A expands to [C, D]; C is already present, so the result is
            // [A, C, D].
            if ((pc instanceof CompositeProcess) && (! pc.equals(inProcess))) {
                Vector nestedProcesses = getProcesses((Process)pc);
                for (int n=0; n<nestedProcesses.size(); n++) {
                    if (! processVector.contains(nestedProcesses.elementAt(n))) {
                        processVector.add(nestedProcesses.elementAt(n));
                    }
                }
            }
            pc.getLabel();
        }
        return processVector;
    }

    public KAoSOntClassBuilderImpl getKCBForProcess(Process owlsProcess) {
        // The class name comes from getKAoSClassName. A failure to add Action as superclass is
        // printed, and building continues without it.
        KAoSOntClassBuilderImpl kcb = new KAoSOntClassBuilderImpl(getKAoSClassName(owlsProcess));
        try {
            kcb.addSuperlass(ActionConcepts.Action());
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        // Input parameters are turned into properties first, then output parameters.
        addPropertyRangeClasses(owlsProcess.getInputs(), kcb);
        addPropertyRangeClasses(owlsProcess.getOutputs(), kcb);
        return kcb;
    }

    protected void addPropertyRangeClasses(List propertyList, KAoSOntClassBuilderImpl kcb) {
        Iterator propIter = propertyList.iterator();
        while (propIter.hasNext()) {
            Parameter inp = (Parameter)propIter.next();
            String paramName = getKAoSPropertyName(inp);
            OWLResource paramType = inp.getType();
            String paramTypeStr = null;
            // An anonymous type has no URI. Its class is searched for by blank-node id in an
            // OntModel that wraps the parameter's own model under the current ontology language.
            // The first match is copied under a generated name.
            if (paramType.isAnon()) {
                AnonId paramClsId = paramType.getJenaResource().getId();
                OntModelSpec oms = new OntModelSpec(null, null, null, OntologyLanguageTagSelector.getCurrentOntologyLanguage());
                OntModel om = new SerializableOntModelImpl(oms, paramType.getJenaResource().getModel());
                Iterator it = om.listClasses();
                while (it.hasNext()) {
                    OntClass oc = (OntClass)it.next();
                    if (oc.getId().equals(paramClsId)) {
                        paramTypeStr = copyOntClass(oc, kcb);
                        break;
                    }
                }
            }
            else {
                // A named type is used directly by its URI.
                paramTypeStr = paramType.getURI().toString();
            }
            try {
                DatatypeProperty dataProp = null;
                // If no anonymous class matched, paramTypeStr is still null here. indexOf then
                // throws a NullPointerException, which the catch below prints, and no property is
                // made for that parameter. A type URI containing "/XMLSchema" gets a datatype
                // property; every other type gets an object property. In both cases the domain is
                // Action and the range is the type.
                if (paramTypeStr.indexOf("/XMLSchema") >= 0) {
                    // The true argument makes the datatype property functional. It sits under
                    // hasDataContext, while object properties sit under hasObjectContext.
                    dataProp = kcb.getOntModel().createDatatypeProperty(paramName, true);
                        dataProp.addSuperProperty(kcb.getOntModel().createProperty(ActionConcepts.hasDataContext()));
                    dataProp.addDomain(kcb.getOntModel()
                                      .createResource(ActionConcepts.Action()));
                    dataProp.addRange(kcb.getOntModel()
                                           .createResource(paramTypeStr));
                }
                else {
                    ObjectProperty objProp = kcb.getOntModel()
                             .createObjectProperty(paramName);
                        objProp.addSuperProperty(kcb.getOntModel().createProperty(ActionConcepts.hasObjectContext()));
                    objProp.addDomain(kcb.getOntModel().createResource(ActionConcepts.Action()));
                    objProp.addRange(kcb.getOntModel().createResource(paramTypeStr));
                }
                // Records the range class for this property name on the builder.
                kcb.setPropertyRangeClass(paramName, paramTypeStr);
                // Removes any ObjectProperty rdf:type from a datatype property, so it ends up
                // typed only as a datatype property.
                if (dataProp != null) {
                    dataProp.removeRDFType(kcb.getOntModel().getResource(OWLConcepts.ObjectProperty()));
                }
            }
            catch (Exception e) {e.printStackTrace();}
        }
    }

    protected String copyOntClass(OntClass sourceClass, KAoSOntClassBuilderImpl targetClassBuilder) {
        // Post-increment, so the first copy is named "urn:KAoSOwls#Anon-0" and the next
        // "urn:KAoSOwls#Anon-1".
        String anonClsName =  KAOS_OWLS_NAMESPACE + "Anon-" +_anonClsIncrement++;
        try {
            OntClass targetClass = targetClassBuilder.getOntModel()
                                                         .createClass(anonClsName);
            StmtIterator srcStmts = sourceClass.listProperties();
            while (srcStmts.hasNext()) {
                Statement srcStmt = srcStmts.nextStatement();
                // Objects that can be viewed as an RDF list are rebuilt element by element in the
                // target model. All other objects are copied directly. The list class is loaded
                // once and then cached.
                if (srcStmt.getObject().canAs(rdfListClass == null ? (rdfListClass = loadClass("com.hp.hpl.jena.rdf.model.RDFList")) : rdfListClass )) { // srcStmt is a list, iterate through

                    RDFList tgtList = targetClassBuilder.getOntModel().createList();
                    RDFList srcList = (RDFList)srcStmt.getObject()
                                                         .as(rdfListClass == null ? (rdfListClass = loadClass("com.hp.hpl.jena.rdf.model.RDFList")) : rdfListClass );
                    Iterator srcIter = srcList.iterator();
                    while (srcIter.hasNext()) {
                        Resource srcRsrc = (Resource)srcIter.next();
                        // Each element is recreated with the same URI and its direct rdf:type.
                        OntResource srcOntRsrc = (OntResource)srcRsrc.as(ontResourceClass == null ? (ontResourceClass = loadClass("com.hp.hpl.jena.ontology.OntResource")) : ontResourceClass );
                        Resource tgtRsrc = targetClassBuilder.getOntModel()
.createResource(srcRsrc.getURI(), srcOntRsrc.getRDFType(true));
                        // cons prepends, so the target list holds the elements in the reverse of
                        // the source order.
                        tgtList = tgtList.cons(tgtRsrc);
                    }
                    targetClass.addProperty(srcStmt.getPredicate(), tgtList);
                }
                else {
                    targetClass.addProperty(srcStmt.getPredicate(), srcStmt.getObject());
                }
            }
            return anonClsName;
        }
        catch (Exception e1) {
            // On failure null is returned, so the caller's property creation for that parameter
            // fails in turn.
            e1.printStackTrace();
            return null;
        }
    }


    /**
     * Builds the KAoS class name of a process from its service and process names.
     *
     * @param    ap         the OWL-S process
     *
     * @return   a String
     *
     */
    protected String getKAoSClassName(Process ap)
    {
    String apOwlsProcessURI = ap.getURI().toString();
    // Keeps the text after the first '#'. If there is none, indexOf gives -1 and the whole URI is
    // kept. A process "…#Translate" of service "…#Dict" becomes "urn:KAoSOwls#Dict-Translate".
    String apProcessName = apOwlsProcessURI.substring(apOwlsProcessURI
                                                             .indexOf('#') + 1);
    String apOwlsServiceURI = ap.getService().getURI().toString();
    String apServiceName = apOwlsServiceURI.substring(apOwlsServiceURI
                                                             .indexOf('#') + 1);
    String result = new String(KAOS_OWLS_NAMESPACE + apServiceName
         + "-" + apProcessName);
    return result;
    }


    /**
     * Builds the KAoS property name of an OWL-S parameter.
     *
     * @param    owlsParameter             a  Parameter
     *
     * @return   a String
     *
     */
    protected String getKAoSPropertyName(Parameter owlsParameter)
    {
    String paramName = owlsParameter.getURI().toString();
    // Same rule as for class names: "…#inputString" becomes "urn:KAoSOwls#inputString".
    return KAOS_OWLS_NAMESPACE + paramName.substring(paramName.indexOf('#') + 1);
    }

    /**
     * Set lazily by copyOntClass on first use and reused afterwards.
     */
    static Class rdfListClass;
    static Class ontResourceClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError, so
            // callers need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
