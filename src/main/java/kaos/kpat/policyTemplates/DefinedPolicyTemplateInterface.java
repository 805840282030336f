package kaos.kpat.policyTemplates;

import java.util.Map;

import javax.agent.service.directory.DirectoryFailure;

/**
 * Interface for adhering to template factory.
 */
public interface DefinedPolicyTemplateInterface {

    /**
     * This method will allow a DefinedPolicyTemplate to be added to the
     * PolicyTemplateFactory.
     * 
     * @param policyTemplate
     * @throws DirectoryFailure
     */
    public void addDefinedPolicyTemplate(PolicyTemplate policyTemplate) throws DirectoryFailure;

    /**
     * This method will allow a DefinedPolicyTemplate to be edited in the
     * PolicyTemplateFactory.
     * 
     * @param policyTemplate
     * @throws DirectoryFailure
     */
    public void editDefinedPolicyTemplate(PolicyTemplate policyTemplate) throws DirectoryFailure;

    /**
     * This method will allow a DefinedPolicyTemplate to be removed from the
     * PolicyTemplateFactory.
     * 
     * @param policyTemplate
     * @throws DirectoryFailure
     */
    public void removeDefinedPolicyTemplate(PolicyTemplate policyTemplate) throws DirectoryFailure;

    /**
     * Returns all DefinedPolicyTemplates, keyed by string.
     * 
     * @throws DirectoryFailure
     */
    public Map<String, PolicyTemplate> getAllDefinedPolicyTemplate() throws DirectoryFailure;
}
