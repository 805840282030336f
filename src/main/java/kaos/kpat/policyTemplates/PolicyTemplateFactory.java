/*
 * Contract for a registry of named policy templates: callers obtain fresh instances by name or the
 * default one, list the names and defined groups, and register listeners that are told when
 * templates are added or removed.
 */
package kaos.kpat.policyTemplates;

import java.util.Set;

public interface PolicyTemplateFactory {


    public PolicyTemplate newPolicyTemplate(String templateName)
        throws PolicyTemplateInstantiationException;

 
    public Set getPolicyTemplateNames();

 
    public Set getDefinedTemplateGroups();
    
    public PolicyTemplate newDefaultTemplate()
        throws PolicyTemplateInstantiationException;

 
    public void addTemplateFactoryListener(TemplateFactoryListener listener);

    
    public void removeTemplateFactoryListener(TemplateFactoryListener listener);


    public interface TemplateFactoryListener {
	
        public void addTemplate(PolicyTemplate template);

     
        public void removeTemplate(PolicyTemplate template);
    }
}
