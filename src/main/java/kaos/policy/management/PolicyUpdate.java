/*
 * Adds to a state update the data that goes with it: ontology identifiers as strings, built
 * ontology models, and XML schema containers, each with its own setter and getter.
 */
package kaos.policy.management;

import java.util.Set;

import kaos.core.persistence.StateUpdate;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.xmlschema.repository.XMLSchemaContainer;

/**
 * <p>Title: PolicyUpdate </p>
 * <p>Description: Super type of policy state updates</p>
 */

public interface PolicyUpdate extends StateUpdate {

    public void setConstructedOntologyStructures(Set<SerializableOntModelImpl> constructedOntologies);

    public void setOntologies(Set<String> ontologies);

    public Set<String> getOntologies();

    public Set<SerializableOntModelImpl> getConstructedOntologyStructures();

    public void setSchemas(Set<XMLSchemaContainer> schemas);

    public Set<XMLSchemaContainer> getSchemas();

}
