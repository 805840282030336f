/*
 * Base type for policy templates that a factory registers by name; subclasses supply name,
 * description, creator, result, display component and policy creation and editing after initialize
 * ties them to a tunnel client, submitters and factory. The template-component and template-state
 * methods throw UnsupportedOperationException unless a subclass overrides them, and
 * getTemplateGroup returns null by default.
 */
package kaos.kpat.policyTemplates;

import java.awt.Component;
import java.util.Hashtable;
import java.util.List;

import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilder;

public abstract class PolicyTemplate implements Comparable {

    /** Unique identifier for instance */
    protected String _instanceId = UniqueIdentifier.GenerateUID();

    
    public abstract void initialize(TunnelClient tc,
                                    Hashtable submittors,
                                    PolicyTemplateFactory factory) throws Exception;


    public abstract String getName();

    public abstract String getDescription();

    public String getTemplateGroup() {    	
    	return null;
    }
    
    public abstract String getTemplateCreator();

    public abstract PolicyTemplateResult getResult()
        throws KAoSPolicyBuilder.PolicyBuildingNotCompleted;


    public abstract Component getDisplayComponent();

 
    public abstract void createPolicy(SubjectMsg requester) throws Exception;


    public abstract void editPolicy(PolicyTemplateResult result) throws Exception;

    public void addTemplateComponentReference(TemplateComponentReference tcr) {
        throw new UnsupportedOperationException();
        }

    public void removeTemplateComponentReference(TemplateComponentReference tcr) {
        throw new UnsupportedOperationException();
    }

    public void setTemplateComponentReferences(List trcs) {
        throw new UnsupportedOperationException();
        }

    public Object getTemplateState() throws TemplateBuildingNotCompleted,
                                            KAoSPolicyBuilder.PolicyBuildingNotCompleted {
        throw new UnsupportedOperationException();
        }

    public void setTemplateState(Object state) throws Exception {
        throw new UnsupportedOperationException();
        }

    /**
     * Compares the other template's name against this one's, which reverses the usual order: with
     * this named "B" and the other "A", the result is negative, so "B" sorts first. A null name
     * throws NullPointerException.
     */
    public int compareTo(Object o) {
        if (o instanceof PolicyTemplate) {
            return ((PolicyTemplate) o).getName().compareTo(getName());
        } else
            throw new ClassCastException();
    }
    
    public String getInstanceId() {
	return _instanceId;
	}
    
}
