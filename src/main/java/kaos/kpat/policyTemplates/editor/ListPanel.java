/*
 * A list panel that splits a set of string values between the visible list, holding the chosen
 * values, and a popup menu, holding the rest. Picking a menu item moves its text into the list
 * model and removes the item; Remove moves the selected list entries back into the menu as new
 * items. setPossibleValues must run first, since it creates the menu-item listener that the other
 * methods attach. Listeners added through addListDataListener hear about every change to the list
 * model.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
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
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListPanel extends JPanel {
    /**
     * Preferred size in pixels: 180 wide by 125 high.
     */
    private static final int HEIGHT = 125;
    private static final int WIDTH = 180;
    
    /**
     * Package-visible so the owning template component can attach its binding popup to the list
     * itself.
     */
    JList _list;
    private DefaultListModel _model;
    private JButton _removeBtn;
    private JButton _addBtn;

    private List _values;
    private JPopupMenu _menu;
    
    private ActionListener _menuItemListener;  

    public ListPanel() {
        super(new GridBagLayout());  
        
        setBorder(new EtchedBorder());
        
        _menu = new JPopupMenu();
        
        _model = new DefaultListModel();
        _list = new JList(_model);
        // Multiple selection lets one Remove click move several values back to the menu.
        _list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _list.addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Remove is enabled only while something is selected.
                        _removeBtn.setEnabled(!_list.isSelectionEmpty());
                    }
                });

        _removeBtn = new JButton("Remove");
        _removeBtn.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Each selected value leaves the model, firing a removal event, and comes
                        // back as a menu item at the end of the menu.
                        Object[] selected = _list.getSelectedValues();
                        for (int i=0; i < selected.length; i++) {
                            _model.removeElement(selected[i]);
                            JMenuItem item = new JMenuItem((String)selected[i]);
                            item.addActionListener(_menuItemListener); 
                            _menu.add(item);
                        }
                    }
                });
        
        _addBtn = new JButton("Add");
        _addBtn.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Opens the menu just to the right of the Add button.
                        _menu.show(_addBtn, _addBtn.getSize().width, 0);
                    }
                });
 
        JPanel btnPanel = new JPanel();
        btnPanel.add(_addBtn);
        btnPanel.add(_removeBtn);

        //Add the list to the panel.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.weightx=1;
        gbc.weighty=1;
        
        JScrollPane scrollPane = new JScrollPane(_list);
        scrollPane.setBorder(null);
        // The list takes all extra space in row 0; the buttons in row 1 keep their natural size.
        add(scrollPane, gbc);
        
        gbc.gridy=1;
        gbc.fill=GridBagConstraints.NONE;
        gbc.weightx=0;
        gbc.weighty=0;
        add(btnPanel, gbc);

        setPreferredSize(new Dimension(WIDTH, HEIGHT));
    }
    
    public void setPossibleValues(List values) {
        // Clears both menu and list, so after this every value is unselected.
        _menu.removeAll();
        _model.removeAllElements();
        // Created once and shared by every menu item from then on.
        if (_menuItemListener == null) {
            _menuItemListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JMenuItem item = (JMenuItem)e.getSource();
                    // Moves the picked value into the list, firing an add event, and drops its
                    // menu item.
                    _model.addElement(item.getText());
                    _menu.remove(item);
                }
            };
        }
        for (Iterator it = values.iterator(); it.hasNext();) {
            JMenuItem item = new JMenuItem((String)it.next());
            item.addActionListener(_menuItemListener); 
            _menu.add(item);
        }
    }
    
    public void setSelectedValues(List selectedValues, List possibleValues) {
        // Only adds values not already listed; list entries missing from selectedValues stay in
        // the list.
        for (Iterator it = selectedValues.iterator(); it.hasNext();) {
            String value = (String)it.next();
            if (! _model.contains(value))
                _model.addElement(value);
        }
        
        // For example, possible [a, b, c] with selected [b] gives a menu of a and c, and the list
        // gains b.
        List unselectedValues = new ArrayList(possibleValues);
        unselectedValues.removeAll(selectedValues);
        
        _menu.removeAll();
        for (Iterator it = unselectedValues.iterator(); it.hasNext();) {
            JMenuItem item = new JMenuItem((String)it.next());
            item.addActionListener(_menuItemListener); 
            _menu.add(item);
        }
    }
    
    public void addListDataListener(ListDataListener l) {
        // Registered on the model, so the listener hears each add and removal made by the menu and
        // Remove button.
        _list.getModel().addListDataListener(l);
    }
}
