// Stand-in for the Mindswap OWL-S API (org.mindswap.owls.process.Parameter): a process input or
// output and its process:parameterType.
package org.mindswap.owls.process;

import org.mindswap.owl.OWLResource;
import org.mindswap.owls.vocabulary.jena.OWLS_1_0;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.Literal;

public class Parameter extends OWLResource {
    public Parameter(Resource resource) {
        super(resource);
    }

    /** @return the parameter type (given as a resource or as a URI literal), or null */
    public OWLResource getType() {
        Statement s = resource.getProperty(OWLS_1_0.Process.parameterType);
        if (s == null) {
            return null;
        }
        RDFNode type = s.getObject();
        if (type.isLiteral()) {
            type = resource.getModel().createResource(((Literal) type).getLexicalForm());
        }
        return new OWLResource((Resource) type);
    }
}
