// Stand-in for the Mindswap OWL-S API (org.mindswap.owl.OWLResource), which no registry serves in
// the form the callers use: a named or anonymous resource of an OWL document held in a Jena 2 model.
package org.mindswap.owl;

import java.net.URI;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDFS;

public class OWLResource {
    protected final Resource resource;

    public OWLResource(Resource resource) {
        this.resource = resource;
    }

    public Resource getJenaResource() {
        return resource;
    }

    public boolean isAnon() {
        return resource.isAnon();
    }

    /** @return the URI, or null for an anonymous resource */
    public URI getURI() {
        return resource.isAnon() ? null : URI.create(resource.getURI());
    }

    /** @return the rdfs:label, or null */
    public String getLabel() {
        Statement s = resource.getProperty(RDFS.label);
        return s == null ? null : s.getString();
    }

    public boolean equals(Object o) {
        return o instanceof OWLResource && ((OWLResource) o).resource.equals(resource);
    }

    public int hashCode() {
        return resource.hashCode();
    }

    public String toString() {
        return resource.toString();
    }
}
