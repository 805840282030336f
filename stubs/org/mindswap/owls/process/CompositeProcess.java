// Stand-in for the Mindswap OWL-S API (org.mindswap.owls.process.CompositeProcess).
package org.mindswap.owls.process;

import org.mindswap.owls.service.Service;

import com.hp.hpl.jena.rdf.model.Resource;

public class CompositeProcess extends Process {
    public CompositeProcess(Resource resource, Service service) {
        super(resource, service);
    }
}
