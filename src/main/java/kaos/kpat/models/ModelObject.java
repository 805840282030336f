/*
 * Common base for the model classes, storing the name, governable flag and policy list, and
 * leaving toString and getScope to subclasses. compareTo orders objects by their toString text, so
 * they sort by displayed name.
 */
package kaos.kpat.models;

import java.io.Serializable;

/**
 * The superclass of all policy models.
 *
 *
 */

public abstract class ModelObject
    implements iModelObject, Serializable, Comparable
{
    protected String _name;
    protected String _nameJTP; // for JTextPane
    protected boolean _isGovernable;
    protected ModelPolicyList _policyList;

    public ModelObject(String name,
                          boolean isGovernable,
                          ModelPolicyList policies)
    {
        _name = name;
        // Wraps the name in bars, for example "host1" becomes "|host1|"; this class does not read
        // it back.
        _nameJTP = "|" + _name + "|";
        _isGovernable = isGovernable;
        _policyList = policies;
    }

    public abstract String toString();

    public String getName()
    {
        return _name;
    }

    public abstract String getScope();

    /**
     * A non-ModelObject argument returns 0 instead of throwing, and objects with the same display
     * text also compare as 0.
     */
    public int compareTo(Object o)
    {
        int result = 0;

        if(o instanceof ModelObject)
        {
            ModelObject objComp = (ModelObject)o;
            result= this.toString().compareTo(objComp.toString());
        }
        return result;
    }

    public boolean isGovernable()
    {
        return _isGovernable;
    }

    public ModelPolicyList getPolicies()
    {
        return _policyList;
    }
}
