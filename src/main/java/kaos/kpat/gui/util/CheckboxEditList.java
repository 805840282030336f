/*
 * Panel that shows chosen values read-only in a plain list and, while the Edit toggle is pressed,
 * swaps the scroll pane's view to a checkbox list. The checkbox list holds the selection. The
 * plain list is a copy rebuilt from its selected values whenever the selection is set from code or
 * the Edit toggle is released. Callers fill the options with setListData, then set or read the
 * selection.
 */
package kaos.kpat.gui.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import kaos.kpat.applet.JenaListCellRenderer;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

public class CheckboxEditList extends JPanel {
    
    private final JCheckBoxList _checkboxList;
    
    public JButton   _addBtn;
    public JToggleButton    _editBtn;
    private JLabel  _label;
    private JList   _list;
    private JScrollPane _scrollPane;
    private JPanel jPanel1;
    
    public CheckboxEditList() {
        initComponents();
	    
        // updateList casts this model to DefaultListModel, so it must not be replaced by another
        // model type.
        _list.setModel(new DefaultListModel());
        _list.setFixedCellHeight(20);
        _list.setSelectionModel(new DisableListSelectionModel());
	    
        _checkboxList = new JCheckBoxList();
        _checkboxList.setModel(new DefaultListModel());
        _list.setCellRenderer(new JenaListCellRenderer());
        // Each value must be a String; its checkbox shows the short name and keeps the full string
        // as tooltip.
        _checkboxList.setCheckboxRenderer(new CheckboxRenderer() {
            public JCheckBox getCheckBox(Object value) {
                String str = (String) value;
                JCheckBox box = new JCheckBox(KAoSPolicyBuilderUtil.getShortName(str));
                box.setToolTipText(str);
                return box;
            }
        });
    }
    
    public void setLabel(String label) {
	    _label.setText(label);
    }
    
    /**
     * Options set this way are passed on as editable.
     */
    public void setListData(Vector listData) {
        setListData(listData, true);
    }
  
    public void setListData(Vector listData, boolean editable) {
	    _checkboxList.setListData(listData, editable);
    }
    
    /**
     * The plain list is rebuilt at once, so it matches the new selection even outside edit mode.
     */
    public void setSelectedIndices(int[] indices) {
	    _checkboxList.setSelectedIndices(indices);
	    updateList();
    }
    
    public void setSelectedValues(Object[] objects) {
        _checkboxList.setSelectedValues(objects);
        updateList();
    }
    
    public Object[] getSelectedValues() {
	    return _checkboxList.getSelectedValues();
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        _label = new JLabel();
        _scrollPane = new JScrollPane();
        _list = new JList();
        jPanel1 = new JPanel();
        _addBtn = new JButton();
        // Hidden from the start; the field is public, so a caller can show the button and attach a
        // handler.
        _addBtn.setVisible(false);
        _editBtn = new JToggleButton();

        setLayout(new GridBagLayout());

        _label.setText("Actors");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
        add(_label, gridBagConstraints1);

        _scrollPane.setViewportView(_list);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.gridwidth = 2;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        // Internal padding enlarges the list's minimum and preferred size by 81 pixels each way.
        gridBagConstraints3.ipadx = 81;
        gridBagConstraints3.ipady = 81;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.weighty = 1.0;
        add(_scrollPane, gridBagConstraints3);


        _addBtn.setText("Add");
        jPanel1.add(_addBtn);

        _editBtn.setText("Edit");
        _editBtn.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                _editBtnItemStateChanged(evt);
            }
        });

        jPanel1.add(_editBtn);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.anchor = GridBagConstraints.SOUTHEAST;
        add(jPanel1, gridBagConstraints4);

    }//GEN-END:initComponents

    private void _editBtnItemStateChanged(ItemEvent e) {//GEN-FIRST:event__editBtnItemStateChanged
        // Pressing Edit shows the checkbox list. Releasing it first copies the selection into the
        // plain list, so edits appear before that list is shown again.
        if (e.getStateChange() == ItemEvent.SELECTED) {
           _scrollPane.setViewportView(_checkboxList);
        } else {
           updateList();
           _scrollPane.setViewportView(_list);
		}
    }//GEN-LAST:event__editBtnItemStateChanged

    /**
     * Clears and refills the plain list in the order the checkbox list returns its selected
     * values.
     */
    private void updateList() {
        DefaultListModel model = (DefaultListModel) _list.getModel();
        model.clear();
        
        Object[] values = _checkboxList.getSelectedValues();
        for (int i=0; i < values.length; i++) {
            model.addElement(values[i]);
        }
    }
}
