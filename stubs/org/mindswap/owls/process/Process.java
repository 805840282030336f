// Stand-in for the Mindswap OWL-S API (org.mindswap.owls.process.Process): an OWL-S process with
// its inputs and outputs; a composite one also reaches the processes it is composed of.
package org.mindswap.owls.process;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mindswap.owls.service.Service;
import org.mindswap.owls.vocabulary.jena.OWLS_1_0;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;

public class Process extends ProcessComponent {
    private final Service service;

    public Process(Resource resource, Service service) {
        super(resource);
        this.service = service;
    }

    /** A CompositeProcess for a resource typed process:CompositeProcess, else a Process. */
    public static Process create(Resource resource, Service service) {
        if (resource.hasProperty(RDF.type, OWLS_1_0.Process.CompositeProcess)) {
            return new CompositeProcess(resource, service);
        }
        return new Process(resource, service);
    }

    public Service getService() {
        return service;
    }

    public List getInputs() {
        return parameters(OWLS_1_0.Process.hasInput);
    }

    public List getOutputs() {
        return parameters(OWLS_1_0.Process.hasOutput);
    }

    private List parameters(Property p) {
        List result = new ArrayList();
        StmtIterator it = resource.listProperties(p);
        while (it.hasNext()) {
            RDFNode n = it.nextStatement().getObject();
            if (n.isResource()) {
                result.add(new Parameter((Resource) n));
            }
        }
        return result;
    }

    /**
     * @return this process and every process reached through its process:composedOf control
     *         constructs, at any depth
     */
    public ProcessComponentList getAllProcesses() {
        ProcessComponentList result = new ProcessComponentList();
        result.add(this);
        Set<Resource> seen = new HashSet<Resource>();
        seen.add(resource);
        StmtIterator it = resource.listProperties(OWLS_1_0.Process.composedOf);
        while (it.hasNext()) {
            collect(it.nextStatement().getObject(), seen, result);
        }
        return result;
    }

    private void collect(RDFNode node, Set<Resource> seen, ProcessComponentList result) {
        if (!node.isResource() || !seen.add((Resource) node)) {
            return;
        }
        Resource r = (Resource) node;
        if (isProcess(r)) {
            result.add(create(r, service));
            return;
        }
        StmtIterator it = r.listProperties();
        while (it.hasNext()) {
            Statement s = it.nextStatement();
            if (!s.getPredicate().equals(RDF.type)) {
                collect(s.getObject(), seen, result);
            }
        }
    }

    private static boolean isProcess(Resource r) {
        return r.hasProperty(RDF.type, OWLS_1_0.Process.AtomicProcess)
                || r.hasProperty(RDF.type, OWLS_1_0.Process.CompositeProcess)
                || r.hasProperty(RDF.type, OWLS_1_0.Process.SimpleProcess)
                || r.hasProperty(RDF.type, OWLS_1_0.Process.Process);
    }
}
