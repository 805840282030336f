/*
 * Implementation of Property in which every instance gets its own sequence id at construction and
 * scope is limited to 0 or 1. getOntPropertyRep builds an ontology description from the name, the
 * string form of the value and the optional property object.
 */
package kaos.core.csi.registration;

import java.net.URISyntaxException;

import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;

public class PropertyImpl implements Property {

    private static final long serialVersionUID = 1155439233679521374L;

    protected String _name;
    protected String _description;
    protected ModificationType _modResult;
    protected int _scope;
    protected java.io.Serializable _value;
    /**
     * Extra object attached as the description of the value when converting to an
     * OntPropertyDescription.
     */
    protected java.io.Serializable _propertyObj; 
    private String _id;

    public PropertyImpl(){
        initID();
    }

    /**
     * Only the property object is left unset; scope goes through setScope, so a scope of 5 is
     * stored as 0.
     */
    public PropertyImpl(String name, 
                        String description, 
			ModificationType modResult,
                        int scope,
                        java.io.Serializable value){

    	if(name != null){_name = name;}
    	if(description != null){_description = description;}
    	if(modResult != null){_modResult = modResult;}
    	if(value != null){_value = value;}
    	setScope(scope);
    	initID();
    }

    /**
     * Copies only the name and the first value; description, property object and modification
     * result stay null and scope is 0.
     */
    public PropertyImpl(OntPropertyDescription opd) {
    	_name = opd.getName();
    	_value = opd.getFirstValue();
    	initID();
    }

    public void setName(String name){ this._name = name; }
    public String getName(){ return this._name; }

    public void setModificationType(ModificationType modResult){ 
	this._modResult = modResult; }
    public ModificationType getModificationType(){
	return this._modResult; }

    public void setValue(java.io.Serializable value){ this._value = value; }
    public java.io.Serializable getValue(){ return this._value; }

    public void setDescription(String description){ 
	this._description = description; }
    public String getDescription(){ return this._description; }

    // only scopes 0 and 1 are accepted, anything else falls back to 0
    public void setScope(int scope) {
        if((scope == 0) || 
    	    (scope == 1)){
            this._scope = scope; }
        else this._scope = 0;
    }
    public int getScope(){ return this._scope; }

    public String getSequenceId(){ return this._id; }

    public java.io.Serializable getPropertyObject(){ 
	return this._propertyObj; }
    public void setPropertyObject(java.io.Serializable pobject){ 
	this._propertyObj = pobject; }

    /**
     * Returns null when the name is rejected with URISyntaxException.
     */
    public OntPropertyDescription getOntPropertyRep (){
    	OntPropertyDescription pd;

    	try {
    	    pd = new OntPropertyDescriptionImpl (this._name);
    	} catch (URISyntaxException e) { return null; }

    	// The value is stored in its toString form; the property object is attached to that same
    	// string only when a value exists, so an object without a value is dropped.
    	if (_value != null)
    	    pd.addValue (_value.toString ());

    	if (_propertyObj != null && _value != null)
    	    pd.setValueDescForValue (_value.toString (), _propertyObj);

    	return pd;
    }
    
    @Override
    public String toString(){
        StringBuffer buffer= new StringBuffer();
        buffer.append("\nName: " + this._name + "\n");
        buffer.append("Value: " + this._value + "\n");
        buffer.append("Description: " + this._description + "\n");
        buffer.append("PropertyObject: " + this._propertyObj + "\n");
        buffer.append("Scope: " + this._scope + "\n");
        buffer.append("ModificationResult: " + this._modResult + "\n");
        return buffer.toString();
    }

    /**
     * VMID strings are meant to be unique across Java VMs, so properties with equal fields still
     * get distinct ids.
     */
    private void initID(){
    	this._id = (new java.rmi.dgc.VMID()).toString();
    }
}
