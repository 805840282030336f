/*
 * Model node for an actor class in a hierarchy: it holds a full name, a set of subclasses and a
 * parent link, and displays only the part of the name after the last "#". The parent is not set by
 * the constructor and must be supplied through setParent. clone builds a new instance from clones
 * of the policy and subclass sets and leaves its parent unset.
 */
package kaos.kpat.models;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Model for agent classes (e.g. agents, agent classes, etc.)
 *
 *
 */
public class ModelActorClass
    extends ModelObject
    implements iModelActorClass, Serializable{
    private ModelActorClassList _subclasses;
    private ModelActorClass _parent;
    private String _shortName;

    public ModelActorClass(String name,
			   boolean isGovernable,
			   ModelPolicyList policies,
			   ModelActorClassList subclasses){

	super(name,isGovernable,policies);
	_subclasses = subclasses;
	// Computed once from the constructor argument; toString returns this stored value.
	_shortName = ParseName(name);
    }

    public void setParent(ModelActorClass pc){
	_parent = pc;
    }

    public ModelActorClass getParent(){
	return _parent;
    }

    /**
     * Parses the URI and extracts out the 'name' in the last token.
     * The separator used is the "#" string.
     *
     */
    public String ParseName(String name)
    {
        // The loop keeps only the last token: "ns#Agent" yields "ns" then "Agent", so "Agent" is
        // returned. A name with no "#" comes back whole, "ns#" gives "ns" because empty tokens are
        // skipped, and an empty or all-"#" name yields no tokens, so the placeholder string is
        // returned.
        StringTokenizer st = new StringTokenizer(name, "#");
        String parsedName = "error in ModelActorClass";

        while(st.hasMoreTokens())
        {
            parsedName = st.nextToken();
        }
        return parsedName;
    }

    public String toString()
    {
        return _shortName;
    }

    public String getScope()
    {
	return "Actor Class";
    }

    public void setSubclasses(ModelActorClassList subclasses){
	_subclasses = subclasses;
    }

    public ModelActorClassList getSubclasses()
    {
	return _subclasses;
    }

    public Object clone()
    {
        return new ModelActorClass(getName(),
                                   isGovernable(),
                                   (ModelPolicyList)getPolicies().clone(),
                                   (ModelActorClassList)_subclasses.clone());
    }
}
