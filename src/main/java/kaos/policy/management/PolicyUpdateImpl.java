/*
 * Plain holder for the three sets that PolicyUpdate requires. Each setter stores the given set by
 * reference and each getter returns that same set, so the caller and this update share one set
 * object. PolicySetUpdate builds on this class.
 */
package kaos.policy.management;

import java.io.Serializable;
import java.util.Set;

import kaos.ontology.util.SerializableOntModelImpl;
import kaos.xmlschema.repository.XMLSchemaContainer;

/**
 * <p>Title: PolicyUpdateImpl </p>
 *
 */

public class PolicyUpdateImpl implements Serializable, PolicyUpdate {

    /**
     * Like the other two sets, this stays null until its setter is called, so its getter returns
     * null before then.
     */
    private Set<SerializableOntModelImpl> _ontStructures = null;

    private Set<XMLSchemaContainer> _schemas;

    private Set<String> _ontologyUrls;

    public void setConstructedOntologyStructures(Set<SerializableOntModelImpl> ontologies) {
        _ontStructures = ontologies;
    }

    public Set<SerializableOntModelImpl> getConstructedOntologyStructures() {
        return _ontStructures;
    }

    public void setOntologies(Set<String> ontologies) {
        _ontologyUrls = ontologies;
    }

    public Set<String> getOntologies() {
        return _ontologyUrls;
    }

    public void setSchemas(Set<XMLSchemaContainer> schemas) {
        _schemas = schemas;
    }

    public Set<XMLSchemaContainer> getSchemas() {
        return _schemas;
    }

}
