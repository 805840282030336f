/*
 * Shows a hypertext link for an XML Schema datatype property; clicking it opens a popup that leads
 * either to a literal-value dialog or to a restriction dialog chosen by the datatype's short name.
 * A literal sets `_value`, while a restriction builds a new derived schema from `_originalSchema`
 * and stores it in `_schema`. Each change rewrites the link text. `getState` and `setState` carry
 * either a template link id or the serialized restricted schema.
 */
package kaos.kpat.gui.hypertext;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.kpat.gui.xmlSchema.BooleanDatatypeDialog;
import kaos.kpat.gui.xmlSchema.NumericRestrictionDialog;
import kaos.kpat.gui.xmlSchema.NumericValueDialog;
import kaos.kpat.gui.xmlSchema.StringRestrictionDialog;
import kaos.kpat.gui.xmlSchema.StringValueDialog;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

import org.relaxng.datatype.DatatypeException;

public class XMLSchemaRestriction extends HTLink implements HyperlinkListener {
	
	private ActionPropertyDescription _tcd;
	/**
	 * The unrestricted schema passed to the constructor; every restriction is applied to it, and
	 * an unchanged `_schema` equal to it means nothing was chosen yet.
	 */
	private XMLSchemaBuilderImpl _originalSchema;
	private XMLSchemaBuilderImpl _schema;
	private String _dataTypeName;
	private XMLRepository _xmlServ;
	private final JPopupMenu _myPopup;
	private Object _value;
	/**
	 * Loaded lazily by `editValue` from the repository using the base datatype name, then cached
	 * for later value dialogs.
	 */
	private XMLSchemaBuilderImpl _baseSchema = null;
	public static final String SCHEMA = "schema";
	
	public XMLSchemaRestriction(ActionPropertyDescription p, XMLSchemaBuilderImpl schema, XMLRepository xml, boolean valueOnly) {
		super("Select...");
		setPrefix(" ");
		_dataTypeName = schema.getBaseDataTypeName();
		// Keeps only the part after the last '#', so "ns#integer" becomes "integer"; a name
		// without '#' is used as is.
		int index = _dataTypeName.lastIndexOf("#");
		if (index > -1)
			_dataTypeName = _dataTypeName.substring(index + 1);
		_tcd = p;
		_originalSchema = schema;
		setSchema(schema);
		_xmlServ = xml;
		_myPopup = new JPopupMenu();
		ActionListener ShowInstanceL = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showInstanceDialog();
			}
		};
		ActionListener ShowRestrictionL = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showRestrictionDialog();
			}
		};
		// Functional properties get singular wording ("is", "conforms"), others plural;
		// `valueOnly` leaves out the restriction item.
		if (_tcd.isFunctionalProperty()) {
			JMenuItem instance = _myPopup.add("[is a " + _dataTypeName + "]");
			instance.addActionListener(ShowInstanceL);
			if (!valueOnly) {
				JMenuItem restriction = _myPopup.add("[conforms to " + _dataTypeName + " restriction]");
				restriction.addActionListener(ShowRestrictionL);
			}
		} else {
			JMenuItem instance = _myPopup.add("[are a " + _dataTypeName + "]");
			instance.addActionListener(ShowInstanceL);
			if (!valueOnly) {
				JMenuItem restriction = _myPopup.add("[conform to " + _dataTypeName + " restriction]");
				restriction.addActionListener(ShowRestrictionL);
			}
		}
		// Registers itself so a click reaches `hyperlinkSelected` and opens the popup.
		addListener(this);
	}
	
	public void showInstanceDialog() {
		Object newValue = editValue();
		if (newValue != null)
			setValue(newValue);
		
	}
	public void setValue(Object value) {
		// String values are reduced with `getShortName` before being stored and shown.
		if (value instanceof String)
			value = KAoSPolicyBuilderUtil.getShortName((String) value);
		_value = value;
		String dataString = String.valueOf(_value);
		// For the "string" datatype the text is quoted, so a value abc gives the link "is \"abc\""
		// (or "are \"abc\"").
		if (_dataTypeName.equals("string"))
			dataString = "\"" + _value + "\"";
		String linkName = "is ";
		if (!_tcd.isFunctionalProperty())
			linkName = "are ";
		setLinkName(linkName + dataString);
	}
	
	public void showRestrictionDialog() {
		// The dialog is seeded with the current `_schema`, but the returned restrictions are
		// applied to `_originalSchema`, so they replace earlier restrictions rather than stack on
		// them. A null result (cancel or unsupported type) leaves everything unchanged, and a
		// build failure is only printed.
		Vector newSchema = editSchema(_schema, getDisplayComponent().getLocationOnScreen());
		if (newSchema != null)
			try {
				setSchema(createNewSchema(_originalSchema, newSchema));
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public Object getState() throws KAoSPolicyBuilder.PolicyBuildingNotCompleted {
		Hashtable ret = new Hashtable();
		String linkedTo;
		// A template link takes precedence; otherwise an unchanged schema is reported as
		// incomplete with a message naming the property's target role.
		if ((linkedTo = getTemplateLink()) != null)
			ret.put("templateLinkId", linkedTo);
		else if (_schema.equals(_originalSchema))
			throw new KAoSPolicyBuilder.PolicyBuildingNotCompleted("Please select a value for the " + KAoSPolicyBuilderUtil.getShortName(_tcd.getTargetRoleName()) + " attribute");
		else
			ret.put(SCHEMA, _schema.convertToSchema());
		return ret;
	}
	
	public void setState(Object state) {
		// Expects the map shape produced by `getState`; when a schema fails to parse, the error is
		// printed and the current schema is kept.
		Map m = ((Map) state);
		if (m.containsKey("templateLinkId"))
			setTemplateLink(null, (String) m.get("templateLinkId"));
		else if (m.containsKey(SCHEMA)) {
			try {
				setSchema(new XMLSchemaBuilderImpl(Collections.singletonList((String) m.get(SCHEMA))));
			} catch ( DatatypeException e) {
				e.printStackTrace();
			}
		}
	}
	public void hyperlinkSelected(String text, Point clickPoint) {
		_myPopup.setInvoker(getDisplayComponent());
		_myPopup.setLocation(clickPoint);
		_myPopup.setVisible(true);
	}
	public XMLSchemaBuilderImpl getBaseSchema() {
		return _originalSchema;
	}
	public XMLSchemaBuilderImpl createNewSchema(XMLSchemaBuilderImpl theSchema, Vector newRestrictions) throws Exception {
		// Copy the schema, apply each name/value restriction and derive a new datatype
		String schemaDoc = theSchema.convertToSchema();
		Vector c = new Vector(1);
		c.addElement(schemaDoc);
		XMLSchemaBuilderImpl tmpSchema = new XMLSchemaBuilderImpl(c);
		for (Object o : newRestrictions) {
			// Each entry is a String array whose first element is the restriction name and whose
			// second is its value.
			String[] toks = (String[]) o;
			tmpSchema.setRestrictionValue(toks[0], toks[1]);
		}
		// A fresh unique id names the derived type, so every call yields a distinct datatype in
		// "urn:KAoSXMLSchema".
		tmpSchema.deriveDataType("urn:KAoSXMLSchema", "id" + UniqueIdentifier.GenerateUID());
		return tmpSchema;
	}
	
	private JFrame getFrame() {
		// Walks up the component parents to the nearest JFrame, returning null if there is none.
		Component parent = getDisplayComponent();
		while (parent != null)
			if (parent instanceof JFrame)
				break;
			else
				parent = parent.getParent();
		return (JFrame) parent;
	}
	
	public Vector editSchema(XMLSchemaBuilderImpl schema, Point p) {
		Vector allRestrictions = null;
		JFrame parentFrame = getFrame();
		// Chooses the dialog from the given schema's base type, not from `_dataTypeName`;
		// `showDlg` returning 1 is taken as confirmation.
		String dataType = KAoSPolicyBuilderUtil.getShortName(schema.getBaseDataTypeName());
		if (dataType.equals("string")) {
			StringRestrictionDialog rc = new StringRestrictionDialog(parentFrame, schema);
			rc.setLocation(p);
			if (rc.showDlg() == 1)
				allRestrictions = rc.getRestrictions();
		} else if (dataType.equals("integer") || dataType.equals("positiveInteger") || dataType.equals("nonNegativeInteger") || dataType.equals("decimal") || dataType.equals("float") || dataType.equals("double")) {
			// It's a number
			NumericRestrictionDialog rc = new NumericRestrictionDialog(parentFrame, schema);
			rc.setLocation(p);
			if (rc.showDlg() == 1)
				allRestrictions = rc.getRestrictions();
		} else if (dataType.equals("boolean")) {
			BooleanDatatypeDialog rc = new BooleanDatatypeDialog(parentFrame, schema);
			rc.setLocation(p);
			if (rc.showDlg() == 1)
				allRestrictions = rc.getRestrictions();
		} else
			// Other datatypes have no restriction dialog
			JOptionPane.showMessageDialog(parentFrame, "No GUI defined for datatype '" + dataType + "'", "Unsupported Datatype", JOptionPane.ERROR_MESSAGE);
		return allRestrictions;
	}
	public Object getValue() {
		return _value;
	}
	
	public XMLSchemaBuilderImpl getSchema() {
		// When a peer is set, the schema comes from it, so the peer must also be an
		// `XMLSchemaRestriction`.
		if (_peer != null)
			return ((XMLSchemaRestriction) _peer).getSchema();
		else
			return _schema;
	}
	
	public void setSchema(XMLSchemaBuilderImpl schema) {
		_schema = schema;
		// Any schema change discards a literal value; "Select..." is shown only for null or the
		// very same original object.
		_value = null;
		if (schema == null || schema == _originalSchema)
			setLinkName("Select...");
		else
			setLinkName(ClassBuilderUtils.getHypertextStringForSchema(schema, _tcd.isFunctionalProperty()));
	}
	
	public void setSchema(String dataTypeURI) {
		XMLSchemaBuilderImpl schema;
		try {
			// On any failure while loading or parsing, the link itself shows the error with the
			// datatype's short name.
			List c = _xmlServ.getSchema(dataTypeURI);
			schema = new XMLSchemaBuilderImpl(c);
			setSchema(schema);
		} catch ( Exception e) {
			e.printStackTrace();
			setLinkName("[error loading schema " + KAoSPolicyBuilderUtil.getShortName(dataTypeURI) + "]");
		}
	}
	
	public Object editValue() {
		// If the base schema cannot be loaded, null is returned, and `showInstanceDialog` then
		// leaves the value as it was.
		if (_baseSchema == null)
			try {
				_baseSchema = new XMLSchemaBuilderImpl(_xmlServ.getSchema(_originalSchema.getBaseDataTypeName()));
			} catch ( Exception e) {
				e.printStackTrace();
				return null;
			}
		JFrame frame = getFrame();
		Point location = getDisplayComponent().getLocationOnScreen();
		if (_dataTypeName.equals("string")) {
			StringValueDialog vd = new StringValueDialog(frame, _baseSchema);
			// Pre-fills the dialog with the current value; string values are stored as `String` by
			// `setValue`.
			if (_value != null)
				vd.setValue((String) _value);
			vd.setLocation(location);
			if (vd.showDlg() == 1)
				return vd.getValue();
		} else if (_dataTypeName.equals("integer") || _dataTypeName.equals("positiveInteger") || _dataTypeName.equals("nonNegativeInteger") || _dataTypeName.equals("decimal") || _dataTypeName.equals("float") || _dataTypeName.equals("double")) {
			NumericValueDialog vd = new NumericValueDialog(frame, _baseSchema);
			if (_value != null)
				vd.setValue(String.valueOf(_value));
			vd.setLocation(location);
			if (vd.showDlg() == 1)
				return vd.getValue();
		}  else if (_dataTypeName.equals("boolean")) {
		}
		return null;
	}
}
