/*
 * Draws each row with a checkbox from a parallel Vector, which generateCBs rebuilds whenever a
 * setListData overload runs. getSelectedValues reports the checked boxes, not the list selection.
 * A click or the space bar flips one box and makes the list selection match it. A CheckboxRenderer
 * set before setListData supplies the boxes.
 */
package kaos.kpat.gui.util;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A JList that has checkboxes instead of regular labels.
 * 
 *
 */
public class JCheckBoxList extends JList implements ListDataListener {

	protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	private Vector<JCheckBox> _checkboxes = new Vector<JCheckBox>();

	private CheckboxRenderer _renderer;

	private CheckboxRenderer _cbRenderer;
	
	public JCheckBoxList() {
		super();
		setCellRenderer(new CheckBoxCellRenderer());
		getModel().addListDataListener(this);
		
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Gives -1 on an empty list, and toggleSelection ignores -1; clicks of any count
				// toggle.
				int index = locationToIndex(e.getPoint());// get item index
				toggleSelection(index);
			}
		});

		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == 32) {// space bar pressed
					toggleSelection(getSelectedIndex());
				}
			}
		});
	}

	private void toggleSelection(int index) {
		if (index != -1) {
			// toggle checked/unchecked
			JCheckBox cb = _checkboxes.elementAt(index);
			cb.setSelected(!cb.isSelected());

			// Clears the selection and then selects this row only if it is now checked, so other
			// checked boxes stay checked but unselected.
			ListSelectionModel model = getSelectionModel();
			model.setValueIsAdjusting(true);
			model.clearSelection();
			if (cb.isSelected()) {
				model.addSelectionInterval(index, index);
			}
			model.setValueIsAdjusting(false);

			// repaint
			repaint();
		}
	}

	public void setCheckboxRenderer(CheckboxRenderer cbRenderer) {
		_renderer = cbRenderer;
	}

	public Object[] getSelectedValues() {
		ArrayList selection = new ArrayList();
		ListModel model = getModel();
		int i = 0;
		Iterator it = _checkboxes.iterator();
		while (it.hasNext()) {
			if (((JCheckBox) it.next()).isSelected()) { // checked
				selection.add(model.getElementAt(i));
			}
			i++;
		}
		return selection.toArray();
	}

	public void setListData(Object[] listData) {
		setListData(new Vector(Arrays.asList(listData)));
	}

	public void setListData(Vector listData) {
		setListData(listData, true);
	}
		
	public void setListData(Vector listData, boolean keepSelections) {
		// Checked values are read before generateCBs discards the old boxes, then matched again by
		// equals, so values missing from the new data are dropped.
		Object[] selections = getSelectedValues();
		generateCBs(listData);
		super.setListData(listData);
		if (keepSelections && selections.length > 0) {
			setSelectedValues(selections);
		}
	}

	public void setSelectedValues(Object[] vals) {
		ListModel model = getModel();
		ArrayList valueList = new java.util.ArrayList(model.getSize());
		for (int i = 0; i < model.getSize(); i++) {
			valueList.add(model.getElementAt(i));
		}
		int[] indices = new int[vals.length];
		int numFound = 0;
		// Looks each value up by equals, at its first occurrence. For example, values [b, z]
		// against the list [a, b, c] find only b, so the indices shrink to [1].
		for (int i = 0; i < vals.length; i++) {
			int index = valueList.indexOf(vals[i]);
			if (index >= 0) {
				indices[numFound] = index;
				numFound++;
			}
		}
		if (numFound > 0) {
			int[] ints = indices;
			if (numFound < vals.length) {
				ints = new int[numFound];
				System.arraycopy(indices, 0, ints, 0, numFound);
			}
			setSelectedIndices(ints);
		}
	}

	public void intervalAdded(ListDataEvent e) {
	}

	public void intervalRemoved(ListDataEvent e) {
	}

	public void contentsChanged(ListDataEvent e) {
	}

	private void generateCBs(List data) {
		_checkboxes.clear();
		JCheckBox cb = null;
		int size = data.size();
		for (int i = 0; i < size; i++) {
			Object obj = data.get(i);
			if (_renderer == null) {
				// Without a CheckboxRenderer, an element that already is a JCheckBox is reused,
				// and any other element gets a new box labelled with its toString.
				if (obj instanceof JCheckBox) {
					cb = (JCheckBox) obj;
				}
				else {
					cb = new JCheckBox(obj.toString());
				}
			}
			else {
				cb = _renderer.getCheckBox(obj);

			}
			_checkboxes.add(cb);
		}
		repaint();
	}

	public int getSelectedIndex() {
		int ret = super.getSelectedIndex();
		// With no list selection, falls back to the first checked box, so the space bar still acts
		// on it.
		if (ret < 0) {
			for (int i = 0; i < _checkboxes.size(); i++) {
				if (_checkboxes.elementAt(i).isSelected()) {
					ret = i;
					break;
				}
			}
		}
		return ret;
	}

	public void setSelectedIndices(int[] indices) {
		// Unchecks every box first, so the indices form the complete new set; an out-of-range
		// index throws from elementAt.
		for (int i = 0; i < _checkboxes.size(); i++) {
			_checkboxes.elementAt(i).setSelected(false);
		}
		for (int i = 0; i < indices.length; i++) {
			_checkboxes.elementAt(indices[i]).setSelected(true);
		}
		super.setSelectedIndices(indices);
	}

	private class CheckBoxCellRenderer implements ListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {

			// A row beyond the checkbox count is drawn as an empty label.
			if (index >= _checkboxes.size()) {
				System.err.println("checkboxes.size() is not in sync with renderer");
				return new JLabel();
			}
			JCheckBox checkbox = _checkboxes.get(index);
			if (checkbox != null) {
				checkbox.setBackground(JCheckBoxList.this.getBackground());
				checkbox.setForeground(JCheckBoxList.this.getForeground());
				checkbox.setEnabled(JCheckBoxList.this.isEnabled());
				checkbox.setFont(JCheckBoxList.this.getFont());
				checkbox.setFocusPainted(false);
			}
			return checkbox;
		}
	}
}
