/*
 * Edits a set of values as hypertext of the form {a, b, c}. The container's children are kept as
 * the "{" label, then either the "..." link when the set is empty or one combo box per value, then
 * the "}" label, so value i sits at child index i + 1, and _values mirrors the combo boxes in
 * order. The "..." link opens a popup offering to add an item, and each combo's popup adds a value
 * after it or removes it. getState and setState save and restore either a template link id or the
 * state of each combo.
 */
package kaos.kpat.gui.hypertext;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.policy.builder.KAoSPolicyBuilder;

public class HypertextSet extends HypertextContainerImpl
{
    private ActionPropertyDescription _tcd;
    private Vector _values = new Vector();
    private static final String EMPTY_TEXT = "...";
    private JPopupMenu _emptyPopup;
    private HTLink _emptyLink;
    private Action _addAction;
    
    public static final String VALUE = "value";
    
    private List _possibleValues;
    
    public HypertextSet()
    {
    	addComponent(new HTLabel("{"));
    	
    	_emptyLink = new HTLink(EMPTY_TEXT);
    	_emptyLink.addListener(new HyperlinkListener()
    			{
					public void hyperlinkSelected(String link, Point p) {
						
						// Reads _emptyPopup at click time, so it is fine that the popup is created
						// further down.
						_emptyPopup.setInvoker(getDisplayComponent());
						_emptyPopup.setLocation(p);
						_emptyPopup.setVisible(true);
					}
    			});
    	
    	_emptyPopup = new JPopupMenu();
    	
    	_addAction = new AbstractAction("Add item")
        {
			public void actionPerformed(ActionEvent arg0) {
				addValue();
			}
        };
        _emptyPopup.add(new JMenuItem(_addAction));
        
    	addComponent(_emptyLink);
    	addComponent(new HTLabel("}"));
    }
    
    public void setPossibleValues(List possibleValues)
    {
    	_possibleValues = possibleValues;
    	// Iterates over a copy because removeValue changes _values during the loop.
    	for (Iterator i = new Vector(_values).iterator(); i.hasNext();)
    	{
    		HTComboBox combo = (HTComboBox) i.next();
    		Object value = combo.getSelectedItem();
    		combo.setValues(_possibleValues);
    		// A combo whose selection is no longer offered is removed; unselected combos stay.
    		if (value != null && !_possibleValues.contains(value))
    		{
    			removeValue(combo);
    		}
    	}
    }
    
    public void setSelectedValues(List selectedValues)
    {
    	for (Iterator i = new Vector(_values).iterator(); i.hasNext();)
    	{
    		removeValue((HTComboBox) i.next());
    	}
    	
    	for (Iterator i = selectedValues.iterator(); i.hasNext();)
    	{
    		HTComboBox combo = addValue();
    		combo.setSelectedItem(i.next());
    	}
    }
    
    public Vector getSelectedValues() throws KAoSPolicyBuilder.PolicyBuildingNotCompleted
    {
    	return getSelectedValues(false);
    }
    
    /**
     * With true, combos left unselected are skipped; with false, the first one aborts the build
     * with PolicyBuildingNotCompleted.
     */
    public Vector getSelectedValues(boolean someComboBoxesNotSelected) throws KAoSPolicyBuilder.PolicyBuildingNotCompleted
    {
    	Vector selectedValues = new Vector(_values.size());
    	for (Iterator i = _values.iterator(); i.hasNext();)
    	{
    		HTComboBox combo = (HTComboBox) i.next();
    		Object selectedItem = combo.getSelectedItem();
    		if (selectedItem == null)
    		{
    			if (someComboBoxesNotSelected)
    			{
    				continue;
    			}
    			else
    			{
    				throw new KAoSPolicyBuilder.PolicyBuildingNotCompleted("Please select the instance name");
    			}
    		}
    		
    		selectedValues.addElement(selectedItem);
    	}
    	
    	return selectedValues;
    }
    
    public HTComboBox addValue()
    {
    	return insertValueAt(_values.size());
    }
    
    public HTComboBox insertValueAt(int index)
    {
    	// No-op when the "..." link is already gone, since removeComponent ignores absent
    	// children.
    	removeComponent(_emptyLink);
    	
		HTComboBox combo = new HTComboBox();
		combo.setPopupMenu(new HTValuePopup(combo));
		combo.setRenderer(new HTJenaRenderer());
		combo.setValues(_possibleValues);
		// A value added to a non-empty set gets a ", " prefix so the rendered list reads {a, b}.
		if (!_values.isEmpty())
		{
			combo.setPrefix(", ");
		}
		_values.add(index, combo);
		// offset by one for the leading "{" label
		addComponent(combo, index + 1);
		
		return combo;
    }

    public void removeValue(HTComboBox comboBox)
    {
		_values.remove(comboBox);
		removeComponent(comboBox);
		// When the last value goes, the "..." link returns at position 1; otherwise the first
		// value loses its comma, so removing a from {a, b} leaves {b}.
		if (_values.isEmpty())
		{
			addComponent(_emptyLink, 1);
		}
		else
		{
			((HTComboBox) _values.get(0)).setPrefix(null);
		}
    }
    
	public boolean isEmpty()
	{
		return _values.isEmpty();
	}
	
	public Object getState() throws KAoSPolicyBuilder.PolicyBuildingNotCompleted
	{
		Hashtable state = new Hashtable();
		
		// A set bound to a template link saves only that id and none of its values.
		String id = _emptyLink.getTemplateLink();
		if (id != null)
		{
			state.put("templateLinkId", id);
		}
		else
		{
			for (int i = 0; i < _values.size(); i++)
			{
				HTComboBox value = (HTComboBox) _values.elementAt(i);
				state.put(VALUE + "_" + i, value.getState());
			}
		}
		
		return state;
	}
	
	public void setState(Object o)
	{
		Hashtable state = (Hashtable) o;
		
		String id = (String) state.get("templateLinkId");
		if (id != null)
		{
			_templateLinkId = id;
			_emptyLink.setTemplateLink(null, id);
		}
		else
		{
			// Sorted so values are re-added in key order; only keys starting with "value" create
			// combos.
			Vector keys = new Vector(state.keySet());
			Collections.sort(keys);
			for (Iterator it = keys.iterator(); it.hasNext();)
			{
				String key = (String) it.next();
				if (key.startsWith(VALUE))
				{					
					HTComboBox value = addValue();
					value.setState(state.get(key));
				}
			}
		}
	}
	
	public void setTemplateEditor(HypertextEditor ed)
	{
		_emptyLink.setTemplateEditor(ed);
		
		for (int i = 0; i < _values.size(); i++)
		{
			HTComboBox value = (HTComboBox) _values.elementAt(i);
			value.setTemplateEditor(ed);
		}
	}
	
    private class HTValuePopup extends JPopupMenu
    {
    	private HTComboBox _value;
        
    	public HTValuePopup(HTComboBox value)
    	{
    		_value = value;
			
			add(new JMenuItem(new AbstractAction("Add")
			{
				public void actionPerformed(ActionEvent arg0) {
					// Inserts just after this value: if it is value 2, the new combo becomes value
					// 3, shown as child 4.
					insertValueAt(_values.indexOf(_value) + 1);
					HTValuePopup.this.setVisible(false);
				}
			}));
			
			add(new JMenuItem(new AbstractAction("Remove")
			{
				public void actionPerformed(ActionEvent arg0) {
					removeValue(_value);
					HTValuePopup.this.setVisible(false);
				}
			}));
    	}
    }
}
