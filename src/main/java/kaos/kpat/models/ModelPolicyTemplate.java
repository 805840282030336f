/*
 * Pairs a PolicyTemplate with a flag that records whether its initialize call has completed. Name,
 * description, creator and ordering are all delegated to the wrapped template.
 */
package kaos.kpat.models;

import java.util.Hashtable;

import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.tunnel.TunnelClient;

/**
 * 
 * Simple Class to keep track of the policy templates and if they are initialized or not.
 *
 */
public class ModelPolicyTemplate implements Comparable {
	private PolicyTemplate _template;
	private boolean _initialized = false;
	
	public ModelPolicyTemplate(PolicyTemplate template) {
		_template = template;
	}
	
	public void initialize(TunnelClient tc, Hashtable policyTemplateSettings, PolicyTemplateFactory factory) throws Exception {
		_template.initialize(tc,policyTemplateSettings, factory);
		// The flag is set only after the template's initialize returns, so an exception leaves it
		// false.
		_initialized = true;
	}
	
	public boolean isInitialized() {
		return _initialized;
	}
	
	public PolicyTemplate getTemplate() {
		return _template;
	}
	
	public String getName() {
		return _template.getName();
	}
	
	public String getDescription() {
		return _template.getDescription();
	}
	
	public String getTemplateCreator() {
		return _template.getTemplateCreator();
	}
	
	@Override
	public int compareTo(Object arg0) {
		// Any object that is not a ModelPolicyTemplate gives 1. Otherwise the order comes from
		// comparing the wrapped templates.
		if(!(arg0 instanceof ModelPolicyTemplate))
			return 1;
		return _template.compareTo(((ModelPolicyTemplate)arg0).getTemplate());
	}
}
