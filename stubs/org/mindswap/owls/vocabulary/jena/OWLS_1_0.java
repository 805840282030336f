// Stand-in for the Mindswap OWL-S API (org.mindswap.owls.vocabulary.jena.OWLS_1_0): the OWL-S 1.0
// terms as Jena resources and properties.
package org.mindswap.owls.vocabulary.jena;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class OWLS_1_0 {
    public static final String URI = "http://www.daml.org/services/owl-s/1.0/";

    public static class Service {
        public static final String NS = URI + "Service.owl#";
        public static final Resource Service = ResourceFactory.createResource(NS + "Service");
        public static final Property describedBy = ResourceFactory.createProperty(NS + "describedBy");
    }

    public static class Process {
        public static final String NS = URI + "Process.owl#";
        public static final Resource Process = ResourceFactory.createResource(NS + "Process");
        public static final Resource AtomicProcess = ResourceFactory.createResource(NS + "AtomicProcess");
        public static final Resource CompositeProcess = ResourceFactory.createResource(NS + "CompositeProcess");
        public static final Resource SimpleProcess = ResourceFactory.createResource(NS + "SimpleProcess");
        public static final Property hasProcess = ResourceFactory.createProperty(NS + "hasProcess");
        public static final Property hasInput = ResourceFactory.createProperty(NS + "hasInput");
        public static final Property hasOutput = ResourceFactory.createProperty(NS + "hasOutput");
        public static final Property parameterType = ResourceFactory.createProperty(NS + "parameterType");
        public static final Property composedOf = ResourceFactory.createProperty(NS + "composedOf");
    }
}
