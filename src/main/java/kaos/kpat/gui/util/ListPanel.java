/*
 * Lets the user pick a subset of offered names. A multi-select list holds the chosen names, Add
 * pops up a menu of the names not yet chosen, and Remove moves the selected names back to that
 * menu. Each offered name has one ConceptMenuItem, kept in _menuItemTable under its full name.
 * setPossibleValues must run before setSelectedValues, because setSelectedValues reads _values.
 */
package kaos.kpat.gui.util;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kaos.kpat.applet.JenaListCellRenderer;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

public class ListPanel extends JPanel {
	private static final int HEIGHT = 125;
	private static final int WIDTH = 180;
	/**
	 * Offered names in the order given to setPossibleValues; setSelectedValues rebuilds the menu
	 * in this order.
	 */
	private List<String> _values;
	private JList _list;
	private DefaultListModel _model;
	private JButton _removeBtn;
	private JButton _addBtn;
	private JPopupMenu _menu;
	private Hashtable<String,ConceptMenuItem> _menuItemTable;
	/**
	 * Created once and shared by every menu item, even across repeated setPossibleValues calls.
	 */
	private ActionListener _menuItemListener;

	public ListPanel() {
		super(new GridBagLayout());

		setBorder(new EtchedBorder());

		_menu = new JPopupMenu();
		_model = new DefaultListModel();
		_menuItemTable = new Hashtable<String,ConceptMenuItem>();

		_list = new JList(_model);
		_list.setCellRenderer(new JenaListCellRenderer());
		_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// _removeBtn is assigned further down, but this only runs on a later selection
				// change, by which time the field is set.
				_removeBtn.setEnabled(!_list.isSelectionEmpty());
			}
		});
		_removeBtn = new JButton("Remove");
		_removeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Snapshot of the selection, so removing elements from the model does not disturb
				// this loop.
				Object objs[] = _list.getSelectedValues();
				for (int i = 0; i < objs.length; i++) {
					_model.removeElement(objs[i]);
					// Names with no menu item, such as ones given to setSelectedValues but never
					// offered, are only dropped; the others are appended to the end of the menu.
					if (_menuItemTable.get(objs[i]) != null)
						_menu.add(_menuItemTable.get(objs[i]));
				}
			}
		});
		
		_addBtn = new JButton("Add");
		_addBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_menu.show(_addBtn, _addBtn.getSize().width, 0);
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(_addBtn);
		buttonPanel.add(_removeBtn);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		// The list row takes all spare space, while the button row below keeps its natural size.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		JScrollPane scroll = new JScrollPane(_list);
		scroll.setBorder(null);
		add(scroll, constraints);

		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		add(buttonPanel, constraints);
		
		setPreferredSize(new Dimension(WIDTH,HEIGHT));
	}
	
	public void clearSelection() {
		_model.removeAllElements();
		_menu.removeAll();
		// Restores every menu item in the table's iteration order, which need not match the order
		// given to setPossibleValues.
		Iterator it = _menuItemTable.values().iterator();
		while (it.hasNext())
			_menu.add((JMenuItem)it.next());
	}
	
	public void setPossibleValues(List values) {
		_menu.removeAll();
		_model.removeAllElements();
		_menuItemTable.clear();
		_values = values;
		
		if (_menuItemListener == null)
			_menuItemListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ConceptMenuItem item = (ConceptMenuItem)e.getSource();
					// Stores the full name, not the short label, so getSelectedValues yields full
					// names.
					_model.addElement(item._name);
					_menu.remove(item);
				}
			};
				
		Iterator it = values.iterator();
		while (it.hasNext()) {
			ConceptMenuItem item = new ConceptMenuItem((String)it.next());
			item.addActionListener(_menuItemListener);
			_menuItemTable.put(item._name,item);
			_menu.add(item);
		}
	}
	
	public void setSelectedValues(List strs) {
		_model.removeAllElements();
		Iterator it = strs.iterator();
		while (it.hasNext())
			_model.addElement(it.next());
		
		_menu.removeAll();
		// Rebuilds the menu in offered order and leaves out names now in the list; _values stays
		// null until setPossibleValues has run.
		it = _values.iterator();
		while (it.hasNext()) {
			String str = (String)it.next();
			if (!strs.contains(str))
				_menu.add(_menuItemTable.get(str));
		}
	}
	
	public Enumeration getSelectedValues() {
		return _model.elements();
	}
	
	public static class ConceptMenuItem extends JMenuItem {
		public String _name;
		
		public ConceptMenuItem(String name) {
			_name = name;
			setText(KAoSPolicyBuilderUtil.getShortName(name));
		}
	}
}
