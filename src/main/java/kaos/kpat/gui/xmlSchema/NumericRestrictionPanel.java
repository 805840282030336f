/*
 * Edits a lower and an upper bound for a numeric XML Schema type, shown as "min [< or <=] X [< or
 * <=] max". The constructor picks a validation mode and a title from the schema's base type name,
 * then prefills the fields from the schema's existing bounds; every later edit notifies change
 * listeners. doOKSelected validates the fields for the mode and marks the bound row red on error.
 * Otherwise it rebuilds the list of minExclusive/minInclusive/maxExclusive/maxInclusive pairs that
 * getRestrictions returns. getState and setState carry the same bounds as a serialized schema:
 * doOKSelected rebuilds them on the way out, and setRestrictions applies them on the way in.
 */
package kaos.kpat.gui.xmlSchema;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import kaos.kpat.gui.PropertiesPanel;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

/**
 * Panel for dealing with a numeric restriction
 *
 */
public class NumericRestrictionPanel extends XMLSchemaPanelImpl {

	/**
	 * Stays null when the base type matches none of the recognised names.
	 */
	private String _title;
	private JTextField _minFld;
	private JTextField _maxFld;
	private JComboBox _minBox;
	private JComboBox _maxBox;
	/**
	 * Row holding both fields and both operator boxes; its border doubles as the error marker.
	 */
	private JPanel _panel;
	/**
	 * Chooses the validation branch in doOKSelected; stays INT when the base type is not
	 * recognised.
	 */
	private int _mode;
	public static final int INT = 1;
	public static final int POS_INT = 2;
	public static final int DECIMAL = 3;
	public static final int NON_NEG_INT = 4;
	public static final int BOOLEAN = 5;
	
	public static final String SCHEMA_KEY = "urn:KAoS#XML_SCHEMA_STATE"; 
	
	private XMLSchemaBuilderImpl _schema;
	/**
	 * Null until doOKSelected first succeeds; a failed validation leaves the previous list in
	 * place.
	 */
	private Vector _restrictions;

	/**
	 * Construct a new panel for editing the min/max restrictions of the schema's numeric base type
	 * @param schema The schema containing the XML schema information
	 */
	public NumericRestrictionPanel(XMLSchemaBuilderImpl schema) {
		_mode = INT;
		_schema = schema;
		String baseType = _schema.getBaseDataTypeName();
		// Only the text after the last '#' is compared, so a name ending "#positiveInteger"
		// becomes "positiveInteger"; a name without '#' is used whole.
		int ind = baseType.lastIndexOf("#");
		if (ind > -1) {
			baseType = baseType.substring(ind+1);
		}
		if (baseType.equals("integer")) {
			_mode = INT;
			setTitle("Integer restriction");
		} else if (baseType.equals("positiveInteger")) {
			_mode = POS_INT;
			setTitle("Positive integer restriction");
		} else if (baseType.equals("nonNegativeInteger")) {
			_mode = NON_NEG_INT;
			setTitle("Non-negative integer restriction");
		} else if (baseType.equals("decimal") || baseType.equals("float") || baseType.equals("double")) {
			_mode = DECIMAL;
			// Capitalises the first letter, so "float" gives the title "Float restriction".
			String title = baseType.substring(0,1).toUpperCase() + baseType.substring(1);
			setTitle(title + " restriction");
		}

		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		_minBox = new JComboBox();
		// Index 0 ("<") stands for an exclusive bound and index 1 ("<=") for an inclusive one.
		// doOKSelected, setRestrictions and the prefill below all rely on this order.
		_minBox.addItem("<");
		_minBox.addItem("<=");
		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				// Any change of operator or field text is reported to listeners with a null
				// argument.
				notifyChangeListeners(null);
			}
		};
		_minBox.addItemListener(listener);

		_maxBox = new JComboBox();
		_maxBox.addItem("<");
		_maxBox.addItem("<=");
		_maxBox.addItemListener(listener);

		_minFld = new JTextField(3);
		_maxFld = new JTextField(3);

		DocumentListener dListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				notifyChangeListeners(null);
			}

			public void removeUpdate(DocumentEvent e) {
				notifyChangeListeners(null);
			}

			public void changedUpdate(DocumentEvent e) {
				notifyChangeListeners(null);
			}
		};
		_minFld.getDocument().addDocumentListener(dListener);
		_maxFld.getDocument().addDocumentListener(dListener);

		JPanel labelPanel;
		_panel = new JPanel(new GridBagLayout());
		_panel.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = new Insets(5, 5, 5, 0);
		_panel.add(_minFld, constraints);
		constraints.gridx = 1;
		_panel.add(_minBox, constraints);
		constraints.gridx = 2;
		// Reads left to right as a range, e.g. 3 <= X < 10.
		_panel.add(new JLabel("X"), constraints);
		constraints.gridx = 3;
		_panel.add(_maxBox, constraints);
		constraints.gridx = 4;
		constraints.insets = new Insets(5, 5, 5, 5);
		_panel.add(_maxFld, constraints);

		labelPanel = new JPanel(new GridBagLayout());

		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridx = 0;
		constraints.gridy = 0;
		labelPanel.add(_panel, constraints);
		// Replaces the GridBagLayout set above, so the centred bound row sits at the top of this
		// panel.
		setLayout(new BorderLayout());
		add(labelPanel, BorderLayout.NORTH);
		
		// Setting text and selection here fires the listeners registered above. If the schema
		// holds both an exclusive and an inclusive bound on one side, the one iterated last wins;
		// other restriction names are ignored.
		Iterator i = _schema.getCurrentRestrictionNames().iterator();
		while (i.hasNext()) {
			String name = (String)i.next();
			String val = _schema.getRestrictionValue(name);
			if (name.equals("minExclusive")) {
				_minBox.setSelectedIndex(0);
				_minFld.setText(val);
			} else if (name.equals("minInclusive")) {
				_minBox.setSelectedIndex(1);
				_minFld.setText(val);
			} else if (name.equals("maxExclusive")) {
				_maxBox.setSelectedIndex(0);
				_maxFld.setText(val);
			} else if (name.equals("maxInclusive")) {
				_maxBox.setSelectedIndex(1);
				_maxFld.setText(val);
			}
		}
			
	}

	/**
	 * Get the new restrictions
	 */
	public Vector getRestrictions() {
		return _restrictions;
	}

	/**
	 * Set the title of this panel
	 * @param title the title to be used.
	 */
	private void setTitle(String title) {
		_title = title;
	}

	/**
	 * Return the name for this panel.
	 * @return The name that can be used for a dialog or tab heading
	 */
	public String getTitle() {
		return _title;
	}

	/**
	 * Perform error checking and if OK build the min/max restrictions
	 * (minInclusive/minExclusive, maxInclusive/maxExclusive)
	 * @return an error string or null if the values are valid
	 */
	public String doOKSelected() {
		String errMsg = null;

		String minExStr = _minFld.getText().trim();
		String maxExStr = _maxFld.getText().trim();
		// Both fields blank means no bound at all, which is rejected before any parsing.
		if ((minExStr.length() == 0) && (maxExStr.length() == 0)) {
			return "You must select either a maximum or a minimum value";
		}

		switch (_mode) {
			case INT : {
				try {
					int minEx;
					int maxEx;
					// A blank side takes the widest int value so the comparisons below still work.
					// For example, with only max "7" filled in, min becomes Integer.MIN_VALUE.
					if (_minFld.getText().trim().length() == 0) {
						minEx = Integer.MIN_VALUE;
					} else {
						minEx = Integer.parseInt(_minFld.getText());
					}
					if (_maxFld.getText().trim().length() == 0) {
						maxEx = Integer.MAX_VALUE;
					} else {
						maxEx = Integer.parseInt(_maxFld.getText());
					}
					// Equal bounds pass only when both operators are inclusive: 5 <= X <= 5
					// passes, but 5 < X <= 5 fails. Otherwise max must not be below min, so min 10
					// with max 3 fails.
					if (minEx == maxEx) {
						if ((_minBox.getSelectedIndex() == 0) ||
							(_maxBox.getSelectedIndex() == 0)
						   )
						{
							errMsg = "The max value must be greater than the min value when used with exclusive operators";
						}
					} else if (maxEx < minEx) {
						errMsg = "The max value must be greater than or equal to the min value";
					}
				} catch (NumberFormatException nfe) {
					// Also reached for numbers outside the int range, because parseInt rejects
					// them.
					errMsg = "The min and/or max values must be integers";
				}
				break;
			}

			case POS_INT :
			case NON_NEG_INT : {
				try {
					int minEx;
					int maxEx;
					if (_minFld.getText().trim().length() == 0) {
						// lowest value allowed by the type
						minEx = (_mode == POS_INT) ? 1 : 0;
					} else {
						minEx = Integer.parseInt(_minFld.getText());
					}
					if (_maxFld.getText().trim().length() == 0) {
						maxEx = Integer.MAX_VALUE;
					} else {
						maxEx = Integer.parseInt(_maxFld.getText());
					}
					// Sign check for each type. With POS_INT, max "0" fails. With NON_NEG_INT, a
					// blank min becomes 0 and max "-1" fails.
					if (_mode == POS_INT) {
						if ((minEx < 1) || (maxEx < 1)) {
							errMsg = "The min and/or max values must be positive integers";
							// Leaves the switch at once and skips the ordering check, since a
							// bound is already invalid.
							break;
						}
					} else if (_mode == NON_NEG_INT) {
						if ((minEx < 0) || (maxEx < 0)) {
							errMsg = "The min and/or max values must be non-negative integers";
							break;
						}
					}
					if (minEx == maxEx) {
						if ((_minBox.getSelectedIndex() == 0) ||
							(_maxBox.getSelectedIndex() == 0)
						   )
						{
							errMsg = "The max value must be greater than the min value when used with exclusive operators";
						}
					} else if (maxEx < minEx) {
						errMsg = "The max value must be greater than or equal to the min value";
					}
				} catch (NumberFormatException nfe) {
					errMsg = "The min and/or max values must be integers";
				}
				break;
			}
			case DECIMAL : {
				try {
					double minEx;
					double maxEx;
					if (_minFld.getText().trim().length() == 0) {
						// -Double.MAX_VALUE is the most negative finite double, unlike
						// Double.MIN_VALUE, which is the smallest positive one.
						minEx = -Double.MAX_VALUE;
					} else {
						minEx = Double.parseDouble(_minFld.getText());
					}
					if (_maxFld.getText().trim().length() == 0) {
						maxEx = Double.MAX_VALUE;
					} else {
						maxEx = Double.parseDouble(_maxFld.getText());
					}
					if (minEx == maxEx) {
						if ((_minBox.getSelectedIndex() == 0) ||
							(_maxBox.getSelectedIndex() == 0)
						   )
						{
							errMsg = "The max value must be greater than the min value when used with exclusive operators";
						}
					} else if (maxEx < minEx) {
						errMsg = "The max value must be greater than or equal to the min value";
					}
				} catch (NumberFormatException nfe) {
					// The decimal, float and double base types all share this branch, so every one
					// of them is parsed as a double.
					errMsg = "The min and/or max values must be decimals";
				}
				break;
			}
		}
		// The red border stays until a later successful check. Success restores the one-pixel
		// empty border, which takes the same space as the line border.
		if (errMsg != null) {
			_panel.setBorder(BorderFactory.createLineBorder(Color.red));
			return errMsg;
		} else {
			_panel.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		}
		// Only non-blank sides add an entry, min before max, using the trimmed text. For example,
		// min "3" with "<=" and max "10" with "<" give {"minInclusive","3"} and then
		// {"maxExclusive","10"}.
		_restrictions = new Vector();

		String minStr = _minFld.getText().trim();
		if (minStr.length() > 0) {
			String name;
			if (_minBox.getSelectedIndex() == 0) {
				name = "minExclusive";
			} else {
				name = "minInclusive";
			}
			_restrictions.addElement(new String [] {name,minStr});
		}
		String maxStr = _maxFld.getText().trim();
		if (maxStr.length() > 0) {
			String name;
			if (_maxBox.getSelectedIndex() == 0) {
				name = "maxExclusive";
			} else {
				name = "maxInclusive";
			}
			_restrictions.addElement(new String [] {name,maxStr});
		}
		
		return null;
	}
	
	/**
	 * Set the restrictions
	 */
	public void setRestrictions(Vector restrictions) {
		// Each element must be a String array of at least {name, value}. Names other than the four
		// bound names are ignored, and a side not mentioned keeps its current field and operator.
		for (int i=0; i<restrictions.size(); i++) {
			String restriction[] = (String [])restrictions.elementAt(i);
			String name = restriction[0];
			String val = restriction[1];
			if (name.equals("minExclusive")) {
				_minBox.setSelectedIndex(0);
				_minFld.setText(val);
			} else if (name.equals("minInclusive")) {
				_minBox.setSelectedIndex(1);
				_minFld.setText(val);
			} else if (name.equals("maxExclusive")) {
				_maxBox.setSelectedIndex(0);
				_maxFld.setText(val);
			} else if (name.equals("maxInclusive")) {
				_maxBox.setSelectedIndex(1);
				_maxFld.setText(val);
			}
		}
	}
	
	public Hashtable getState() {
		Hashtable h = new Hashtable();
		// Validation runs first; on error the red border is set and an empty table is returned.
		String err = doOKSelected();
		if (err == null) {
			try {
				XMLSchemaBuilderImpl newSchema = PropertiesPanel.createNewSchema(_schema, getRestrictions());
				h.put(SCHEMA_KEY, newSchema.convertToSchema());
			} catch (Exception e) {
				// Build or serialization failures are only printed, which also leaves the table
				// empty.
				e.printStackTrace();
			}
		}
		return h;
	}
	
	public void setState(Map<String, String> h) {
		String s = h.get(SCHEMA_KEY);
		if (s != null) {
			Vector v = new Vector(1);
			v.add(s);
			try {
				// The serialized string is parsed back into a builder, and its restrictions are
				// turned into {name, value} pairs for setRestrictions. Parse failures are only
				// printed.
				XMLSchemaBuilderImpl schema = new XMLSchemaBuilderImpl(v);
				Iterator iter = schema.getCurrentRestrictionNames().iterator();
				Vector restrictions = new Vector();
				while (iter.hasNext()) {
					String name = (String)iter.next();
					String s2[] = new String [] { name, schema.getRestrictionValue(name) };
					restrictions.add(s2);
				}
				setRestrictions(restrictions);
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
}
