/*
 * Declares a named, Serializable property value with a description, scope, modification result, an
 * extra property object and a read-only sequence id. getOntPropertyRep turns it into an
 * OntPropertyDescription for ontology use.
 */
package kaos.core.csi.registration;

import java.io.Serializable;

import kaos.core.csi.OntPropertyDescription;

public interface Property extends Serializable {

    public void setName(String name);
    public String getName();

    public void setModificationType(ModificationType mt);
    public ModificationType getModificationType();

    public void setValue(java.io.Serializable value);
    public java.io.Serializable getValue();

    public void setDescription(String description);
    public String getDescription();

    public void setScope(int scope);
    public int getScope();

    /**
     * No setter is declared, so callers can only read it.
     */
    public String getSequenceId();

    public java.io.Serializable getPropertyObject();
    public void setPropertyObject(java.io.Serializable pobject);

    // return the internal OPD description of this property and values
    public OntPropertyDescription getOntPropertyRep();
}
