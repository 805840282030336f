/*
 * Holds the registered HTPropertySets and one role value map container; after each change it calls
 * rvmChanged on every registered set with a message constant and the changed object. An added set
 * first gets a back-reference and is told about its own addition. A removed set is taken out
 * first, so it hears neither of its removal nor of the removal of each map found for its
 * ontological type.
 */
package kaos.kpat.gui.util;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import kaos.kpat.gui.hypertext.HTPropertySet;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;

/**
 * Keeps track of the property sets and the role value maps
 * between them, and notifies the property sets of changes.
 * 
 *
 */
public class HTPeerRVMCoordinator {

	public static final String ADDED_PROPSET = "ADDED_PROPSET";
	
	public static final String REMOVED_PROPSET = "REMOVED_PROPSET";
	
	public static final String ADDED_RVM = "ADDED_RVM";
	
	public static final String REMOVED_RVM = "REMOVED_RVM";
	
	public static final String RVMS_CHANGED = "RVMS_CHANGED";
	
	private HashSet _propSets = new HashSet();
	
	private KAoSRoleValueMapContainer _rvmContainer = new KAoSRoleValueMapContainerImpl();
	
	public HTPeerRVMCoordinator() {}
	
	public void addPropertySet(HTPropertySet propSet) {
		propSet.setPeerRVMCoordinator(this);
		_propSets.add(propSet);
		notifyListeners(ADDED_PROPSET, propSet);
	}
	
	public void removePropertySet(HTPropertySet propSet) {
		_propSets.remove(propSet);
		Iterator it = _rvmContainer.findMapsForProperty(propSet.getOntologicalType()).iterator();
		while (it.hasNext()) {
			removePeerRVM((KAoSRoleValueMap)it.next()); 
		}
		notifyListeners(REMOVED_PROPSET, propSet);
	}
	
	public void addPeerRVM(KAoSRoleValueMapImpl rvm) {
		_rvmContainer.addMap(rvm);
		notifyListeners(ADDED_RVM, rvm);
	}
	
	public void removePeerRVM(KAoSRoleValueMap rvm) {
		_rvmContainer.removeMap(rvm.getMapID());
		notifyListeners(REMOVED_RVM, rvm);
	}
	
	public Hashtable getActionTypeTable() {
		Hashtable ret = new Hashtable();
		Iterator it = _propSets.iterator();
		while (it.hasNext()) {
			HTPropertySet propSet = (HTPropertySet)it.next();
			// Keyed by ontological type, with an empty Vector in place of null targets. When two
			// sets share a type, the one iterated last wins, and HashSet order is unspecified.
			ret.put(propSet.getOntologicalType(), (propSet.getTargets() == null) ? new Vector() : propSet.getTargets());
		}
		return ret;
	}
	
	public KAoSRoleValueMapContainer getRVMContainer() {
		return _rvmContainer;
	}
	
	/**
	 * Replaces the whole container; listeners receive the new container with RVMS_CHANGED.
	 */
	public void setRVMContainer(KAoSRoleValueMapContainer newContainer) {
		_rvmContainer = newContainer;
		notifyListeners(RVMS_CHANGED, newContainer);
	}
	
	public void notifyListeners(String message, Object data) {
		Iterator it = _propSets.iterator();
		while (it.hasNext()) {
			HTPropertySet propSet = (HTPropertySet)it.next();
			propSet.rvmChanged(message, data);
		}
	}
}
