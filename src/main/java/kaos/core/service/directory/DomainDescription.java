/*
 * Describes a domain registration as string-keyed properties on an agent description: its name,
 * parent, children, default modality and priority. Default constants give the values to assume
 * when none is set.
 */
package kaos.core.service.directory;

import java.util.List;

import javax.agent.service.directory.AgentDescription;

import kaos.ontology.vocabulary.PolicyConcepts;

/**
 * Defines methods for interacting with <b>Domain</b> registration descriptions.
 */
public interface DomainDescription extends AgentDescription 
{
	
	/** Property key for the names (Strings) of children (sub-domains) in this domain */
	public static final String DOMAIN_CHILDREN_NAMES = "kaos.core.service.directory.children-domain-names";
	
	public static final String DOMAIN_NAME = "kaos.core.service.directory.domain-name";

	public static final String DOMAIN_MODALITY = "kaos.core.service.directory.domain-modality";
	
	public static final String DOMAIN_PRIORITY = "kaos.core.service.directory.domain-priority";
	
	public static final String DOMAIN_PARENT_NAME = "kaos.core.service.directory.parent-domain-name";
	
	/**
	 * Evaluated once, when the interface is first loaded; it is the concept name of a positive
	 * authorization policy, so domains permit by default.
	 */
	public static final String DOMAIN_DEFAULT_MODALITY = PolicyConcepts.PosAuthorizationPolicy();
	
	/**
	 * Priority is kept as a String, not a number; "0" is the default.
	 */
	public static final String DOMAIN_DEFAULT_PRIORITY = "0";
	
    public List<String> getChildrenNames();
    
    public void setChildrenNames(List<String> childNames);
    
	public void addChildName(String childName);
	
	/**
	 * Returns a boolean, so callers can tell whether the child name was actually removed.
	 */
	public boolean removeChildName(String childName);
    
	public void setDomainName(String domName);
    
    public String getDomainName();
    
    public void setParentName(String parentName);
    
    /**
     * Takes the parent name as an argument, unlike setParentName's single-value getter
     * counterpart.
     */
    public void removeParentName(String parentName);
    
    public String getModality();
    
    public void setModality(String modality);
	
    public String getPriority();
    
    public void setPriority(String priority);
    
    public String getParentName();

}
