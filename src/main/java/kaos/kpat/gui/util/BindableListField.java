/*
 * Shows a read-only HTML link that opens a modal dialog, where the user either picks values from a
 * list of possible values or binds the field to a template component reference. While unbound, the
 * chosen Strings are kept in _selectedValues. While bound, _binding holds the reference and a
 * binding carrying all possible values, and selections are read from and written to that
 * reference. Changes end by passing a null event to the registered ListSelectionListeners, and the
 * field also listens to its own binding so that binding events reach those listeners.
 */
package kaos.kpat.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kaos.kpat.applet.JenaListCellRenderer;
import kaos.kpat.gui.PropertiesPanel;
import kaos.kpat.gui.TargetTableModel;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

/** <p>A specialized editor pane class that allows selection or binding of one
 * or more values. Clicking the link opens a dialog in which values can be
 * selected or a binding to a template component reference can be chosen.</p>
 */
public class BindableListField
                        extends JEditorPane 
                        implements ListSelectionListener, HyperlinkListener {
	
	
	private JLabel _selectLbl = new JLabel("Select...");
	
    /** label for binding when a binding is active */  
    private JLabel _boundToLbl; 

    /** holds binding, if any, last set for this field */
    public TargetTableModel.TCRBinding _binding;

    /** array of registered listeners */
    private Vector _listeners = new Vector();

    /** label for binding when there is not currently a binding */
    private JLabel _bindToLbl = new JLabel("Bind To...");

    /** the available template component references */
    private Vector _tcrs;
    
    private DefaultComboBoxModel _model;

    /** the possible values to choose from */
    private Vector _possibleValues;

    /** last values selected for this field */
    private List _selectedValues;

    public final String HTML_PREFIX;
    public final String EMPTY_TXT;
   
    {
    	// Runs after the JEditorPane constructor, so getFont() already returns the pane's font.
    	// The point size is turned into an HTML size index by ClassBuilderUtils, and every string
    	// set on the pane starts with this prefix.
    	HTML_PREFIX = "<html><font face=" + getFont().getFontName() + 
    		" size=" + ClassBuilderUtils.getHTMLFontSizeIndex(getFont().getSize()) +
    		">";
    	// Shown while unbound with nothing selected. Like every text set here, the whole content
    	// is one link whose href is never read, so clicking the text always opens the dialog.
    	EMPTY_TXT = HTML_PREFIX + "<a href=whatever>Select...</a></html>";
    }
    
	/**
	 * Results of MyListDialog.showDlg; closing the dialog any way other than a successful OK gives
	 * CANCEL_SELECTED.
	 */
	public static final int OK_SELECTED = 1;
	public static final int CANCEL_SELECTED = 0;

	/**
	 * Create a bindable list field with the given possible values.
	 * @param values
	 */
	public BindableListField(Vector values) {
		// The content type is set before setText so the strings render as HTML. The pane is kept
		// non-editable because JEditorPane fires hyperlink events only when it is not editable.
		this.setContentType("text/html");
		this.setEditable(false);
		this.addHyperlinkListener(this);
	
		setPossibleValues(values);
		this.setText(EMPTY_TXT);
		// Borrows a text field's border so the pane looks like an input field.
		this.setBorder(new JTextField().getBorder());
	}

	/** sets the possible values to choose from */
	public void setPossibleValues(Vector values) {
		// Assigned first because bindToTCR below builds the new binding from _possibleValues;
		// during construction _binding is still null, so only this line takes effect.
		_possibleValues = values;

		// When bound, the old binding is detached and the same reference is rebound, so its
		// binding lists the new possible values; no listener is notified here.
		if (_binding != null) {
			_binding._ref.removeBinding(_binding._binding);
			bindToTCR(_binding._ref);
		}
	}
	
	public void addSelectionListener(ListSelectionListener l) {
		_listeners.add(l);
	}
	
	/**
	 * setBinding searches this vector, so it must be set before that call; it also decides whether
	 * the dialog offers binding controls.
	 */
	public void setTCRs(Vector tcrs) {
		_tcrs = tcrs;
	}

	private TemplateComponentReference chooseTCR(
		Vector compatibleTCRs) {
		return BindableComponent.chooseTCR(compatibleTCRs,
			_tcrs,
			this);
	}
	
	/**
	 * Unbound: the given list itself is stored, the link shows the short names, and listeners get
	 * a null event. Bound: each element, which must be a String, is wrapped in a TargetClassValue
	 * and passed to the reference; _selectedValues is left unchanged and no listener is called
	 * from here.
	 */
	public void setSelectedValues(List values) {
		if (_binding == null) {
			_selectedValues = values;	
			this.setText(getTextForValues(_selectedValues));
			valueChanged(null);
		} else {
			// set the values in the bound tcr
			List l = new ArrayList(values.size());
			Iterator it = values.iterator();
			while (it.hasNext()) {
				String value = (String) it.next();
				l.add(new TargetClassValue(value));
			}
			_binding._ref.setSelectedValues(l);
		}
	}

	/**
	 * Unbound, returns the stored list, which is null until values are first set. Bound, converts
	 * the reference's TargetClassValues back to class names, so two values give a two-element
	 * Vector, and no values give null rather than an empty list.
	 */
	public List getSelectedValues() {
		if (_binding == null) {
			return _selectedValues;
		} else {
			// get the values for the bound tcr
			List l = _binding._ref.getSelectedValues();
			List result = null;
			if (!l.isEmpty()) {
				result = new Vector(l.size());
				Iterator it = l.iterator();
				while (it.hasNext()) {
					TargetClassValue val = (TargetClassValue)it.next();
					result.add(val.getClassName());
				}
			}
			return result;
		}
	}

	/**
	 * Adopts the given binding only if its reference is one of the current TCRs. Otherwise it
	 * binds anew to the first TCR whose label equals the reference's label, or _tcrName when the
	 * reference is null. If none matches, an error is printed and the field and listeners are left
	 * untouched.
	 */
	public void setBinding(TargetTableModel.TCRBinding binding) {
		if (binding._ref == null || !_tcrs.contains(binding._ref)) {
			// the given reference is not among the current tcrs,
			// so look up the matching tcr by its label
			String labelToFind = binding._tcrName;
			if (binding._ref != null) {
				labelToFind = binding._ref.getLabel();
			}
			
			TemplateComponentReference tcr = null;
			for (int i = 0; i < _tcrs.size(); i++) {			
				TemplateComponentReference curTCR = 
					(TemplateComponentReference)_tcrs.elementAt(i);
				if (Objects.equals(curTCR.getLabel(), labelToFind)) {
					tcr = curTCR;
					break;
				}
			}
			if (tcr == null) {
				System.err.println("Could not find tcr " + labelToFind);
				return;
			}
			bindToTCR(tcr);
		} else {
			// Registering as listener lets changes in the binding reach this field's listeners
			// through valueChanged.
			_binding = binding;
			_binding._binding.addListSelectionListener(this);

			this.setText(getTextForBinding(_binding));
		}

		// Now that _binding is set, values chosen while unbound are copied into the reference;
		// without such values, listeners are notified directly.
		if (_selectedValues != null) {
			setSelectedValues(_selectedValues);
		} else {
			valueChanged(null);
		}
	}

	/** Return the items in the _possibleValues vector as
	 *  a vector of component values */
	private Vector getTemplateComponentValues() {
		Vector v = new Vector();
		Iterator it = _possibleValues.iterator();
		while (it.hasNext()) {
			v.addElement(new TargetClassValue((String)it.next()));
		}
		return v;
	}
	
	/**
	 * The new binding carries every possible value and is registered with this field before being
	 * added to the reference. If addBinding throws, the exception is printed and the text is
	 * unchanged, though _binding already refers to the new binding.
	 */
	private void bindToTCR(TemplateComponentReference tcr) {
		_binding = new TargetTableModel.TCRBinding(tcr, 
			new TemplateComponentBinding(null, getTemplateComponentValues()));
		_binding._binding.addListSelectionListener(this);	
		try {
			tcr.addBinding(_binding._binding);
			this.setText(getTextForBinding(_binding));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the event unchanged to each listener in registration order; calls from inside this
	 * class pass null.
	 */
	public void valueChanged(ListSelectionEvent e) {
		Iterator it = _listeners.iterator();
		while (it.hasNext()) {
			((ListSelectionListener)it.next()).valueChanged(e);
		}	
	}
	
	public void hyperlinkUpdate(HyperlinkEvent e) {
		
		if(e.getEventType() ==  HyperlinkEvent.EventType.ENTERED)
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		else if(e.getEventType() ==  HyperlinkEvent.EventType.EXITED)
		{
			// A null cursor makes the pane use its parent's cursor again.
			this.setCursor(null);
		}
		else if(e.getEventType() ==  HyperlinkEvent.EventType.ACTIVATED)
		{
			// A new dialog is built on each click from the current values, TCRs, selection and
			// binding; showDlg blocks until OK or Cancel hides it.
			MyListDialog dlg = new MyListDialog();
			dlg.setLocationRelativeTo(this);
			if (dlg.showDlg() == OK_SELECTED) {
                // binding chosen in the dialog, if any
                TemplateComponentReference binding = dlg.getBinding();

                // Compared by identity: confirming the reference already bound keeps the existing
                // binding and notifies no listener.
                if (_binding != null && _binding._ref == binding) {
                    // do nothing, the binding has been confirmed
                    return;
                }
                
                // Any other outcome detaches the current binding from its reference before the new
                // choice is applied.
                if (_binding != null) {
                	_binding._ref.removeBinding(_binding._binding);
                	_binding = null;
                }

                if (binding == null) {
                	// try to determine the values
                	_selectedValues = dlg.getSelectedValues();
                	if (_selectedValues.isEmpty()) {
                		this.setText(EMPTY_TXT);
                	} else {
                		this.setText(getTextForValues(_selectedValues));
                	}
                } else {
                	// make sure that all possible values are involved
                	bindToTCR(binding);
                }
                // Every change made through the dialog ends with listeners receiving a null event.
                Iterator it = _listeners.iterator();
                while (it.hasNext()) {
                	((ListSelectionListener)it.next()).valueChanged(null);
                }                
			}
		}
		
	}

	/** Helper method to get the text to place in this 
	 *  text field for a binding of the given TargetTableModel.TCRBinding. */
	private String getTextForBinding(TargetTableModel.TCRBinding binding) {
		String result = HTML_PREFIX + "<a href=whatever>Bound to ";
		result += binding._ref.getLabel();
		result += "</a></html>";
		return result;
	}

	/** return the text to place in this text field for the given list of
	 * values, shown by their short names
	 */
	private String getTextForValues(List values) {
		// Joins short names with a comma and a space, so three values give three names and two
		// separators; an empty list gives an empty link.
		String result = HTML_PREFIX + "<a href=whatever>";
		Iterator it = values.iterator();
		while (it.hasNext()) {
			result += KAoSPolicyBuilderUtil.getShortName((String) it.next());
			if (it.hasNext()) {
				result += ", ";
			}
		}
		result += "</a></html>";
		return result;
	}
	
	/** Scan up the hierachy until we reach the enclosing frame */
	private JFrame getFrame()
	{
		// Returns null when no JFrame encloses the field, for instance inside a dialog; the dialog
		// is then created without an owner frame.
		Component parent = this.getParent();
		while(parent != null && !(parent instanceof JFrame))
		{
			parent = parent.getParent();
		}
		if(parent instanceof JFrame)
			return (JFrame)parent;
		return null;
	}

    /**
     * Modal chooser built from the outer field's state. With TCRs it offers two radio modes,
     * selecting values or binding to a compatible reference; otherwise it offers only the value
     * list.
     */
    private class MyListDialog extends JDialog {
        private JRadioButton _bindBtn;
        private JRadioButton _valuesBtn;
        private JComboBox _bindingBox;
        private JList _list;
        private Hashtable _tcrTable;
        private JScrollPane _scrollPane;

        private int _selection = CANCEL_SELECTED;

        public MyListDialog() {
            super(getFrame());
            this.setTitle("Select value...");
            this.setModal(true);
            
            DefaultListModel model = new DefaultListModel();
            Iterator it = _possibleValues.iterator();
            while (it.hasNext()) {
                model.addElement(it.next());
            }
            _list = new JList(model);
            _list.setCellRenderer(new JenaListCellRenderer());
            // Calls the dialog's own setSelectedValues, which shadows the field's, to preselect
            // the last unbound values; _list must already exist.
            setSelectedValues(_selectedValues);
            _scrollPane = new JScrollPane(_list);
            
            JButton okBtn = new JButton("OK");
            JButton cancelBtn = new JButton("Cancel");
            
            okBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Index 0 is the Select... entry, so in bind mode it means no reference was
                    // chosen. The second check requires a list selection whenever the list is in
                    // use: always without TCRs, and in values mode otherwise. After a warning the
                    // dialog stays open.
                    if (_bindBtn != null && _bindBtn.isSelected() && _bindingBox.getSelectedIndex() == 0) {
                        // no tcr selected
                        JOptionPane.showMessageDialog(MyListDialog.this, 
                            "Please select a binding", 
                            "No binding selected",
                            JOptionPane.WARNING_MESSAGE);
                    } else if (!(_bindBtn != null && (_valuesBtn == null || !_valuesBtn.isSelected()))
                        && _list.getSelectedValues().length == 0) {
                        JOptionPane.showMessageDialog(MyListDialog.this, 
                            "Please select a value", 
                            "No value selected",
                            JOptionPane.WARNING_MESSAGE);
                    } else {
                        _selection = OK_SELECTED;
                        MyListDialog.this.setVisible(false);
                    }
                    
                }
            });
            
            cancelBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _selection = CANCEL_SELECTED;
                    MyListDialog.this.setVisible(false);
                }
            });
            
            JPanel btnPanel = new JPanel();
            btnPanel.add(okBtn);
            btnPanel.add(cancelBtn);
            
            this.getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            Insets insets = new Insets(13, 13, 5, 13);
            
            // Binding controls exist only when there are TCRs; _bindBtn, _valuesBtn, _bindingBox
            // and _tcrTable stay null otherwise, which the null checks elsewhere depend on.
            if (_tcrs != null && !_tcrs.isEmpty()) {
                _bindBtn = new JRadioButton("Bind to:");
                
                // Only the references that getCompatibleTCRs returns for the full set of possible
                // values are offered, keyed by label, so of two with the same label only the later
                // remains.
                List tcrs = PropertiesPanel.getCompatibleTCRs(getTemplateComponentValues(), _tcrs);
                _tcrTable = new Hashtable();
                
                it = tcrs.iterator();
                while (it.hasNext()) {
                    TemplateComponentReference tcr = (TemplateComponentReference) it.next();
                    _tcrTable.put(tcr.getLabel(), tcr);
                }
                
                Vector v = new Vector();
                v.add("Select...");
                // Hashtable key order is unspecified, so labels follow the leading Select... entry
                // in no set order.
                v.addAll(_tcrTable.keySet());
                _bindingBox = new JComboBox(v);
                _valuesBtn = new JRadioButton("Select values:");
                _bindBtn.setFocusable(false);
                _valuesBtn.setFocusable(false);
                ButtonGroup group = new ButtonGroup();
                group.add(_bindBtn);
                group.add(_valuesBtn);
                
                // Each radio listener runs on both selection and deselection, so switching modes
                // enables exactly one of combo box and list, greying the list in bind mode.
                _bindBtn.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        _bindingBox.setEnabled(_bindBtn.isSelected());
                        _list.setEnabled(!_bindBtn.isSelected());
                        _list.setForeground(Color.LIGHT_GRAY);
                    }
                });

                _valuesBtn.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        _bindingBox.setEnabled(!_valuesBtn.isSelected());
                        _list.setEnabled(_valuesBtn.isSelected());
                        _list.setForeground(null);
                    }
                });
                _valuesBtn.setSelected(true);
                
                // Rows are 0 values radio, 1 value list, 2 bind radio and combo box, 3 buttons;
                // gbc is reused, so later rows reset what they change.
                gbc.anchor = GridBagConstraints.WEST;
                gbc.insets = insets;
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.gridwidth = 2;
                getContentPane().add(_valuesBtn, gbc);
                
                // With binding controls, the list is indented 34 pixels more than the radio above
                // it; without them, it keeps the 13-pixel insets.
                insets = new Insets(5, 5 + 34, 5, 13);
                
                gbc.gridwidth = 1;
                gbc.gridy = 2;
                gbc.insets = new Insets(5, 13, 5, 5);
                getContentPane().add(_bindBtn, gbc);
                
                gbc.gridx = 1;
                gbc.insets = new Insets(5, 5, 5, 13);
                gbc.weightx = 1.0;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                getContentPane().add(_bindingBox, gbc);
                
            }
            
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.gridy = 1;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = insets;
            getContentPane().add(_scrollPane, gbc);
            gbc.weightx = gbc.weighty = 0.0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = 3;
            gbc.anchor = GridBagConstraints.SOUTHEAST;
            gbc.insets = new Insets(5, 13, 13, 13);
            getContentPane().add(btnPanel, gbc);
            
            this.pack();
            
            // Switches to bind mode after pack and selects the bound reference's label. This
            // depends on _tcrs being non-empty whenever a binding exists, since _bindBtn is null
            // otherwise.
            if (_binding != null) {
                _bindBtn.setSelected(true);
                _bindingBox.setSelectedItem(_binding._ref.getLabel());
            }
        }

        /**
         * Matches values by equals against the model and skips unknown ones: [a, x, b] with x
         * unknown selects a and b from an array trimmed to length 2. Null clears the selection.
         */
        public void setSelectedValues(List selectedValues) {
            if (selectedValues == null) {
                _list.clearSelection();
                return;
            }
            
            int indices[] = new int[selectedValues.size()];
            int index = 0;
            DefaultListModel model = (DefaultListModel) _list.getModel();
            Iterator it = selectedValues.iterator();
            while (it.hasNext()) {
                Object value = it.next();
                int idx = model.indexOf(value);
                if (idx >= 0) {
                    indices[index++] = idx;
                }
            }
            
            if (index < indices.length) {
                // some values are not among the possible values
                int[] aux = new int[index];
                System.arraycopy(indices, 0, aux, 0, index);
                indices = aux;
            }
            
            _list.setSelectedIndices(indices);
        }

        public int showDlg() {
            this.setVisible(true);
            return _selection;
        }

        /**
         * Values come in ascending list index order, as an empty Vector when nothing is selected.
         */
        public Vector getSelectedValues() {
            return new Vector(Arrays.asList(_list.getSelectedValues()));
        }
        
        /**
         * Null in values mode or without binding controls; in bind mode the OK check keeps index 0
         * out, so the label maps to a reference.
         */
        public TemplateComponentReference getBinding() {
            if (_bindBtn != null && _bindBtn.isSelected()) {
                return (TemplateComponentReference) _tcrTable.get(_bindingBox.getSelectedItem());
            }
            return null;
        }

    }
}
