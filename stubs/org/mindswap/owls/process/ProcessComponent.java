// Stand-in for the Mindswap OWL-S API (org.mindswap.owls.process.ProcessComponent).
package org.mindswap.owls.process;

import org.mindswap.owl.OWLResource;

import com.hp.hpl.jena.rdf.model.Resource;

public class ProcessComponent extends OWLResource {
    public ProcessComponent(Resource resource) {
        super(resource);
    }
}
