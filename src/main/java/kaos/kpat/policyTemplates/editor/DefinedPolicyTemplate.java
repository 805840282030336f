package kaos.kpat.policyTemplates.editor;

/** 
 * An interface that must be implemented by policy templates that wish to
 * allow themselves to be saved to external file names.  This is used
 * to establish some limited state interoperability.
 *
 */
public interface DefinedPolicyTemplate {
    /**
     * Returns an object that holds the collection of the selected values
     * from the template element in the policy template.
     * @return
     */
    public Object getState();
    
    /**
     * Sets the state of this policy template.
     * @param state
     */
    public void setState(Object state);
}
