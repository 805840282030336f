/*
 * Swing table model that lists targets, each a role with its range values and flags, and backs
 * every row with parallel vectors indexed by row. After those role rows it appends "unmatched"
 * props, which fireTableDataChanged rebuilds from three sources: the local role-value maps,
 * template bindings and, when a PeerRVMCoordinator is set, the peer maps. The range column never
 * stores a cell; getValueAt builds a RangeValue on each call from the row's values, the local and
 * peer maps for the prop, and any bound template label. The constructor flags fix which columns
 * exist and where. Removing a row also removes its maps, peer maps and binding.
 */
package kaos.kpat.gui;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import kaos.core.util.Logger;
import kaos.kpat.gui.util.PeerRVMCoordinator;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;

public class TargetTableModel extends AbstractTableModel {

    private Hashtable _subBindings = new Hashtable();  // key = var name; value is another hashtable with key=var name, value=range

    private boolean _showComplement;
    /**
     * Together with _range, _baseRange, _isComplement, _isClass and _resType, one entry per role
     * row; addTarget, removeTargetAt and clearTargets keep all six the same length.
     */
    private Vector _role = new Vector();
    /**
     * Each entry is normally a Vector of range values, but a Set is also handled and turned into a
     * Vector when the cell is read.
     */
    private Vector _range = new Vector();
    private Vector _baseRange = new Vector();
    private Vector _isComplement = new Vector();
    private Vector _isClass = new Vector();
    private Vector _resType = new Vector();
    private boolean _showResType;

    private KAoSRoleValueMapContainer _rvmContainer = new KAoSRoleValueMapContainerImpl();

    /**
     * Starts at four and drops by one for each hidden column; for example, showResType false with
     * showComplement true gives three columns: role, complement and range.
     */
    private int _columnCount = 4;
    
    /**
     * Rebuilt by every fireTableDataChanged; table row r with r >= _role.size() shows entry r -
     * _role.size().
     */
    private Vector _unmatchedProps = new Vector(); // for attaching RVM's with Peers
    
    // used to determine which column is which, in case of different column configurations //
    private int _roleColumn = -1;
    /**
     * Stays -1 when its column is hidden, so it never equals a real column index in getValueAt.
     */
    private int _resColumn = -1;
    private int _complementColumn = -1;
    private int _rangeColumn = -1;
    
    private String _ontologicalType; // for attaching RVM's with Peers
  
    private PeerRVMCoordinator _coordinator;
    
    private Hashtable _bindings = new Hashtable(); // property name-->TCRBinding
    
    private static Logger _logger = Logger.getLogger(TargetTableModel.class);
    
    public TargetTableModel()
    {
    	this(false);
    }
    
    public TargetTableModel(boolean showResType)
    {
    	this(showResType, true);
    }
	/**
	 * Role is always column 0 and range is always last; with both flags true the layout is role 0,
	 * resType 1, complement 2, range 3, and with both false it is role 0, range 1.
	 */
	public TargetTableModel(boolean showResType, boolean showComplement)
	{
		_showResType = showResType;
		_showComplement = showComplement;

		if (!_showResType)
			_columnCount--;
		if (!_showComplement)
			_columnCount--;
	
		_roleColumn = 0;
			
		if (!_showResType)
		{
			if (_showComplement)
			{
				_complementColumn = 1;
				_rangeColumn = 2;
			}
			else
				_rangeColumn = 1;
		}
		else
		{
			if (_showComplement)
			{
				_resColumn = 1;
				_complementColumn = 2;
				_rangeColumn = 3;
			}
			else
			{
				_resColumn = 1;
				_rangeColumn = 2;
			}		
		}			
	}


	public int getColumnCount()
	{
		return(_columnCount);
	}

	public int getRowCount()
	{
		// Role rows come first, then one row per unmatched prop.
		return(_role.size() + _unmatchedProps.size());
	}

	/**
	 * Uses the first non-null cell of the column to find the column class, and falls back to the
	 * default when there is none, because the resType and complement cells of unmatched prop
	 * rows are null.
	 */
	public Class getColumnClass(int columnIndex)
	{
		for (int row = 0; row < getRowCount(); row++)
		{
			Object value = getValueAt(row, columnIndex);
			if (value != null)
				return value.getClass();
		}
		return super.getColumnClass(columnIndex);
	}
	
	public Object getValueAt(int rowIndex, int columnIndex)
	{

		// Row indexes below _role.size() read the parallel vectors; the rest are offset into
		// _unmatchedProps.
		if (rowIndex < _role.size())
		{
			if (columnIndex == _roleColumn)
				return(_role.elementAt(rowIndex));
			
			if (columnIndex == _resColumn)
				return(_resType.elementAt(rowIndex));
				
			if (columnIndex == _complementColumn)
				return(_isComplement.elementAt(rowIndex));
			
			if (columnIndex == _rangeColumn)
			{
				return(getRangeWithRVMAt(rowIndex));
			}
			
			// Reached only for a column index that matches none of the configured columns.
			return(null);			
		}
		else 
		{
			// one of those props which doesn't have a value in the range //
			int unmatchedPropIndex = rowIndex - _role.size();
			if (columnIndex == _roleColumn)
				return(_unmatchedProps.elementAt(unmatchedPropIndex));
			
			if (columnIndex == _resColumn)
				return(null);
				
			if (columnIndex == _complementColumn)
				return(null);
			
			if (columnIndex == _rangeColumn)
			{
				// get RVM's for this prop //
				String prop = (String)_unmatchedProps.elementAt(unmatchedPropIndex);
				
				if (prop ==  null)
					return(null);
				
				// Local maps for the prop come first, then the peer maps are appended to the same
				// list.
				List list = _rvmContainer.findMapsForProperty(prop);
				list.addAll(getPeerMapsForProperty(prop));				
				
				// see if it's involved in a template binding //
				TCRBinding binding = (TCRBinding)_bindings.get(prop);
				
				String boundTo = null;
				if (binding != null)
					boundTo = binding._ref.getLabel();
				// An unmatched prop has no values, so its RangeValue carries a null range and only
				// maps and binding label.
				return(new RangeValue(null, prop, list, boundTo));
			}					
		}
		
		return(null);
	}
	
	/**
	 * Builds the range cell for role row index from three sources: maps found by role name in the
	 * local container plus peer maps, the label of any template binding on the role, and the row's
	 * values.
	 */
	private RangeValue getRangeWithRVMAt(int index)
	{
		String role = (String)_role.elementAt(index);
		List list = _rvmContainer.findMapsForProperty(role);
		list.addAll(getPeerMapsForProperty(role));
		
		String boundTo = null;
		TCRBinding binding = (TCRBinding)_bindings.get(role);
		if (binding != null)
			boundTo = binding._ref.getLabel();
		
		Object range = (_range.elementAt(index));
		// A Set range is copied into a new Vector in iteration order, so RangeValue always gets a
		// Vector.
		if (range instanceof Set)
		{
			Set set = (Set)range;
			Vector vector = new Vector();
			Iterator iter = set.iterator();
			while (iter.hasNext())
				vector.add(iter.next());
			range = vector;
		}
		return(new RangeValue((Vector)range, role, list, boundTo));
	}

	/**
	 * Asks the coordinator for maps under the subpath [ontologicalType, prop] and rebuilds each
	 * map whose first or second path starts with _ontologicalType without that head; for example
	 * first path [T, p, q] becomes [p, q] while the other path and map type stay as they were.
	 */
	private Vector getPeerMapsForProperty(String prop)
	{
		Vector peerMaps = new Vector();
		
		// With no coordinator set, the result is an empty vector.
		if (_coordinator != null)
		{
			Vector subPath = new Vector(2);
			subPath.addElement(_ontologicalType);
			subPath.addElement(prop);
			
			// get the RVM's for this prop //
			Iterator iter = _coordinator.getRVMContainer().findMapsForSubPath(subPath).iterator();
			while(iter.hasNext())
			{
				KAoSRoleValueMap map = (KAoSRoleValueMap)iter.next();
				
				// need to make some changes so that the map starts with the ontologicalType of the parent policy //
				if (map.getFirstPath().get(0).equals(_ontologicalType))
				{
					// chop off the first element //
					Vector secondPath = new Vector(map.getFirstPath());
					secondPath.removeElementAt(0);
					
					String mapID = map.getMapID();
					try {
						map = new KAoSRoleValueMapImpl(secondPath, map.getSecondPath(), map.getMapType());
					} catch (Exception e) {
						// If the rebuild throws, map still refers to the coordinator's map, so
						// that one is added unchanged.
						_logger.logMessage("problem creating RVM", e, 2);
					}
					// Copies the old map's id onto the map that is added, so both share one id.
					map.setMapID(mapID);
				}
				else if (map.getSecondPath().get(0).equals(_ontologicalType))
				{
					// chop off the first element //
					Vector secondPath = new Vector(map.getSecondPath());
					secondPath.removeElementAt(0);
					
					String mapID = map.getMapID();
					try {
						map = new KAoSRoleValueMapImpl(map.getFirstPath(), secondPath, map.getMapType());
					} catch (Exception e) {
						_logger.logMessage("problem creating RVM", e, 2);
					}
					map.setMapID(mapID);
				}
				peerMaps.addElement(map);
			}		
		}
		return(peerMaps);
	}
	

	/**
	 * Routed through fireTableDataChanged so a map naming a prop with no role row shows up as a
	 * new row.
	 */
	public void addRoleValueMap(KAoSRoleValueMapImpl varRestriction)
	{
		_rvmContainer.addMap(varRestriction);
		fireTableDataChanged();
	}
	
	/**
	 * Recomputes _unmatchedProps before notifying listeners, so the row count they read already
	 * counts the new rows.
	 */
	public void fireTableDataChanged()
	{
		// compute the set of props which aren't explicitly in the role-range combos. //
		// this includes TC levels, etc. //
		
		Iterator iter = _rvmContainer.getAllMaps().iterator();
		_unmatchedProps = new Vector();
		
		while (iter.hasNext())
		{
			KAoSRoleValueMap map = (KAoSRoleValueMap)iter.next();
			// A map is skipped if the head of either path is a role or already unmatched;
			// otherwise only its first path's head is added, e.g. a map from [a, ...] to [b, ...]
			// with neither a role adds a only.
			if (!_role.contains(map.getFirstPath().get(0))
				&& !_role.contains(map.getSecondPath().get(0))
				&& !_unmatchedProps.contains(map.getFirstPath().get(0))
				&& !_unmatchedProps.contains(map.getSecondPath().get(0)))
			{
				_unmatchedProps.add(map.getFirstPath().get(0));
			}			
		}
		
		// Each bound prop with no role row also gets its own row.
		iter = _bindings.keySet().iterator();
		while (iter.hasNext())
		{
			String name = (String)iter.next();
			if (!_role.contains(name)
				&& !_unmatchedProps.contains(name))
				_unmatchedProps.add(name);
		}
				
		// get coordinated props //
		
		if (_coordinator != null)
		{
			iter = _coordinator.getRVMContainer().getAllMaps().iterator();
			while(iter.hasNext())
			{
				KAoSRoleValueMap map = (KAoSRoleValueMap)iter.next();
			
				// get the 2nd item //			
				String prop = null;
				// For peer maps the prop is the second element of whichever path starts with
				// _ontologicalType; maps where neither path does are skipped.
				if (map.getFirstPath().get(0).equals(_ontologicalType))
					prop = map.getFirstPath().get(1);
				else if (map.getSecondPath().get(0).equals(_ontologicalType))
					prop = map.getSecondPath().get(1);
				
				if (prop != null && !_role.contains(prop) && !_unmatchedProps.contains(prop))
					_unmatchedProps.add(prop);
			}		
		}
		
		// Listeners are notified only after the list is rebuilt.
		super.fireTableDataChanged();
	}

	public void addTarget(String role, Vector range, String baseRange, Boolean isComplement, Boolean isClass)
	{
		addTarget(role, range, baseRange, isComplement, isClass, "AllValuesFromRestriction");
	}
	
	/**
	 * A role already present is reported on stderr and nothing changes, and no event is fired.
	 */
	public void addTarget(String role, Vector range, String baseRange, Boolean isComplement, Boolean isClass, String resType)
	{
		if (_role.contains(role))
		{
			System.err.println("TargetTableModel.addTarget: table already contains role " + role);
		}
		else
		{
			_role.addElement(role);
			_range.addElement(range);
			_baseRange.addElement(baseRange);
			_isComplement.addElement(isComplement);
			_isClass.addElement(isClass);
			_resType.addElement(resType);
			fireTableDataChanged();
		}
	}

	public void addTarget(String role, String range, String baseRange, Boolean isComplement, Boolean isClass)
	{
		addTarget(role, range, baseRange, isComplement, isClass, "AllValuesFromRestriction");
	}
	
	/**
	 * Adds one value: it is appended to the role's existing row, or a new row is created holding a
	 * one-element Vector; a value already in the row is reported and the method returns without
	 * firing.
	 */
	public void addTarget(String role, String range, String baseRange, Boolean isComplement, Boolean isClass, String resType)
	{
		int index = _role.indexOf(role);
		if (index > -1)
		{
			Vector values = (Vector)_range.elementAt(index);
			if (values.contains(range))
			{
				System.err.println("TargetTableModel.addTarget: table already contains value " + range + " for role " + role);
				return;
			}
			else
			{
				values.addElement(range);
			}
		}
		else
		{
			Vector values = new Vector();
			values.addElement(range);
			// make sure to order things for consistency with addTarget(String,...) //
			_role.addElement(role);				
			_range.addElement(values);
			_baseRange.addElement(baseRange);
			_isComplement.addElement(isComplement);
			_isClass.addElement(isClass);
			_resType.addElement(resType);
		}
		
		fireTableDataChanged();	
	}
	
	/**
	 * Replaces oldName in the role's values at the same position: indexOf and remove both find the
	 * first match, so insertElementAt puts newName back at that index. An unknown role is ignored
	 * without logging.
	 */
	public void changeTarget(String role, String oldName, String newName)
	{
		int index = _role.indexOf(role);
		if (index > -1)
		{
			Vector values = (Vector)_range.elementAt(index);
			int changeIndex = values.indexOf(oldName);
			if (changeIndex > -1)
			{
				values.remove(oldName);
				values.insertElementAt(newName, changeIndex);
				fireTableDataChanged();
			}
			else
			{
				_logger.logMessage("changeTarget: no target found for name " + oldName, 3);
			}
		}
	}

	/**
	 * Removing the last value of a role removes the whole row, with all of removeTargetAt's
	 * clean-up.
	 */
	protected void removeTarget(String role, String value)
	{
		int index = _role.indexOf(role);
		if (index > -1)
		{
			
			Vector values = (Vector)_range.elementAt(index);
			values.remove(value);
			if (values.isEmpty()) 
			{
				removeTargetAt(index);
			}
			else 
			{
				fireTableDataChanged();
			}
		}
	}

	public String getRoleAt(int index)
	{
		return((String)_role.elementAt(index));
	}
	public Vector getRangeAt(int index)
	{
		return((Vector)_range.elementAt(index));
	}
	public String getBaseRangeAt(int index)
	{
		return((String)_baseRange.elementAt(index));
	}
	public Boolean getIsComplementAt(int index)
	{
		return((Boolean)_isComplement.elementAt(index));
	}
	public Boolean getIsClassAt(int index)
	{
		return((Boolean)_isClass.elementAt(index));
	}
	public String getResTypeAt(int index)
	{
		return((String)_resType.elementAt(index));
	}

	/**
	 * Replaces five of the row's parallel entries; the row's resType entry is left as it was.
	 */
	public void setTargetAt(String role, Vector range, String baseRange, Boolean isComplement, Boolean isClass, int index)
	{
		_role.setElementAt(role, index);				
		_range.setElementAt(range, index);
		_baseRange.setElementAt(baseRange, index);
		_isComplement.setElementAt(isComplement, index);
		_isClass.setElementAt(isClass, index);
		fireTableDataChanged();
	}

	/**
	 * Takes a table row index, so it works for role rows and unmatched rows alike; for an
	 * unmatched row the parallel vectors are left alone, and the prop drops out only when the
	 * final fireTableDataChanged no longer finds it in any map or binding.
	 */
	public void removeTargetAt(int index)
	{
		boolean unmatched = false;
		String prop;
		if (index < _role.size())
		{
			prop = (String)_role.elementAt(index);
			_role.removeElementAt(index);
			_range.removeElementAt(index);
			_baseRange.removeElementAt(index);
			_isComplement.removeElementAt(index);
			_isClass.removeElementAt(index);
			_resType.removeElementAt(index);
			fireTableDataChanged();	
		}		
		else
		{
			unmatched = true;
			prop = (String)_unmatchedProps.elementAt(index - _role.size());
		}
		
		// remove related maps //
		Iterator iter = _rvmContainer.findMapsForProperty(prop, !unmatched).iterator();
		while (iter.hasNext())
			_rvmContainer.removeMap(((KAoSRoleValueMap)iter.next()).getMapID());
		
		// for PeerRVMCoordinator //
		if (_coordinator != null)
		{
			// figure out the subpath, then delete any peer RVM's related to it //
			Vector subpath = new Vector(2);
			subpath.addElement(_ontologicalType);
			subpath.addElement(prop);
		
			_coordinator.getRVMContainer();
			// Peer maps under [ontologicalType, prop] are removed through the coordinator, not
			// from the local container.
			iter = _coordinator.getRVMContainer().findMapsForSubPath(subpath, !unmatched).iterator();
			while (iter.hasNext())
			{
				KAoSRoleValueMap map = (KAoSRoleValueMap)iter.next();
				_coordinator.removePeerRVM(map);
			}			
		}
		
		// have to remove bindings //
		TCRBinding binding = (TCRBinding)_bindings.remove(prop);
		if (binding != null)
			binding._ref.removeBinding(binding._binding);
		
		fireTableDataChanged();
	}

	/**
	 * These getters return the live vectors, so edits made through them skip fireTableDataChanged
	 * and leave _unmatchedProps stale.
	 */
	public Vector getRole()
	{
		return(_role);
	}
	public Vector getRange()
	{
		return(_range);
	}
	public Vector getBaseRange()
	{
		return(_baseRange);
	}
	public Vector getIsComplement()
	{
		return(_isComplement);
	}
	public Vector getIsClass()
	{
		return(_isClass);
	}
	public Vector getResType()
	{
		return(_resType);
	}

	/**
	 * Clears rows, local maps and bindings; sub-bindings and the peer coordinator are kept.
	 */
	public void clearTargets()
	{
		_role.removeAllElements();
		_range.removeAllElements();
		_baseRange.removeAllElements();
		_isComplement.removeAllElements();
		_isClass.removeAllElements();
		_resType.removeAllElements();
		_rvmContainer = new KAoSRoleValueMapContainerImpl();
		_bindings = new Hashtable();
		
		fireTableDataChanged();
	}

	public void setIsComplementAt(boolean option, int index)
	{
		_isComplement.setElementAt(new Boolean(option), index);
		fireTableDataChanged();
	}

	public void setResTypeAt(String option, int index)
	{
		_resType.setElementAt(option, index);
		fireTableDataChanged();
	}
	
	/**
	 * The last column, which is range, is always editable; resType and complement are editable
	 * when shown, and the role column never is; for example with both flags true columns 1, 2 and
	 * 3 are editable.
	 */
	public boolean isCellEditable(int row, int column)
	{
		if (column == _columnCount - 1)
			return(true);
		
		if (_showResType)
		{
			if (_showComplement)
				return((column == 1) || (column == 2));
			else
				return(column == 1);
		}
		else
		{
			if (_showComplement)
				return(column == 1);
			else
				return(false);
		}
	}	

	public void setRVMContainer(KAoSRoleValueMapContainer container)
	{
		// Builds a new container owned by this model from the given container's maps, then
		// recomputes the unmatched rows.
		_rvmContainer = new KAoSRoleValueMapContainerImpl(container.getAllMaps());
		fireTableDataChanged();
	}
		
	/**
	 * Fires no event, so peer props appear only at the next fireTableDataChanged.
	 */
	public void setPeerRVMCoordinator(PeerRVMCoordinator coordinator, String ontologicalType)
	{
		_coordinator = coordinator;
		_ontologicalType = ontologicalType;
	}

	public KAoSRoleValueMapContainer getRVMContainer()
	{
		return(_rvmContainer);
	}
	
	public void addSubBinding(String quantifiedVar, Hashtable binding)
	{
		_subBindings.put(quantifiedVar, binding);
	}
	
	public Hashtable getSubBinding(String quantifiedVar)
	{
		return((Hashtable)_subBindings.get(quantifiedVar));
	}
		
	public void removeSubBinding(String quantifiedVar)
	{
		_subBindings.remove(quantifiedVar);
	}

	public Hashtable getSubBindings()
	{
		return(_subBindings);
	}
	
	public void setSubBindings(Hashtable bindings)
	{
		// The Hashtable copy constructor makes a new outer table, so later put or remove calls on
		// the caller's table don't affect this one.
		_subBindings = new Hashtable(bindings);
	}
	
	public void addBinding(String prop, TemplateComponentReference ref, TemplateComponentBinding binding)
	{
		_bindings.put(prop, new TCRBinding(ref, binding));
		fireTableDataChanged();
	}
	
	public Hashtable getBindings()
	{
		return(_bindings);
	}
	
	public void setBindings(Hashtable bindings)
	{
		// Unlike setSubBindings, the given table itself is kept and shared with the caller.
		_bindings = bindings;
		fireTableDataChanged();
	}
	
	// given a value of a role, get the row which corresponds to the role //
	int getRowForValue(String value)
	{
		int row = 0;
		Iterator rangeValues = _range.iterator();
		while (rangeValues.hasNext())
		{
			Vector values = (Vector)rangeValues.next();
			if (values.contains(value))
				return(row);
			row++;
		}
		return(-1);
	}
	
	public static class RangeValue {
		/**
		 * Null for unmatched prop rows.
		 */
		public Vector _range;
		public List<KAoSRoleValueMapImpl> _roleValueMaps;
		public String _role;
		// if this prop is bound to a template, will be non-null //
		public String _boundTo;
		
		public RangeValue(Vector range, String role, List<KAoSRoleValueMapImpl> roleValueMaps, String boundTo)
		{
			_range = range;
			_role = role;
			_roleValueMaps = roleValueMaps;
			_boundTo = boundTo;
		}
	}
	
	// object for keeping track of bindings //
	public static class TCRBinding implements Serializable
	{
		/**
		 * _ref and _binding are transient, so serialization keeps only _tcrName; writeObject adds
		 * _ref's label after the default fields, and readObject reads that label back into
		 * _tcrName, leaving _ref and _binding null.
		 */
		public transient TemplateComponentReference _ref;
		public transient TemplateComponentBinding _binding;     
		public String _tcrName;
		
		public TCRBinding(TemplateComponentReference ref, TemplateComponentBinding binding)
		{
			_ref = ref;
			_binding = binding;
		}
		
		private void readObject(ObjectInputStream in)
    		throws IOException, ClassNotFoundException
		{
			in.defaultReadObject();
			// Overwrites the _tcrName read by defaultReadObject with the label written after the
			// default fields.
			_tcrName = (String)in.readObject();	
		}
		
		private void writeObject(ObjectOutputStream out)
		throws IOException 
		{
			out.defaultWriteObject();
			out.writeObject(_ref.getLabel());
		}
	}
}
