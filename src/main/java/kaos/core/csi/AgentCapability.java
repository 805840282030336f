package kaos.core.csi;

import java.io.Serializable;
import java.util.List;

/**
* An AgentCapability is a service or capability that an agent presents.	It describes what the agent 
* wants known about itself. For example, JaDE agent could describe itself as being able to authenticate an user
* id and password by presenting a capability with the name "authentication". KAoS agent could add more specific
* description such as the ontology classes and names that would be used to contact the agent.
*/
public interface AgentCapability extends Serializable {

	public void setName(String name);

	public String getName();
	
	/**
	 * AgentCapabilityImpl ignores a null list and drops non-String elements.
	 */
	public void setKeywords(List<String> keywords);
	
	public List<String> getKeywords();
	
	public void setCost(double cost);
	
	public double getCost();
	
	public void setRequestForInfo(List<String> wordsToRequestCapability);
	
	public List<String> getRequestForInfo();
	
	public void setReliability(double reliability);
	
	public double getReliability();
	
	/**
	 * In AgentCapabilityImpl, true when every key stored here has an equal value in the argument,
	 * which may hold more keys.
	 */
	public boolean containedInCapability(AgentCapability capability);
}
