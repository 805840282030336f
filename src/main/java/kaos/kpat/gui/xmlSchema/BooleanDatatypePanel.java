/*
 * Edits a boolean datatype as a pair of True/False radio buttons and expresses the choice as a
 * single "pattern" restriction. The selection can come from the schema given to the constructor,
 * from a restriction list, from a plain string via setValue, or from a serialized schema read by
 * setState. doOKSelected turns the current selection into the list that getRestrictions and
 * getState hand out.
 */
package kaos.kpat.gui.xmlSchema;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import kaos.kpat.gui.PropertiesPanel;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

/**
 * Panel for dealing with a Boolean datatype.
 *
 */
public class BooleanDatatypePanel extends XMLSchemaPanelImpl {

	private XMLSchemaBuilderImpl _schema;
	private JRadioButton _trueBtn;
	private JRadioButton _falseBtn;
	/**
	 * Null until doOKSelected runs; after that, a one-element Vector holding a {name, value}
	 * String array.
	 */
	private Vector _restrictions;

	/**
	 * Key under which getState stores the serialized schema and from which setState reads it back.
	 */
	public static final String SCHEMA_KEY = "urn:KAoS#XML_SCHEMA_STATE"; 
	
	/**
	 * Construct a new panel with true/false choices, preselected from the schema's pattern restriction
	 * @param schema The schema containing the XML schema information
	 */
	public BooleanDatatypePanel(XMLSchemaBuilderImpl schema) {
		_schema = schema;
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		
		_trueBtn = new JRadioButton("True");
		_falseBtn = new JRadioButton("False");
		// The group keeps the two buttons exclusive, so selecting one clears the other.
		ButtonGroup group = new ButtonGroup();
		group.add(_trueBtn);
		group.add(_falseBtn);
		_trueBtn.setSelected(true);
		
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(13, 13, 0, 0);
		constraints.gridx = 0;
		constraints.gridy = 0;
		add(_trueBtn, constraints);
		constraints.gridy = 1;
		constraints.insets = new Insets(5, 13, 0, 0);
		add(_falseBtn, constraints);
		
		// A pattern value containing "true" or "1" anywhere selects True, and any other non-null
		// value selects False. With no pattern restriction, or a null value, True stays selected.
		if (_schema.getCurrentRestrictionNames().contains("pattern")) {
			String val = _schema.getRestrictionValue("pattern");
			if (val != null) {
				if ((val.indexOf("true") >= 0) || (val.indexOf("1") >= 0)) {
					_trueBtn.setSelected(true);
				} else {
					_falseBtn.setSelected(true);
				}
			}
		}
	}

	/**
	 * Set the restrictions
	 */
	public void setRestrictions(Vector restrictions) {
		// Each element must be a String array of at least {name, value}. Only "pattern" entries
		// are acted on, using the constructor's rule, and a later pattern entry overrides an
		// earlier one.
		for (int i=0; i<restrictions.size(); i++) {
			String restriction[] = (String [])restrictions.elementAt(i);
			String name = restriction[0];
			String val = restriction[1];
			if (name.equals("pattern")) {
				if ((val.indexOf("true") >= 0) || (val.indexOf("1") >= 0)) {
					_trueBtn.setSelected(true);
				} else {
					_falseBtn.setSelected(true);
				}
			}
		}
	}
	
	
	/**
	 * Perform any operations necessary when the OK button is presssed
	 * @return an error string or null
	 */
	public String doOKSelected() {
		_restrictions = new Vector();
		// String.valueOf gives "true" or "false", so False selected yields {"pattern", "false"};
		// nothing here can fail, so null is returned every time.
		_restrictions.addElement(new String [] {"pattern",String.valueOf(_trueBtn.isSelected())});
		return null;
	}

	/**
	 * Get the new restrictions
	 */
	public Vector getRestrictions() {
		return _restrictions;
	}
	
	public Object getValue() {
		return _trueBtn.isSelected();
	}
	
	/**
	 * Boolean.valueOf is true only for "true" in any letter case; any other string, null included,
	 * selects False.
	 */
	public void setValue(String newVal) {
		(Boolean.valueOf(newVal).booleanValue() ? _trueBtn : _falseBtn).setSelected(true);
	}
	
	public Hashtable getState() {
		Hashtable h = new Hashtable();
		// Called to rebuild the restriction list from the current selection before the new schema
		// is derived from it.
		String err = doOKSelected();
		if (err == null) {
			try {
				XMLSchemaBuilderImpl newSchema = PropertiesPanel.createNewSchema(_schema, getRestrictions());
				h.put(SCHEMA_KEY, newSchema.convertToSchema());
			} catch (Exception e) {
				// A failure to build or serialize the schema is only printed, and the table is
				// returned empty.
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
				XMLSchemaBuilderImpl schema = new XMLSchemaBuilderImpl(v);
				Iterator iter = schema.getCurrentRestrictionNames().iterator();
				Vector restrictions = new Vector();
				while (iter.hasNext()) {
					String name = (String)iter.next();
					// Each restriction of the parsed schema becomes a {name, value} pair so that
					// setRestrictions can apply it.
					String s2[] = new String [] { name, schema.getRestrictionValue(name) };
					restrictions.add(s2);
				}
				setRestrictions(restrictions);
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
}
