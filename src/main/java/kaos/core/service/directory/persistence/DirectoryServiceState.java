/*
 * Keeps directory service state on top of policy state: agent descriptions keyed by agent name, or
 * by domain name for nameless domain descriptions, plus append-only lists of declared instances
 * and loaded ontologies. DSPersistenceManager.stateChanged feeds it updates one at a time.
 */
package kaos.core.service.directory.persistence;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;

import kaos.core.service.directory.DomainDescription;
import kaos.core.util.Logger;
import kaos.policy.management.PolicyState;

public class DirectoryServiceState extends PolicyState {
	
	private static final long serialVersionUID = 133511748062920024L;
	
	/**
	 * A later description with the same key replaces the earlier one.
	 */
	private Hashtable _agentDescriptions = new Hashtable();
	private List _declaredInstances = new Vector();
	private List _loadedOntologies = new Vector();
	private List _conditionalPolicies = new Vector();

	private static Logger _logger = Logger.getLogger(DirectoryServiceState.class);
	
	public DirectoryServiceState() {
		super();
	}

	public DirectoryServiceState(List policies, List agentDescriptions,
			List declaredInstances, List loadedOntologies, List conditionalPolicies) {
		super(policies);
		// The lists are stored by reference, not copied; agent descriptions are re-keyed through
		// addAgentDescription, so entries with no usable key are dropped.
		_declaredInstances = declaredInstances;
		_loadedOntologies = loadedOntologies;
		_conditionalPolicies = conditionalPolicies;
		setAgentDescriptions(agentDescriptions);
	}
	
	public List getAgentDescriptions() {
		// Returns a fresh Vector snapshot that callers may change without touching the table; its
		// order follows the Hashtable, not insertion order.
		return new Vector(_agentDescriptions.values());
	}
	public void setAgentDescriptions(List agentDescriptions) {
		// Clearing first makes this a full replacement rather than a merge.
		_agentDescriptions.clear();
		Iterator iter = agentDescriptions.iterator();
		while(iter.hasNext())
			addAgentDescription((AgentDescription)iter.next());
	}
	
	public void addAgentDescription(AgentDescription agentDesc) {
		// Example: a DomainDescription with a null agent name and domain name "d1" is stored under
		// "d1"; any other description with a null name is logged and skipped. A null domain name
		// reaches Hashtable.put, which throws NullPointerException.
		Object key = agentDesc.getAgentName();
		if (key==null) {
			if (agentDesc instanceof DomainDescription)
				key = ((DomainDescription) agentDesc).getDomainName();
			else {
				_logger.logMessage("addAgentDescription: agent name is null for "+agentDesc, 2);
				return;
			}
		}
		_agentDescriptions.put(key,agentDesc);
	}
	
	public void modifyAgentDescription(AgentDescription agentDesc) {
		// Adding is enough because put overwrites the entry stored under the same key.
		addAgentDescription(agentDesc);
	}
	
	public void removeAgentDescription(AgentDescription agentDesc) {
		// Uses the same key rule as addAgentDescription, so a description is removed under the key
		// it was stored with.
		Object key = agentDesc.getAgentName();
		if (key==null) {
			if (agentDesc instanceof DomainDescription)
				key = ((DomainDescription) agentDesc).getDomainName();
			else {
				_logger.logMessage("removeAgentDescription: agent name is null for "+agentDesc, 2);
				return;
			}
		}
		_agentDescriptions.remove(key);
	}
	
	public List getDeclaredInstances() {
		// Returns the live list, so changes made by callers alter this state.
		return _declaredInstances;
	}
	public void addDeclaredInstance(DeclaredInstance decl) {
		_declaredInstances.add(decl);
	}	
	public void setDeclaredInstances(List declaredInstances) {
		this._declaredInstances = declaredInstances;
	}
	public void addLoadedOntology(LoadedOntology loadedOntDesc) {
		_loadedOntologies.add(loadedOntDesc);
	}
	public List getLoadedOntologies() {
		return _loadedOntologies;
	}
	public void setLoadedOntologies(List loadedOntologies) {
		this._loadedOntologies = loadedOntologies;
	}
}
