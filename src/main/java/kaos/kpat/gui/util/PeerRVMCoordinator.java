/*
 * Shares one role-value-map container among a group of PropertiesPanels. Registering a panel gives
 * it and its target table model this coordinator, along with the panel's ontological type. Adding
 * or removing a map, or swapping the container, makes each registered panel's table model fire a
 * data change, so every panel redraws from the shared maps. Removing a panel also drops the maps
 * found for its type.
 */
package kaos.kpat.gui.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import kaos.kpat.gui.PropertiesPanel;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;

public class PeerRVMCoordinator {
	private Vector _panels = new Vector();
	private KAoSRoleValueMapContainer _rvmContainer;
	
	public PeerRVMCoordinator() {
		_rvmContainer = new KAoSRoleValueMapContainerImpl();
	}
	
	public void addPanel(PropertiesPanel panel) {
		panel.setPeerRVMCoordinator(this);
		panel._targetTableModel.setPeerRVMCoordinator(this,panel.getOntologicalType());
		_panels.add(panel);
	}
	
	public void removePanel(PropertiesPanel panel) {
		panel.setPeerRVMCoordinator(null);
		// The panel leaves the list before its maps are removed, so only the remaining panels are
		// refreshed.
		_panels.remove(panel);

		// Copied to an array first, so removing maps does not touch the collection being walked.
		KAoSRoleValueMap maps[] = _rvmContainer.findMapsForProperty(panel.getOntologicalType()).toArray(new KAoSRoleValueMap[0]);
		for (int i = 0; i < maps.length; i++)
			removePeerRVM(maps[i]);
	}

	public void addPeerRVM(KAoSRoleValueMapImpl map) {
		_rvmContainer.addMap(map);
		Iterator it = _panels.iterator();
		while (it.hasNext())
			((PropertiesPanel)it.next())._targetTableModel.fireTableDataChanged();
	}
	
	public void removePeerRVM(KAoSRoleValueMap map) {
		_rvmContainer.removeMap(map.getMapID());
		Iterator it = _panels.iterator();
		while (it.hasNext())
			((PropertiesPanel)it.next())._targetTableModel.fireTableDataChanged();
	}
	
	public Hashtable getActionTypeTable() {
		Hashtable tbl = new Hashtable();
		Iterator it = _panels.iterator();
		while (it.hasNext()) { 
			PropertiesPanel panel = (PropertiesPanel)it.next();
			if (panel._targets != null)
				tbl.put(panel.getOntologicalType(),panel._targets); 
		}
		return tbl;
	}
	
	public KAoSRoleValueMapContainer getRVMContainer() {
		return _rvmContainer;
	}
	
	public void setRVMContainer(KAoSRoleValueMapContainer rvmContainer) {
		_rvmContainer = rvmContainer;
		Iterator it = _panels.iterator();
		while (it.hasNext())
			((PropertiesPanel)it.next())._targetTableModel.fireTableDataChanged();
	}
}
