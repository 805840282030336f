// Stand-in for the Mindswap OWL-S API (org.mindswap.owls.service.Service): an OWL-S service and
// the process of its process model (service:describedBy / process:hasProcess).
package org.mindswap.owls.service;

import org.mindswap.owl.OWLResource;
import org.mindswap.owls.process.Process;
import org.mindswap.owls.vocabulary.jena.OWLS_1_0;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

public class Service extends OWLResource {
    public Service(Resource resource) {
        super(resource);
    }

    /** @return the process of the service's process model, or null */
    public Process getProcess() {
        Statement model = resource.getProperty(OWLS_1_0.Service.describedBy);
        if (model == null || !model.getObject().isResource()) {
            return null;
        }
        Resource processModel = (Resource) model.getObject();
        Statement p = processModel.getProperty(OWLS_1_0.Process.hasProcess);
        RDFNode process = p == null ? null : p.getObject();
        if (process == null || !process.isResource()) {
            // OWL-S documents may also point describedBy straight at the process
            process = processModel;
        }
        return Process.create((Resource) process, this);
    }
}
