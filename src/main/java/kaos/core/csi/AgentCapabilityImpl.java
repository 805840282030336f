/*
 * Stores an agent capability's fields as entries of the inherited key/value bean under namespaced
 * keys, and matches capabilities against each other. List setters keep only String elements, and
 * list getters return fresh copies, so callers can't change what is stored. containedInCapability
 * is a subset test over those entries. capabilitiesMatch combines it with name equality to decide
 * whether every template capability is met by some actual capability.
 */
package kaos.core.csi;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import ri.JasBeanImpl;

public class AgentCapabilityImpl extends JasBeanImpl implements AgentCapability {

	private static final long serialVersionUID = 1315710359488866365L;
	private static final String COST = "kaos.core.csi.AGENT-CAPABILITY-COST";
	private static final String KEYWORDS = "kaos.core.csi.AGENT-CAPABILITY-KEYWORDS";
	private static final String NAME = "kaos.core.csi.AGENT-CAPABILITY-NAME";
	private static final String RELIABILITY = "kaos.core.csi.AGENT-CAPABILITY-RELIABILITY";
	private static final String WORDS_TO_REQUEST_CAPABILITY = "kaos.core.csi.AGENT-CAPABILITY-WORDS-TO-REQUEST-INFO";
	
	/**
	 * For each template, the first actual capability with the same name that contains the template
	 * is counted, and the scan moves on. For example, a template {name=auth, cost=1} against an
	 * actual {name=auth, cost=1, reliability=0.9} matches, but the reverse does not. An empty
	 * template list yields true. A non-capability element returns false as soon as it is reached.
	 */
	public static boolean capabilitiesMatch(List templateCapabilities, List actualCapabilities) {
		Iterator i = templateCapabilities.iterator();
		ArrayList matchingCapabilities = new ArrayList();
		Object tmpCap;
		AgentCapability tmpTemplateAC;
		
		while(i.hasNext()) {
			tmpCap = i.next();
			if(!(tmpCap instanceof AgentCapability))
				return false;
			tmpTemplateAC = (AgentCapability) tmpCap;

			Iterator j = actualCapabilities.iterator();
			Object tmpActualCap;
			AgentCapability tmpActualAC;
			
			while(j.hasNext()) {
				tmpActualCap = j.next();
				if(!(tmpActualCap instanceof AgentCapability)) 
					return false;
				tmpActualAC = (AgentCapability) tmpActualCap;
				
				if(tmpTemplateAC.getName().equals(tmpActualAC.getName()) && tmpTemplateAC.containedInCapability(tmpActualAC)) {
					matchingCapabilities.add(tmpTemplateAC);
					break;
				}
			}
		}
		// Each template adds at most one match, so equal counts mean every template was satisfied.
		if(matchingCapabilities.size() == templateCapabilities.size()) 
			return true;
		else
			return false;
	}
	
	public AgentCapabilityImpl() {
		super();
	}

	public AgentCapabilityImpl(String name) {
		super();
		setName(name);
	}
	
	public void setName(String name) {
		set(NAME, name);
	}
	
	public String getName() {
		return (String) get(NAME);
	}
	
	/**
	 * A null list leaves any stored keywords unchanged; non-String elements are dropped, so ["a",
	 * 5, "b"] stores ["a", "b"].
	 */
	public void setKeywords(List keywords) {
		if(keywords == null)
			return;
		
		ArrayList safeKeywordsList = new ArrayList(keywords.size());
		Object tmp;
		Iterator i = keywords.iterator();
		
		while(i.hasNext()) {
			tmp = i.next();
			if(tmp instanceof String)
				safeKeywordsList.add((String) tmp);
		}
		set(KEYWORDS, safeKeywordsList);
	}
	
	/**
	 * The first read stores an empty list, which adds the KEYWORDS key. From then on
	 * containedInCapability also requires the other capability to hold an equal, here empty,
	 * keyword list.
	 */
	public List getKeywords() {
		if(!containsKey(KEYWORDS))
			set(KEYWORDS, new ArrayList());
	
		List internalKeywordsList = (List) get(KEYWORDS);
		
		ArrayList safeKeywordsList = new ArrayList(internalKeywordsList.size());
		
		Iterator i = internalKeywordsList.iterator();
		
		while(i.hasNext()) 
			safeKeywordsList.add( (String) i.next() );
		
		return safeKeywordsList;
	}
	
	public void setCost(double cost) {
		set(COST, new Double(cost));
	}
	
	/**
	 * No default is stored, so calling this before setCost unboxes null and throws
	 * NullPointerException; the same holds for getReliability.
	 */
	public double getCost() {
		return ((Double) get(COST)).doubleValue();
	}
	
	public void setRequestForInfo(List requestForInfo) {
		if(requestForInfo == null)
			return;
		
		ArrayList safeWordsList = new ArrayList(requestForInfo.size());
		Object tmp;
		Iterator i = requestForInfo.iterator();
		
		while(i.hasNext()) {
			tmp = i.next();
			if(tmp instanceof String)
				safeWordsList.add((String) tmp);
		}
		
		set(WORDS_TO_REQUEST_CAPABILITY, safeWordsList);
	}
	
	public List getRequestForInfo() {
		if(!containsKey(WORDS_TO_REQUEST_CAPABILITY))
			set(WORDS_TO_REQUEST_CAPABILITY, new ArrayList());
		
		List internalRequestForInfoList = (List) get(WORDS_TO_REQUEST_CAPABILITY);
		
		ArrayList safeWordsList = new ArrayList(internalRequestForInfoList.size());
		
		Iterator i = internalRequestForInfoList.iterator();
		
		while(i.hasNext()) 
			safeWordsList.add( (String) i.next() );
		
		return safeWordsList;
	}
	
	public void setReliability(double reliability) {
		set(RELIABILITY, new Double(reliability));
	}
	
	public double getReliability(){
		return ((Double) get(RELIABILITY)).doubleValue();
	}
	
	/**
	 * Counts this object's keys and the keys whose values the argument holds with equals-equal
	 * values. A key that is missing or different leaves the counts unequal. Extra keys in the
	 * argument are ignored. With no keys at all, the loop never runs and the result is true for
	 * any argument.
	 */
	public boolean containedInCapability(AgentCapability capability) {
		Enumeration enumer = keys();
		String key;
		ArrayList matchingKeys = new ArrayList();
		int keysCount = 0;
		AgentCapabilityImpl impl;	
		//Get all keys from this object and match them to the ones in the capability parameter
		while(enumer.hasMoreElements()) {
			keysCount++;
			key = (String) enumer.nextElement();
			//return false if the passed in advertisement is not AgentCapabilityImpl 
			if(!(capability instanceof AgentCapabilityImpl)) 
				return false;
			
			impl = (AgentCapabilityImpl) capability;
			
			//if impl ad doesn't contain the key or the values are not equal, skip the key
			if(!impl.containsKey(key) || !get(key).equals(impl.get(key)))
				continue;
		
			matchingKeys.add(key);
		}
		
		if(matchingKeys.size() == keysCount)
			return true;
		else
			return false;
		
	}
	
	/**
	 * Returns the name, which is null if it was never set.
	 */
	public String toString() {
		return getName();
	}
}
