/*
 * Builds one editable hypertext clause that restricts a single property of an action type, for
 * example "all <property> values are in the set ...", and converts it to and from a saved
 * Hashtable state. Choosing a property runs propertyChanged, which rebuilds everything after the
 * first two components. A datatype property gets an XML Schema restriction or a custom editor. An
 * object property gets a verb box and a value-kind box, and setClassSelection switches that
 * between a class chooser with customizable class properties and an instance set. Choosing the
 * second verb entry, or the datatype editor's "[relates to]" popup item, swaps in role-value-map
 * mode, where RVMProperty chains and an RVMContainer relation define a second property path. The
 * peer coordinator must be set before those chains load, because their property and action lists
 * come from its action-type table.
 */
package kaos.kpat.gui.hypertext;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.service.directory.DirectoryService;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.gui.BrowseClassDialog;
import kaos.kpat.gui.hypertext.HypertextEditor.PopupListener;
import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.kpat.gui.util.HTPeerRVMCoordinator;
import kaos.kpat.gui.util.JTPStringCollator;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.XMLSchemaConcepts;
import kaos.policy.builder.KAoSPolicyBuilder.PolicyBuildingNotCompleted;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

import org.relaxng.datatype.DatatypeException;

/**
 * Components are kept in a fixed order that the index-based code here depends on. Slot 0 is the
 * restriction box or the word "the", and slot 1 is the property box or the role-value-map chain.
 * Slot 2 is the values label, and later slots hold the value editors or the role-value-map
 * container.
 */
public class HTProperty extends HypertextContainerImpl {

	/**
	 * Words shown by the restriction and value-kind boxes; the value-kind words are also the
	 * substrings that isClass, isInstance and isComplement search for.
	 */
	public static final String ALL_CLASS_RESTRICTION = "all";
    public static final String SOME_CLASS_RESTRICTION = "some";
    public static final String CLASS_SELECTION = "of type";
    public static final String INSTANCE_SELECTION = "in the set";
    public static final String COMPLEMENT_SELECTION = "not";

	// RVMContainer checks this
	private String _ontType;

	/**
	 * Candidate properties shown in the property box; setValues replaces the list, and
	 * setSelectedProperty and setRVMEnabled search it by role name.
	 */
	private List<ActionPropertyDescription> _tcds;

	// If true, use instance mode for selecting classes
	private boolean _instanceMode;

    /**
     * Follows the property name; setFunctionalProperty switches its text between " values" and "
     * value".
     */
    private HTLabel _valuesLbl;
    /**
     * propertyChanged creates this for a datatype property and sets it to null for an object
     * property; isXMLDatatype, getState and setRVMEnabled treat non-null as datatype mode.
     */
    private XMLSchemaRestriction _xmlRestriction;

    // Used for propagating role-value map changes
    private HTPeerRVMCoordinator _rvmCoordinator;
    /**
     * Created the first time a datatype property is chosen. Its single item switches to
     * role-value-map mode, and setDisplayComponent shows it when the datatype editor is
     * right-clicked.
     */
    private JPopupMenu _xmlRVMMenu;

	// Customizable properties of the selected value class
	public ClassPropertiesContainer _classProps;

	/**
	 * When true, setSelectedProperty expands any class name not starting with "http" into its
	 * superclass plus customized properties, not only anonymous classes.
	 */
	private boolean _expandClasses = false;

	// Name of property
    public static final String PROPERTY_NAME = "propertyName";

    // Alternative role value map property
    public static final String ROLE_VALUE_MAP = "roleValueMap";

    /**
     * Key for the stored restriction name, AllValuesFromRestriction or SomeValuesFromRestriction;
     * the boolean keys below are stored as "true"/"false" strings.
     */
    public static final String RES_TYPE = "resType";
    
    // Is the range a class?
    public static final String IS_CLASS = "isClass";
    
    // Is the definition within a "not"?
    public static final String IS_COMPLEMENT = "isComplement";

    // Values of the property
    public static final String VALUES = "values";

    /**
     * Key for the customized class property state; getState writes it only when the class property
     * set exists and is non-empty.
     */
    public static final String CLASS_PROPS = "classProperties";

    // Input for constructing relate-to value restrictions
    private HTComboBox _rvmBox;

    // Relate-to value restrictions
    private RVMContainer _rvmContainer = new RVMContainer();

    // Property for relate-to value restrictions
	private RVMProperty _rvmProperty = new RVMProperty();

	// If true, add an empty value initially
    private boolean _addEmptyValue = true;

	/**
	 * Editor looked up by property role name. When non-null it is displayed instead of
	 * _xmlRestriction, which still holds the schema and value.
	 */
	private HTPropertyEditor _customEditor = null;

	/**
	 * Replaces the restriction box in slot 0 for functional properties, so the clause reads "the
	 * <property> value is ...".
	 */
	private HTLabel _functionalLbl = new HTLabel("the");

    /**
     * Used for schemas, subclasses, instances, constructed class models and disjointness checks;
     * the class dialogs cast it to TunnelClient.
     */
    private DirectoryService _ontServ;

    // If true, "not" is explicit
	private boolean _complement;

	// If true, this property is constrained by class selection
	private boolean _classSelection = false;

	// If true, this property is constrained by instance selection
	private boolean _instanceSelection = false;
	
	// Components for selecting/restricting properties
	protected HTComboBox _propertyBox;
	protected HTComboBox _restrictionBox;
	/**
	 * Value-kind box. Index 1 is "in the set", 2 "of type", 3 "not in the set" and 4 "not of
	 * type", with index 0 meaning nothing chosen, as the listener, setSelectedProperty and
	 * checkIsValid all assume. In instance mode only index 1 exists.
	 */
	protected HTComboBox _classInstanceBox;
	/**
	 * Class chooser. setClassSelection fills it so that index 1 opens a new-class dialog, index 2
	 * opens a class browser, and higher indices are real classes.
	 */
	protected HTComboBox _classValueBox;
	protected HTInstanceSet _instanceSet;
	
	// The target class description corresponding to the chosen property
	public ActionPropertyDescription _tcd;

	/**
	 * Defaults to the mode that offers all four value kinds, classes included.
	 */
	public HTProperty(DirectoryService ontologyServer, String ontType) {
		this(ontologyServer, ontType, false);
	}
	
	/**
	 * Builds every sub-component up front but adds only the property box. The rest appear once a
	 * property is chosen in propertyChanged or role-value-map mode is entered.
	 */
	public HTProperty(DirectoryService ontologyServer, final String ontType, boolean instanceMode) {

	     // Save ontology server for future reference
        _ontServ = ontologyServer;

		_ontType = ontType;
		_instanceMode = instanceMode;

		// The chain's action type is the key into the coordinator's table of property lists, so it
		// must be set before those lists are loaded.
		_rvmProperty.setActionType(_ontType);

		// Listen for when the functionality of the property changes.  Change the interface accordingly.
		_rvmProperty.addListener(new HypertextListener() {
        	// Fires when any property in the chain changes, but only the property nearest the
        	// value decides the container's wording. Datatype is applied after functionality
        	// because RVMContainer.setFunctionalProperty clears the datatype relation list.
        	public void textChanged(HypertextComponent box) {
        		// Ignore changes in other properties
        		if (box != _rvmProperty) return;

        		// Get the property nearest the value in the chain
        		HTComboBox propComboBox = (HTComboBox) _rvmProperty._properties.firstElement();

        		// Get the tcd for this property
        		ActionPropertyDescription tcd = (ActionPropertyDescription) propComboBox.getSelectedItem();

        		if (tcd != null) {
        			setFunctionalProperty(tcd.isFunctionalProperty());
					if (tcd.isDatatypeProperty()) {
						setDatatypeProperty(tcd.getTargetClassName());
					}
        		}
        	}
        });

		// Choose the restriction (e.g., some-values-from or all-values-from)
		_restrictionBox = new HTComboBox(null);
		// Index 0 is all-values-from and index 1 some-values-from; RVMContainer.getRelation and
		// setRelation rely on this order.
		Vector restrictionTypes = new Vector(2);
		restrictionTypes.addElement("AllValuesFromRestriction");
		restrictionTypes.addElement("SomeValuesFromRestriction");
		_restrictionBox.setValues(restrictionTypes);
		// Shows "all" or "some", while the stored item stays the restriction name that getState
		// saves under RES_TYPE.
		_restrictionBox.setRenderer(new HypertextRenderer() {
			public String getText(Object object) {
				if (object.equals("AllValuesFromRestriction"))
					return ALL_CLASS_RESTRICTION;
				else if (object.equals("SomeValuesFromRestriction"))
					return SOME_CLASS_RESTRICTION;
				else
					return object.toString();
			}

			public String getToolTipText(Object object) {
				return object.toString();
			}
		});

		// Choose a property
		_propertyBox = new HTComboBox("property");
		_propertyBox.setPrefix(" ");
		_propertyBox.setRenderer(new TCDRenderer());
		// Every property selection rebuilds the value components through propertyChanged.
		_propertyBox.addListener(new HypertextListener() {
			public void textChanged(HypertextComponent box) {
				propertyChanged();
			}
		});

        _rvmBox = new HTComboBox(null);
        _rvmBox.setPrefix(" ");
        // Starts with only the plain verb. setPeerRVMCoordinator or setFunctionalProperty add the
        // second entry ("relate to" or "relates to"), and selecting it at index 1 switches to
        // role-value-map mode.
        Vector rvmVector = new Vector();
        rvmVector.add("are");
        _rvmBox.setValues(rvmVector);
        _rvmBox.addListener(new HypertextListener() {
			public void textChanged(HypertextComponent box) {
				if (_rvmBox.getSelectedIndex() == 1) {
					setRVMEnabled(true);
				}				
			}
        });
        
		// Choose description type for property value
		_classInstanceBox = new HTComboBox();
		_classInstanceBox.setPrefix(" ");
		Vector valueVector = new Vector(2);
		valueVector.add(INSTANCE_SELECTION);
		// In instance mode only "in the set" is offered, so classes cannot be chosen.
		if (!_instanceMode) {
			valueVector.add(CLASS_SELECTION);
			valueVector.add("not in the set");
			valueVector.add("not of type");
		}
		_classInstanceBox.setValues(valueVector);
        _classInstanceBox.addListener(new HypertextListener() {
        	public void textChanged(HypertextComponent comp) {
        		// Indices 1 and 3 are instance sets; the other indices take the class branch.
        		int selectedIndex = _classInstanceBox.getSelectedIndex();
        		if (selectedIndex == 1 || selectedIndex == 3) {
        			setClassSelection(false);
        		} else {
        			setClassSelection(true);
        		}

        		_complement = selectedIndex > 3;
        	}
        });
        
        // Right-click menu of the class chooser, with the class property items first and then
        // Edit.
        JPopupMenu popup = new JPopupMenu();

        // List of properties corresponding to given class
		_classProps = new ClassPropertiesContainer(_ontServ);

		// Since this is a sub-component, don't use the standard suffix to indicate the property is customizable
		_classProps.setLastPropSuffix(""); 

		// Allow user to edit the class's properties
		for (JMenuItem item : _classProps.getMenuItems()) {
			popup.add(item);
		}

		// Add edit option
        JMenuItem menuItem = new JMenuItem("Edit");
		// Edits the chosen class. If the server has a constructed model for it, the dialog edits
		// that model under the property's target class. If the concept is unknown, the chosen
		// class itself becomes the superclass of a new definition, and no builder is passed.
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            	String editClass = (String) _classValueBox.getSelectedItem();
            	String targetClass = _tcd.getTargetClassName();
            	KAoSOntClassBuilderImpl builder = null;
            	// First, check to see if the chosen class is defined in the constructed ontology
            	try {
            		SerializableOntModelImpl model = _ontServ.getConstructedOntologyStructure(editClass);
            		builder = new KAoSOntClassBuilderImpl(model);
            		// If we found it, pass it in as the class to edit
            	} catch (QueryState.UnknownConceptException ex) {
            		// If we didn't find it, pass in the class selection as a superclass
            		targetClass = editClass;
            	} catch (Exception ex) {
            		ex.printStackTrace();
            	}
            			
            	HTEditClassDialog editClassDialog = new HTEditClassDialog(JOptionPane.getFrameForComponent(getDisplayComponent()),
						(TunnelClient) _ontServ, targetClass, builder);
            	setDlgLocation(editClassDialog);
            	int result = editClassDialog.showDlg();
            	// A dialog result of 1 means accepted; any other result leaves the box unchanged.
            	if (result == 1) {
            		KAoSOntClassBuilder classBuilder = editClassDialog.getResult();
            		try {
						// The model is stored on the server first. A renamed class is then
						// appended at the end of the box and selected, while an unchanged name
						// keeps the current selection.
						_ontServ.addConstructedOntologyStructure(classBuilder.getOntModel());
						if (!classBuilder.getClassName().equals(editClass)) {
							int index = _classValueBox.getItemCount();
							_classValueBox.insertValue(classBuilder.getClassName(), index);
							_classValueBox.setSelectedIndex(index);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} 
            	}
            }
        });
        popup.add(menuItem);
        
        // Choose class that defines the property value
		_classValueBox = new HTComboBox();
		_classValueBox.setPopupMenu(popup);
		_classValueBox.setRenderer(new HTJenaRenderer());
		_classValueBox.addListener(new HypertextListener() {
			public void textChanged(HypertextComponent box) {
				// Indices 1 and 2 are the command entries that setClassSelection puts in front.
				// Cancelling either one returns to index 0 so a command entry does not stay
				// selected, and an index above 2 loads that class's customizable properties.
				if (_classValueBox.getSelectedIndex() == 1) {
					HTEditClassDialog editClassDialog = new HTEditClassDialog(JOptionPane.getFrameForComponent(getDisplayComponent()),
							(TunnelClient) _ontServ, _tcd.getTargetClassName());
	            	setDlgLocation(editClassDialog);
	            	int result = editClassDialog.showDlg();
	            	if (result == 1) {
	               		KAoSOntClassBuilder classBuilder = editClassDialog.getResult();
	            		try {
							_ontServ.addConstructedOntologyStructure(classBuilder.getOntModel());
							int index = _classValueBox.getItemCount();
							_classValueBox.insertValue(classBuilder.getClassName(), index);
							_classValueBox.setSelectedIndex(index);
						} catch (Exception ex) {
							ex.printStackTrace();
						} 
	            	} else {
	            		_classValueBox.setSelectedIndex(0);
	            	}
				} else if (_classValueBox.getSelectedIndex() == 2) {
					// Browsing starts from the property's target class, and the chosen URL is
					// selected directly.
					String superClass = _tcd.getTargetClassName();
	            	BrowseClassDialog browseDlg = new BrowseClassDialog(superClass, _ontServ, 
	            			JOptionPane.getFrameForComponent(getDisplayComponent()));
            		browseDlg.centerDialog();
            		int result = browseDlg.showDlg();
	            	if (result == 1) {
	   	               	String newClassURL = browseDlg.getSelectedValue();
	            		_classValueBox.setSelectedItem(newClassURL);
	            	} else {
	            		_classValueBox.setSelectedIndex(0);
	            	}
				} else if (_classValueBox.getSelectedIndex() > 2) {
					_classProps.setClass((String) _classValueBox.getSelectedItem());
				}
			}
		});
		_classValueBox.setPrefix(" ");
		
		// Choose specific instances
		_instanceSet = new HTInstanceSet();
		_instanceSet.setPrefix(" ");

		// Only the property box is shown at first; slot 0 and the values label are added when a
		// property is chosen.
		addComponent(_propertyBox);

		// Created here but added by propertyChanged or setRVMEnabled.
		_valuesLbl = new HTLabel(" values");
	}

	public void setExpandAllClasses(boolean b) {
		_expandClasses = b;
	}

	/**
	 * Passes the prefix on to the nested class properties container as well.
	 */
	public void setPrefix(String prefix) {
		super.setPrefix(prefix);
		_classProps.setPropertyPrefix(prefix);
	}

	/**
	 * Returns the chosen property in a hashtable.  A role-value map is
	 * stored under the key ROLE_VALUE_MAP.  Otherwise, along with the
	 * property name, the restriction type is stored under the key RES_TYPE. 
	 * The value type is stored under the key IS_CLASS.  If IS_CLASS is
	 * true, then the property value type is a class.  If false, then the
	 * property value type is a collection of instances.
	 *
	 * The value is stored under VALUES.
	 */
	public Object getState() throws PolicyBuildingNotCompleted {
		// Hashtable rejects null values, so each value stored below must be non-null. Booleans are
		// stored as strings, which setState reads back with Boolean.parseBoolean.
		Hashtable propertyProps = new Hashtable();

		// Support for role-value maps						
		if (isRoleValueMap()) {
			// In role-value-map mode only this key is written, and the plain property keys are
			// absent.
			propertyProps.put(ROLE_VALUE_MAP, getRoleValueMap());
		} else {
			String name = getName();
			if (name == null) {
				throw new PolicyBuildingNotCompleted("Select the property");
			}
			propertyProps.put(PROPERTY_NAME, name);

			String resType = getRestricitionType();
			propertyProps.put(RES_TYPE, resType);

			String complement = String.valueOf(isComplement());
			propertyProps.put(IS_COMPLEMENT, complement);

			// A datatype property gets no IS_CLASS entry; its VALUES is the XML restriction's own
			// state.
			if (isXMLDatatype()) {
				propertyProps.put(VALUES, _xmlRestriction.getState());
			} else {

				String isClass = String.valueOf(isClass());
				propertyProps.put(IS_CLASS, isClass);

				if (isClass()) {  // This represents a class selection
					propertyProps.put(VALUES, _classValueBox.getState());
					HTClassPropertySet properties = _classProps.getProperties();
					if (properties != null &&
							!properties.getHTProperties().isEmpty()) {
						propertyProps.put(CLASS_PROPS, properties.getState());
					}
				} else if (isInstance()) {
					propertyProps.put(VALUES, _instanceSet.getState());
				} else {
					// Reached when the value-kind box is still at its empty entry.
					throw new PolicyBuildingNotCompleted("Select the type of values");
				}
			}
		}

		return propertyProps;
	}

	public void setState(Object savedState) {
		// Restores in two steps. setSelectedProperty, given an empty vector, picks the property,
		// restriction and value kind, which rebuilds the components; only then is the saved value
		// state pushed into whichever component is now active. A missing IS_CLASS or IS_COMPLEMENT
		// key parses as false.
		Map propertyProps = (Map) savedState;

		if (propertyProps.containsKey(ROLE_VALUE_MAP)) {
			setRoleValueMap((KAoSRoleValueMap) propertyProps.get(ROLE_VALUE_MAP));
		} else {
			String name = (String) propertyProps.get(PROPERTY_NAME);
			String type = (String) propertyProps.get(RES_TYPE);
			boolean isClass = Boolean.parseBoolean((String) propertyProps.get(IS_CLASS));
			boolean isComplement = Boolean.parseBoolean((String) propertyProps.get(IS_COMPLEMENT));
			Object values = propertyProps.get(VALUES);
			setSelectedProperty(name, type, isClass, isComplement, new Vector());

			if (isXMLDatatype()) {
				_xmlRestriction.setState(values);
			} else {
				if (isClass()) {
					_classValueBox.setState(values);
					if (propertyProps.containsKey(CLASS_PROPS)) {
						// initPropSet creates the class property set before its state is restored
						// into it.
						_classProps.initPropSet();
						_classProps.getProperties().setState(propertyProps.get(CLASS_PROPS));
					}
				} else {
					_instanceSet.setState(values);
				}
			}
		}
	}

	/**
	 * Routes the editor to the active value component, using the same datatype, class, instance
	 * precedence as getState.
	 */
	public void setTemplateEditor(HypertextEditor editor) {
		if (isXMLDatatype()) {
			_xmlRestriction.setTemplateEditor(editor);
		} else if (isClass()) {
			_classValueBox.setTemplateEditor(editor);
		} else {
			_instanceSet.setTemplateEditor(editor);
		}
	}

	public void setRVMEnabled(boolean b) {		
		// Slot 1 shows which mode is on: _rvmProperty in role-value-map mode, _propertyBox
		// otherwise. Each branch therefore runs only when it actually changes the mode.
		HypertextComponent secondComp = null;
		if (getComponentCount() > 1) {
			secondComp = getComponentAt(1);
		}
		
		if (b) {
			if (secondComp != _rvmProperty) {
				removeComponent(_classInstanceBox);
                removeComponent(_rvmBox);
				removeComponent(_classValueBox);
				removeComponent(_instanceSet);
				removeComponent(_propertyBox);
				
				if (_xmlRestriction != null) {
					if (_customEditor != null) {
						removeComponent(_customEditor);
					} else {
						removeComponent(_xmlRestriction);
					}
				}

				// Carries the chosen property into the chain so the user starts from the same
				// property; index 0 of the property box means none is chosen.
				Vector path = new Vector(1);
				if (_propertyBox.getSelectedIndex() > 0) {
					path.addElement(((ActionPropertyDescription) _propertyBox.getSelectedItem()).getTargetRoleName());
				}
				
				// If this is the first component, add the values container
				if (getComponentCount() == 0) {
					addComponent(_restrictionBox);
					addComponent(_valuesLbl);
				}

				// Inserted at slot 1, between slot 0 and the values label, so the clause reads
				// e.g. "all <chain> values relate to ...".
				addComponent(_rvmProperty, 1);
				addComponent(_rvmContainer);
				// setPath loads its list from the coordinator's action-type table, so the
				// coordinator must already be set.
				_rvmProperty.setPath(path);
			}
		} else {
			if (secondComp != _propertyBox) {
				removeComponent(_rvmProperty);
				removeComponent(_rvmContainer);
				
				// Re-adds the value components that were showing before. That is the datatype
				// editor, or else the verb and value-kind boxes plus whichever of the instance set
				// or class chooser the selection flags mark.
				addComponent(_propertyBox, 1);
				
				if (_propertyBox.getSelectedItem() != null) {
					if (_xmlRestriction != null) {
						if (_customEditor != null) {
							addComponent(_customEditor);
						} else {
							addComponent(_xmlRestriction);
						}
					} else {
						addComponent(_rvmBox);
						addComponent(_classInstanceBox);
						if (_instanceSelection) {
							addComponent(_instanceSet);
						}
						if (_classSelection) {
							addComponent(_classValueBox);
						}
					}
				}
				
				// Returns the verb box to its plain entry, so the role-value-map entry is no
				// longer selected.
				_rvmBox.setSelectedIndex(0);
				
				try {
					// Element 0 of getPath is the action type, so element 1 is the outermost
					// property in the chain, and it is reselected in the property box. An
					// incomplete chain throws PolicyBuildingNotCompleted, which leaves the
					// property box as it was.
					String finalProp = (String) _rvmProperty.getPath().elementAt(1);
					Iterator it = _tcds.iterator();
					while (it.hasNext()) {
						ActionPropertyDescription propTCD = (ActionPropertyDescription) it.next();
						if (propTCD.getTargetRoleName().equals(finalProp)) {
							_propertyBox.setSelectedItem(propTCD);
							break;
						}

						// Printed once, after the last candidate fails to match.
						if (!it.hasNext()) {
							System.err.println("Could not find TargetClassDescription "
									+ "for " + finalProp);
						}
					}
				} catch (PolicyBuildingNotCompleted e) { }
			}
		}
	}

	// Returns null if map hasn't been defined
	public KAoSRoleValueMapImpl getRoleValueMap() throws PolicyBuildingNotCompleted {
		// Null here means role-value-map mode is not showing.
		if (!containsComponent(_rvmProperty)) return null;

		String relation = _rvmContainer.getRelation();
		if (relation == null) {
			throw new PolicyBuildingNotCompleted("Please select the relation " +
			"between the properties");
		}
		
		try {
			// If ranges are disjoint, we have straightforward contradiction
			if (_ontServ.areClassesDisjoint(_rvmProperty.getTargetClassName(), _rvmContainer.getProperty().getTargetClassName())) {
				throw new PolicyBuildingNotCompleted("Property relation is incorrect, classes are disjoint");
			}

			// Both paths begin with their action type, followed by role names from the outermost
			// property to the one nearest the value, as RVMProperty.getPath builds them.
			return new KAoSRoleValueMapImpl(_rvmProperty.getPath(),
									   _rvmContainer.getProperty().getPath(),
									   relation);
		} catch (PolicyBuildingNotCompleted e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new PolicyBuildingNotCompleted("Problem building role-value map");
		}
	}

	/**
	 * The field is assigned before RVMContainer reads it, since that method ignores its argument
	 * and uses this field. "relate to" is inserted only while the verb box holds just its first
	 * entry, so repeated calls do not duplicate it.
	 */
	public void setPeerRVMCoordinator(HTPeerRVMCoordinator coordinator) {
			_rvmCoordinator = coordinator;
			_rvmContainer.setPeerRVMCoordinator(coordinator);
			if (_rvmCoordinator != null && _rvmBox.getItemCount() == 1) {
				_rvmBox.insertValue("relate to", 1);
			}		
	}

	/**
	 * Forwards coordinator events so the action list follows added and removed property sets.
	 */
	public void rvmChanged(String type, Object ob) {
		_rvmContainer.rvmChanged(type, ob);
	}
	
	public void setActionTypeForRVMProperty(String type) {
		_rvmProperty.setActionType(type);
	}

	public void setTarget(ActionPropertyDescription tcd) {
		_propertyBox.setSelectedItem(tcd);
	}

	public HTPropertyEditor getCustomPropertyEditor() {
		return _customEditor;
	}

	// values holds the class name, the datatype value or the instances
	public void setSelectedProperty(String propName, String restrictionType,
								 boolean isClass, boolean isComplement, Vector values) {

		// Each candidate's role name is compared; when none matches, an error is printed and
		// nothing else changes. The code after the loop reads _tcd and _xmlRestriction, which
		// propertyChanged sets from the new selection.
		Iterator it = _tcds.iterator();
		while (it.hasNext()) {
			ActionPropertyDescription propTCD = (ActionPropertyDescription) it.next();
			if (propTCD.getTargetRoleName().equals(propName)) {
				_propertyBox.setSelectedItem(propTCD);
				break;
			}

			if (!it.hasNext()) {
				System.err.println("Could not find TargetClassDescription "
						+ "for " + propName);
				return;
			}
		}

		// restrictionType must be one of the stored names, AllValuesFromRestriction or
		// SomeValuesFromRestriction.
		_restrictionBox.setSelectedItem(restrictionType);

		if (_tcd.isDatatypeProperty()) {
			// Only set a value if one was given
			if (!values.isEmpty()) {
				// For a datatype property, isClass chooses between a schema name and a literal
				// value.
				if (isClass) {
					_xmlRestriction.setSchema((String) values.firstElement());
				} else {
					_xmlRestriction.setValue((String) values.firstElement());
				}

				if (_customEditor != null) {
					_customEditor.valueChanged();
				}
			}
		} else {
			// Follows the value-kind box order: instance is 1, class adds 1, and a complement adds
			// 2. For example, class with complement gives 1 + 1 + 2 = 4, "not of type".
			int valueIndex = 1;

			if (isClass) {
				valueIndex++;
			}

			if (isComplement) {
				valueIndex += 2;
			}
			_classInstanceBox.setSelectedIndex(valueIndex);

			if (isClass) {
				// Use first value as class; ignore the rest
				if (!values.isEmpty()) {
					String value = (String) values.firstElement();

					// If the class is anonymous, define it if possible
					if (value.startsWith("urn:KAoSanonymous#") ||
							(_expandClasses && !value.startsWith("http"))) {
						try {
							// The constructed model describes the class, and its first superclass
							// becomes the visible choice. The rest of the definition loads as
							// customized class properties, and on failure the raw name is selected
							// instead.
							SerializableOntModelImpl model = _ontServ.getConstructedOntologyStructure(value);
							KAoSOntClassBuilderImpl ontClassBuilder = new KAoSOntClassBuilderImpl(model);

							// Set the custom properties for this class
							value = ontClassBuilder.getAllSuperclasses().get(0);
							_classProps.setClass(value);
							_classProps.initPropSet();
							_classProps.getProperties().setProperties(ontClassBuilder);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					_classValueBox.setSelectedItem(value);
				}
			} else {
				_instanceSet.setSelectedValues(values);
			}
		}
	}

	/**
	 * Null until a property has been chosen.
	 */
	public String getName() {
	    if (_tcd != null) {
	        return _tcd.getTargetRoleName();
	    }
	    return null;
	}

	/**
	 * Checks only that a property is named and a value kind is chosen; datatype editors are not
	 * examined.
	 */
	public void checkIsValid() throws PolicyBuildingNotCompleted {
		if (getName() == null) {
			throw new PolicyBuildingNotCompleted ("Please select the attribute name");
		}
		if (_classInstanceBox.getSelectedIndex() < 1) {
			throw new PolicyBuildingNotCompleted ("Please select a value for attribute "
					+ KAoSPolicyBuilderUtil.getShortName(getName()));
		}
	}

	public boolean isXMLDatatype () {
		return _xmlRestriction != null;
	}

	/**
	 * "not of type" contains "of type", so it counts as a class; null means no entry is selected.
	 */
	public boolean isClass () {
		String selectedItem = (String) _classInstanceBox.getSelectedItem();
		if (selectedItem == null) return false;
		return selectedItem.contains(CLASS_SELECTION);
	}
	
	/**
	 * "not in the set" also matches.
	 */
	public boolean isInstance () {
		String selectedItem = (String) _classInstanceBox.getSelectedItem();
		if (selectedItem == null) return false;
		return selectedItem.contains(INSTANCE_SELECTION);
	}
	
	/**
	 * True for both negated entries, since each contains "not".
	 */
	public boolean isComplement() {
		String selectedItem = (String) _classInstanceBox.getSelectedItem();
		if (selectedItem == null) return false;
		return selectedItem.contains(COMPLEMENT_SELECTION);
	}
	
	/**
	 * Returns the stored name, e.g. AllValuesFromRestriction, not the displayed "all".
	 */
	public String getRestricitionType () {
	    return (String) _restrictionBox.getSelectedItem();
	}
	
	/**
	 * The datatype and class branches each add one value, while the instance branch adds every
	 * selected instance.
	 */
	public Set getValues () throws PolicyBuildingNotCompleted {

		Set values = new HashSet();

		if (isXMLDatatype()) {
			// Use the value if one is given, otherwise the customized datatype
			if (_xmlRestriction.getValue() != null) {
				values.add(String.valueOf(_xmlRestriction.getValue()));
			} else if (_xmlRestriction.getSchema() != _xmlRestriction.getBaseSchema()) {
				values.add(_xmlRestriction.getSchema().
						getCurrentDataTypeName());
																				   	
			} else {
				throw new PolicyBuildingNotCompleted("Please define the " +
														  _xmlRestriction.getLinkName());
			}
		} else if (isClass()) {
			String name = (String) _classValueBox.getSelectedItem();
			if (name == null) {
				throw new PolicyBuildingNotCompleted("Please select the value type");
			} else if (_classProps.getProperties() != null) {
				try {
					name = _classProps.saveCustomizedClass();
				} catch (Exception e) {
					e.printStackTrace();
					throw new PolicyBuildingNotCompleted("Problem saving custom class definition");
				}
			}
			values.add(name);				
		} else {
			values.addAll(_instanceSet.getSelectedValues());
		}

		return values;
	}

	/**
	 * Callers should check isXMLDatatype first, because the restriction is null for an object
	 * property.
	 */
	public XMLSchemaBuilderImpl getSchema() {
			return _xmlRestriction.getSchema();
	}
	
	public XMLSchemaRestriction getXMLSchemaRestriction() {
		return _xmlRestriction;
	}
	
	/**
	 * Add or remove the corresponding UI elements to enable/disable class selection.
	 */
	private void setClassSelection(boolean b) {
		// Each direction returns early when it is already active, and otherwise removes the other
		// mode's components before adding its own. The two flags end up opposite.
		if (b) {
			if (_classSelection) return;
			else if (_instanceSelection) {
				removeComponent(_instanceSet);
			}

			try {
				// Lists subclasses of the property's target class, sorted with JTPStringCollator.
				// The two command entries go in front and so become box indices 1 and 2, and a
				// lookup failure leaves the previous list in the box.
				Vector v = new Vector(_ontServ.getSubClassesOf(_tcd.getTargetClassName()));
				Collections.sort(v, new JTPStringCollator());
				v.insertElementAt("[New Class...]", 0);
				v.insertElementAt("[Browse Classes...]", 1);
				_classValueBox.setValues(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			addComponent(_classValueBox);
			addComponent(_classProps);
		} else {
			if (_instanceSelection) return;
			else if (_classSelection) {
				removeComponent(_classValueBox);
				removeComponent(_classProps);
			}
			
			// Instance choices come from the property's target class; with _addEmptyValue set, one
			// empty row is added when the set starts empty.
			_instanceSet.initValues(_ontServ, _tcd.getTargetClassName());
			if (_addEmptyValue && _instanceSet.isEmpty()) _instanceSet.addValue();
			addComponent(_instanceSet);
		}

		_classSelection = b;
		_instanceSelection = !b;
	}

	/**
	 * Tells this property whether to add an empty value initially.  By default, this is set to true.
	 * Make sure that this is called immediately after the parameter container is created.
	 */
	public void setAddEmptyValue(boolean b) {
		_addEmptyValue = b;
		_classProps.setAddEmptyInstancesValue(b);
	}

	/**
	 * Set the list of possible properties for this parameter.
	 */
	public void setValues (List<ActionPropertyDescription> list) {
		// Returns early on an equal list, leaving the box and its selection untouched.
		if (list.equals(_tcds)) return;
		_tcds = list;
		_propertyBox.setValues(_tcds);
	}

	/**
	 * Pop up right-click menu for editing property restriction
	 */
	public void setDisplayComponent(Component c) {
		super.setDisplayComponent(c);
		
		if (c instanceof HypertextEditor) {
			((HypertextEditor) c).addPopupListener(new PopupListener() {
				public void popupTriggered(String id, Point location) {
					// A match means the right-click hit whichever datatype editor is displayed:
					// the custom editor when present, otherwise the XML restriction.
					boolean match = false;
					if (_xmlRestriction != null) {
						if (_customEditor != null) {
							match = _customEditor.getId().equals(id);
						} else {
							match = _xmlRestriction.getId().equals(id);
						}
					}

					if (match) {
						_xmlRVMMenu.setInvoker(getDisplayComponent());
						_xmlRVMMenu.setLocation(location);
						_xmlRVMMenu.setVisible(true);
					}
				}
			});
		}
	}

	public ActionPropertyDescription getTCD() {
		return _tcd;
	}	
	
	private void propertyChanged() {
		 ActionPropertyDescription propTCD = (ActionPropertyDescription) _propertyBox.getSelectedItem();
		 // No selection leaves the layout as it is.
		 if (propTCD == null) return;
		
		// Remove all value selection components
		while (getComponentCount() > 2) removeComponentAt(2);
		_instanceSelection = false;
		_classSelection = false;

		_tcd = propTCD;

		// Re-initialize restriction box
		addComponent(_valuesLbl);

		if (propTCD.isDatatypeProperty()) {
			String className = propTCD.getTargetClassName();
			List datatypeDefinition = null;
			try {
				// The datatype definition is fetched from the server and wrapped as the base
				// schema the restriction starts from.
				datatypeDefinition = _ontServ.getSchema(className);
				XMLSchemaBuilderImpl baseSchema = new XMLSchemaBuilderImpl(datatypeDefinition);
				_xmlRestriction = new XMLSchemaRestriction(propTCD, baseSchema, _ontServ, _instanceMode);
				if (_xmlRVMMenu == null) {
					_xmlRVMMenu = new JPopupMenu();
					JMenuItem menuItem = new JMenuItem("[relates to]");
					menuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							setRVMEnabled(true);
						}
					});
					_xmlRVMMenu.add(menuItem);
				}
				// A custom editor registered for this role name takes the editor slot instead of
				// the generic restriction.
				_customEditor = KPATApplet.getCustomEditorForProperty(propTCD.getTargetRoleName(), this);
				if (_customEditor != null) {
					addComponent(_customEditor);
				} else {
					addComponent(_xmlRestriction);
				}

				setFunctionalProperty(propTCD.isFunctionalProperty());

				// Must follow setFunctionalProperty, which can reset the container's relation list
				// to the object wording.
				_rvmContainer.setDatatypeProperty(className);

			} catch (Exception e) {
				// Only a missing datatype gets an error dialog (message type 0); every failure is
				// printed.
				if (e instanceof DatatypeException) {
					JOptionPane.showMessageDialog(null,
							"XMLSchema datatype " + className + " not found in repository",
							"Datatype Not Found",
							0);
				}
				e.printStackTrace();
			}
		} else {
			// Clearing this puts the component in object mode for isXMLDatatype, getState and
			// setRVMEnabled.
			_xmlRestriction = null;
			addComponent(_rvmBox);
			addComponent(_classInstanceBox);

			// A value kind kept from the previous property is applied again so its component is
			// rebuilt for the new target class; index 0 adds nothing.
			int selectedIndex = _classInstanceBox.getSelectedIndex();
			if (selectedIndex > 0) {
				if (selectedIndex == 1 || selectedIndex == 3) {
					setClassSelection(false);
				} else {
					setClassSelection(true);
				}
			}

			setFunctionalProperty(propTCD.isFunctionalProperty());
		}
	}

	private void setDatatypeProperty(String className) {
		_rvmContainer.setDatatypeProperty(className);
	}

	/**
	 * Swaps slot 0 only when it changes. A functional property reads "the <p> value is ...", and
	 * any other reads "all/some <p> values are ...". The verb list is replaced with the matching
	 * wording while its index is kept, so a chosen role-value-map entry stays chosen.
	 */
	private void setFunctionalProperty(boolean b) {
		if (b) {
			if (getComponentAt(0) != _functionalLbl) {
				removeComponent(_restrictionBox);
				addComponent(_functionalLbl, 0);
				_valuesLbl.setText(" value");
				int oldIndex = _rvmBox.getSelectedIndex();
				Vector rvmValues = new Vector();
				rvmValues.add("is");
				rvmValues.add("relates to");
				_rvmBox.setValues(rvmValues);
				if (oldIndex >= 0) _rvmBox.setSelectedIndex(oldIndex);
				_rvmContainer.setFunctionalProperty(true);
			}
		} else {
			if (getComponentAt(0) != _restrictionBox) {
				removeComponent(_functionalLbl);
				addComponent(_restrictionBox, 0);
				_valuesLbl.setText(" values");
				int oldIndex = _rvmBox.getSelectedIndex();
				Vector rvmValues = new Vector();
				rvmValues.add("are");
				rvmValues.add("relate to");
				_rvmBox.setValues(rvmValues);
				if (oldIndex >= 0) _rvmBox.setSelectedIndex(oldIndex);
				_rvmContainer.setFunctionalProperty(false);
			}
		}
	}

	/* Call to populate property interface given role value map has already been loaded */
	public void setRoleValueMap(KAoSRoleValueMap rvm) {
		// Index 1 is the role-value-map entry of the verb box.
		_rvmBox.setSelectedIndex(1);
		
		Vector firstPath = new Vector(rvm.getFirstPath());

		// Strip out the action type
		boolean secondActionType = false;
		// The first path's action type is removed when it equals the chain's own. Only then is the
		// head of the second path treated as its action type and moved into the action box.
		if (firstPath.firstElement().equals(_rvmProperty._actionType)) {
			secondActionType = true;
			firstPath.remove(0);
		}

		_rvmProperty.setPath(firstPath);
		
		// setRelation also sets the outer restriction box, choosing "some" only for the
		// unempty-intersection relation.
		_rvmContainer.setRelation(rvm.getMapType());

		// Strip out the action type
		Vector secondPath = new Vector(rvm.getSecondPath());
		
		if (secondActionType) {
			_rvmContainer.setActionType((String) secondPath.firstElement());
			secondPath.remove(0);
		}

		_rvmContainer.getProperty().setPath(secondPath);
	}
	
	public boolean isRoleValueMap() {
		// True while the role-value map property is displayed
		return containsComponent(_rvmProperty);
	}

	/**
	 * Container for the second property in the role-value map
	 */
	private class RVMContainer extends HypertextContainerImpl {

		// If true, this is a functional property
		private boolean _functional;

		// The type of datatype property
		private String _dataType = null;

		// Options for how the property should relate to the given property
		private HTComboBox _relationBox = new HTComboBox();

		/**
		 * Second property chain, the right-hand side of the relation with _rvmProperty.
		 */
		private RVMProperty _property;
		
		/**
		 * Action whose property the second chain reads; its values are the coordinator's action
		 * types with this action first.
		 */
		private HTComboBox _actionBox;

		/**
		 * The layout is relation box, action box, second chain, then " values". The
		 * setFunctionalProperty called here is this inner class's method, not the outer one.
		 */
		public RVMContainer() {
			_relationBox.setPrefix(" ");

			// Start with default structure for object property
			setFunctionalProperty(false);

			// Restrict value restriction when particular property relations are chosen
			_relationBox.addListener(new HypertextListener() {
				public void textChanged(HypertextComponent comp) {
					// Index 0 is the empty "[relate to]" text. For object relations, index 5
					// ("[is]"/"[are]") leaves role-value-map mode and restores both restriction
					// choices. Any other relation limits the outer restriction box to "all",
					// adding "some" only for index 3, where getRelation uses it to choose between
					// containment and intersection.
					int selectedIndex = _relationBox.getSelectedIndex();
					if (selectedIndex == 0) {
						return;
					}
					
					if (_dataType == null) {						
						if (selectedIndex == 5) {
							setRVMEnabled(false);
							Vector superSet = new Vector(2);
							superSet.add("AllValuesFromRestriction");
							superSet.add("SomeValuesFromRestriction");
							_restrictionBox.setValues(superSet);
							_relationBox.setSelectedIndex(0);
							return;
						} else {
							Vector allOnly = new Vector(2);
							allOnly.add("AllValuesFromRestriction");
							if (selectedIndex == 3) {
								allOnly.add("SomeValuesFromRestriction");
							}
							_restrictionBox.setValues(allOnly);
						}
					} else {
						// Choosing "[is]" returns to a plain value restriction
						if ("[is]".equals(_relationBox.getSelectedItem())) {
							setRVMEnabled(false);
							Vector superSet = new Vector(2);
							superSet.add("AllValuesFromRestriction");
							superSet.add("SomeValuesFromRestriction");
							_restrictionBox.setValues(superSet);
							_relationBox.setSelectedIndex(0);
							return;
						}
					}
				}
			});

			_actionBox = new HTComboBox(null);
			_actionBox.setRenderer(new HypertextRenderer() {
				public String getText(Object object) {
					// The current action type reads "this action's", and any other X reads "the X
					// action's".
					if (object.equals(_ontType)) {
						return "this action's";
					} else {
						return "the " + object + " action's";
					}
				}

				public String getToolTipText(Object object) {
					return object.toString();
				}
			});
			addComponent(_relationBox);
						
			_actionBox.setPrefix(" ");
			_actionBox.addListener(new HypertextListener() {
				public void textChanged(HypertextComponent box) {
					_property.setActionType((String) _actionBox.getSelectedItem());
				}				
			});
			addComponent(_actionBox);

			_property = new RVMProperty();
			addComponent(_property);
			addComponent(new HTLabel(" values"));
		}
		
		/**
		 * Clears any datatype so that getRelation and the listener use the object indices: 1
		 * equals, 2 contains all, 3 in the set, 4 not in the set, 5 back to plain mode. The old
		 * index is applied again after the list changes.
		 */
		public void setFunctionalProperty(boolean b) {
			_functional = b;
			_dataType = null;
			
			Vector relationValues = new Vector(4);
			
			if (b) {
				_relationBox.setEmptyText("[relates to]");
				relationValues.add("equals");
				relationValues.add("contains all of");
				relationValues.add("is in the set of");
				relationValues.add("is not in the set of");
				relationValues.add("[is]");
			} else {
				_relationBox.setEmptyText("[relate to]");
				relationValues.add("equal");
				relationValues.add("contain all of");
				relationValues.add("are in the set of");
				relationValues.add("are not in the set of");
				relationValues.add("[are]");
			}
			_relationBox.setValues(relationValues);
			int oldIndex = _relationBox.getSelectedIndex();
			if (oldIndex >= 0) _relationBox.setSelectedIndex(oldIndex);
		}
		
		/**
		 * The relation list comes from KAoSRoleValueMap, as string or numeric depending on whether
		 * the class equals the XML Schema string URL. "[is]" is appended as the exit entry, which
		 * the listener matches by text.
		 */
		public void setDatatypeProperty(String className) {
			_dataType = className;
			
			Vector relationValues = new Vector(6);

			boolean string = _dataType.equals(XMLSchemaConcepts.XMLSchemaOwlURL() + "string");

			_relationBox.setEmptyText("[relates to]");
			
			if (string) {
				relationValues.addAll(KAoSRoleValueMap.STRING_ROLE_VALUE_MAP_TYPES_V);
				relationValues.add("[is]");
			} else {
				relationValues.addAll(KAoSRoleValueMap.NUMERIC_ROLE_VALUE_MAP_TYPES_V);
				relationValues.add("[is]");
			}
			_relationBox.setValues(relationValues);

			int oldIndex = _relationBox.getSelectedIndex();
			if (oldIndex >= 0) _relationBox.setSelectedIndex(oldIndex);
		}

		/**
		 * Ignores its argument and reads the outer _rvmCoordinator, so the outer field must be
		 * assigned first.
		 */
		public void setPeerRVMCoordinator(HTPeerRVMCoordinator coordinator) {
			_actionBox.setValues(sortActionTypes(_rvmCoordinator.getActionTypeTable().keySet()));
		}
		
		/**
		 * Example: for types [B, A, C] with current action A, the result is [A, B, C].
		 */
		private List sortActionTypes(Collection actionTypes) {
			Vector actionTypeV = new Vector(actionTypes);
			
			// Put the current action type at the beginning
			if (actionTypeV.contains(_ontType)) {
				actionTypeV.removeElement(_ontType);
				actionTypeV.insertElementAt(_ontType, 0);
			}
			return actionTypeV;
		}
		
		/**
		 * Only property-set additions and removals change the action list; other event types are
		 * ignored.
		 */
		public void rvmChanged(String type, Object ob) {
			if (type.equals("ADDED_PROPSET")
					|| type.equals("REMOVED_PROPSET")) {
				_actionBox.setValues(sortActionTypes(_rvmCoordinator.getActionTypeTable().keySet()));
			}
		}
        
		public RVMProperty getProperty() {
			return _property;
		}
        
		// Get the value of the chosen relation
		public String getRelation() {
			// Index meanings depend on the current list. With no datatype, index 3 yields
			// right-to-left containment under "all" and unempty intersection under "some". The
			// string list maps 1 to 3 and the numeric list 1 to 5, and index 0 or an exit entry
			// returns null, which getRoleValueMap reports.
			int selectedIndex = _relationBox.getSelectedIndex();
			if (_dataType == null) {
				if (selectedIndex == 1) {
					return KAoSRoleValueMapImpl.OBJECT_EQUALITY_MAP;
				} else if (selectedIndex == 2) {
					return KAoSRoleValueMapImpl.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP;
				} else if (selectedIndex == 3) {
					if (_restrictionBox.getSelectedIndex() == 0) {
						return KAoSRoleValueMapImpl.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP;
					} else {
						return KAoSRoleValueMapImpl.UNEMPTY_INTERSECTION_MAP;
					}
				} else if (selectedIndex == 4) {
					return KAoSRoleValueMapImpl.DISJOINTMENT_MAP;
				} else return null;
			} else {
				if (_dataType.equals(XMLSchemaConcepts.XMLSchemaOwlURL() + "string")) {
					if (selectedIndex == 1) {
						return KAoSRoleValueMapImpl.STRING_EQUALITY_MAP;
					} else if (selectedIndex == 2) {
						return KAoSRoleValueMapImpl.STRING_STARTS_WITH_MAP;
					} else if (selectedIndex == 3) {
						return KAoSRoleValueMapImpl.STRING_CONTAINMENT_MAP;
					} else return null;
				} else {
					if (selectedIndex == 1) {
						return KAoSRoleValueMapImpl.LESS_THAN_MAP;
					} else if (selectedIndex == 2) {
						return KAoSRoleValueMapImpl.LESS_OR_EQUAL_MAP;
					} else if (selectedIndex == 3) {
						return KAoSRoleValueMapImpl.NUMERIC_EQUALITY_MAP;
					} else if (selectedIndex == 4) {
						return KAoSRoleValueMapImpl.GREATER_OR_EQUAL_MAP;
					} else if (selectedIndex == 5) {
						return KAoSRoleValueMapImpl.GREATER_THAN_MAP;
					} else return null;
				}
			}
		}

		// Set the value of the chosen relation
		private void setRelation(String type) {
			// Inverse of getRelation. A datatype relation first rebuilds the list as string or
			// float so the index lands on the right wording, and the outer restriction box gets
			// "some" only for unempty intersection. An unknown type selects index 0 in both boxes.
			int relationIndex = 0;
			int restrictionIndex = 0;
			if (type.equals(KAoSRoleValueMapImpl.OBJECT_EQUALITY_MAP)) {
				relationIndex = 1;
			} else if (type.equals(KAoSRoleValueMapImpl.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP)) {
				relationIndex = 2;
			} else if (type.equals(KAoSRoleValueMapImpl.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP)) {
				relationIndex = 3;
			} else if (type.equals(KAoSRoleValueMapImpl.UNEMPTY_INTERSECTION_MAP)) {
				relationIndex = 3;
				restrictionIndex = 1;
			} else if (type.equals(KAoSRoleValueMapImpl.DISJOINTMENT_MAP)) {
				relationIndex = 4;
			} else if (type.equals(KAoSRoleValueMapImpl.STRING_EQUALITY_MAP)) {
				relationIndex = 1;
				setDatatypeProperty(XMLSchemaConcepts.XMLSchemaOwlURL() + "string");
			} else if (type.equals(KAoSRoleValueMapImpl.STRING_STARTS_WITH_MAP)) {
				relationIndex = 2;
				setDatatypeProperty(XMLSchemaConcepts.XMLSchemaOwlURL() + "string");
			} else if (type.equals(KAoSRoleValueMapImpl.STRING_CONTAINMENT_MAP)) {
				relationIndex = 3;
				setDatatypeProperty(XMLSchemaConcepts.XMLSchemaOwlURL() + "string");
			} else if (type.equals(KAoSRoleValueMapImpl.LESS_THAN_MAP)) {
				relationIndex = 1;
				setDatatypeProperty(XMLSchemaConcepts.XMLSchemaOwlURL() + "float");
			} else if (type.equals(KAoSRoleValueMapImpl.LESS_OR_EQUAL_MAP)) {
				relationIndex = 2;
				setDatatypeProperty(XMLSchemaConcepts.XMLSchemaOwlURL() + "float");
			} else if (type.equals(KAoSRoleValueMapImpl.NUMERIC_EQUALITY_MAP)) {
				relationIndex = 3;
				setDatatypeProperty(XMLSchemaConcepts.XMLSchemaOwlURL() + "float");
			} else if (type.equals(KAoSRoleValueMapImpl.GREATER_OR_EQUAL_MAP)) {
				relationIndex = 4;
				setDatatypeProperty(XMLSchemaConcepts.XMLSchemaOwlURL() + "float");
			} else if (type.equals(KAoSRoleValueMapImpl.GREATER_THAN_MAP)) {
				relationIndex = 5;
				setDatatypeProperty(XMLSchemaConcepts.XMLSchemaOwlURL() + "float");
			}

			_relationBox.setSelectedIndex(relationIndex);
			_restrictionBox.setSelectedIndex(restrictionIndex);
		}
		
		private void setActionType(String actionType) {
			_actionBox.setSelectedItem(actionType);
		}
	}

	/**
	 * Property chain for a property in the role-value map
	 */
	private class RVMProperty extends HypertextContainerImpl {
		
		// Properties in the path (starting with nearest property to the value in the chain)
		private Vector _properties = new Vector();
		/**
		 * Head of the path returned by getPath, and the key into the coordinator's table of
		 * property lists.
		 */
		private String _actionType;		
		
		public RVMProperty() {
			// The list is reloaded from the coordinator each time the box's hyperlink is selected,
			// so it follows the current action type.
			HTComboBox propComboBox = new HTComboBox("property") {
				public void hyperlinkSelected(String hyperlinkValue, Point location) {
					setValues((List) _rvmCoordinator.getActionTypeTable().get(_actionType));
					super.hyperlinkSelected(hyperlinkValue, location);
				}
			};
			propComboBox.setPrefix(" ");
			propComboBox.setRenderer(new TCDRenderer());
			_properties.add(propComboBox);
			addComponent(propComboBox);
		}
		
		public void setActionType(String actionType) {
			_actionType = actionType;
		}
		
		/**
		 * Builds [action type, outermost property, ..., nearest property]. For example,
		 * _properties [N, P], shown as "N of the P", gives [action, P, N]. Any unselected box
		 * throws.
		 */
		public Vector getPath() throws PolicyBuildingNotCompleted {
			Vector path = new Vector(_properties.size() + 1);
			path.add(_actionType);
			
			ActionPropertyDescription tcd;
			for (int i = _properties.size() - 1; i >= 0; i--) {
				tcd = (ActionPropertyDescription) ((HTComboBox) _properties.elementAt(i)).getSelectedItem();
				if (tcd == null) {
					throw new PolicyBuildingNotCompleted("Please select all of the property "
							+ "names in the relation");
				}					
				path.add(tcd.getTargetRoleName());				
			}
			
			return path;			
		}

		/**
		 * Decided by the box nearest the value; an unselected box counts as not datatype.
		 */
		private boolean isDatatypeProperty() {
			ActionPropertyDescription tcd = (ActionPropertyDescription) ((HTComboBox) _properties.firstElement()).getSelectedItem();
			if (tcd != null) {
				return tcd.isDatatypeProperty();
			} else return false;
		}

		public String getTargetClassName() throws PolicyBuildingNotCompleted {
			ActionPropertyDescription tcd;
			tcd = (ActionPropertyDescription) ((HTComboBox) _properties.firstElement()).getSelectedItem();
			if (tcd == null) {
				throw new PolicyBuildingNotCompleted("Please select all of the property names in the relation");
			}
			return tcd.getTargetClassName();
		}
		
		// Inserts before the given index
		private void insertPropertyAt(int index) {
			// The box at index becomes the "of the" qualifier of a new box placed before it. The
			// new box offers the properties of the old box's selected target class, refreshed
			// whenever that selection changes. For example, inserting at 0 before P gives [N, P],
			// read "N of the P".
			final HTComboBox oldFirst = (HTComboBox) _properties.elementAt(index);
			oldFirst.setPrefix(" of the ");
			final HTComboBox newProp = new HTComboBox("property");
			newProp.setPrefix(" ");
			newProp.setRenderer(new TCDRenderer());
			oldFirst.addListener(new HypertextListener() {
				public void textChanged(HypertextComponent box) {
					ActionPropertyDescription tcd = (ActionPropertyDescription) ((HTComboBox) box).getSelectedItem();
					if (tcd != null) {
						try {
							newProp.setValues(getTCDs(tcd.getTargetClassName()));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			});

			ActionPropertyDescription newTCD = (ActionPropertyDescription) oldFirst.getSelectedItem();
			if (newTCD != null) {				
				try {
					newProp.setValues(getTCDs(newTCD.getTargetClassName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			_properties.insertElementAt(newProp, index);
			addComponent(newProp, index);
		}

		// Note: Assumes _ontServ is already set
		private Vector getTCDs(String className) throws Exception {
			return ClassBuilderUtils.getTCDs(_ontServ, className);
		}
		
		// Remove a property
		private void removeProperty(HTComboBox remove) {
			// The box that moves into the removed index gets the plain prefix, as it no longer
			// qualifies a box before it. A box must remain at that index or elementAt throws; the
			// popup offers this only at index 0 with two or more boxes.
			int index = _properties.indexOf(remove);			
			// Remove the property from the list
			_properties.remove(remove);
			
			// Get the property that took its place
			HTComboBox newLast = (HTComboBox) _properties.elementAt(index);
			if (newLast != null) {
				newLast.setPrefix(" ");
			}
			
			// Remove the property component
			removeComponent(remove);
		}
		
		private void addProperty() {
			insertPropertyAt(_properties.size());
		}
		
		public void setDisplayComponent(Component c) {
			super.setDisplayComponent(c);

			if (c instanceof HypertextEditor) {
				((HypertextEditor) c).addPopupListener(new PopupListener() {
					// Finds the right-clicked chain box by its component id and shows that box's
					// menu.
					public void popupTriggered(String id, Point location) {
						Iterator it = _properties.iterator();
						while (it.hasNext()) {
							final HTComboBox tcdBox = (HTComboBox) it.next();		
							if (tcdBox.getId().equals(id)) {
								// Found the clicked property
								RVMPropertyPopup popup = new RVMPropertyPopup(tcdBox);
								popup.setInvoker(HTProperty.this.getDisplayComponent());
								popup.setLocation(location);
								popup.setVisible(true);
								break;
							}
						}
					}
				});
			}
		}

		// Select the properties along the given path
		private void setPath(Vector path) {
			((HTComboBox) _properties.firstElement()).setValues((List) _rvmCoordinator.getActionTypeTable().get(_actionType));
			// The path is outermost first, after the front box is loaded from the coordinator's
			// table. Each role is selected in the current front box, and if more roles remain a
			// new box is inserted in front, already filled from that selection's target class.
			// Matching starts at item 1, and an unmatched role leaves the box unselected.
			Iterator it = path.iterator();
			while (it.hasNext()) {
				HTComboBox propComboBox = (HTComboBox) _properties.firstElement();
				String roleName = (String) it.next();
				int itemCount = propComboBox.getItemCount();
				for (int i = 1; i < itemCount; i++) {
					if (((ActionPropertyDescription) propComboBox.getItemAt(i)).getTargetRoleName().equals(roleName)) {
						propComboBox.setSelectedIndex(i);
						break;
					}
				}
				if (it.hasNext()) {
					insertPropertyAt(0);
				}
			}
		}
		
		/**
		 * Pop up right-click menu for this parameter
		 */
		private class RVMPropertyPopup extends JPopupMenu {

			private HTComboBox _prop;
			
			// Takes as argument the property box that was clicked
			public RVMPropertyPopup(HTComboBox prop) {
				_prop = prop;
				
				// Box 0, nearest the value, of an object property may grow the chain. Its "Remove"
				// drops only this box when others remain, otherwise the whole HTProperty from its
				// parent HTPropertySet. The last, outermost box only offers removing the whole
				// HTProperty, and middle boxes get an empty menu.
				int index = _properties.indexOf(prop);
				// If this is the first property, add option for creating property chain
				if (index == 0 && !isDatatypeProperty()) {
					// Allow the user to create a property chain
					this.add(new JMenuItem(new AbstractAction("Add sub-property") {
						public void actionPerformed(ActionEvent e) {
							insertPropertyAt(_properties.indexOf(_prop));
							setVisible(false);
						}
					}));
					// If there's also another component below, allow the user to remove this property
					if (_properties.size() > 1) {
						this.add(new JMenuItem(new AbstractAction("Remove") {
							public void actionPerformed(ActionEvent e) {
								removeProperty(_prop);
								setVisible(false);
							}
						}));
					} else {
						this.add(new JMenuItem(new AbstractAction("Remove") {
							public void actionPerformed(ActionEvent e) {
								((HTPropertySet) HTProperty.this.getParent()).removeProperty(HTProperty.this);
								setVisible(false);
							}
						}));						
					}
				} else if (index + 1 == _properties.size()) {
					// Is this the "final" component?
					this.add(new JMenuItem(new AbstractAction("Remove") {
						public void actionPerformed(ActionEvent e) {
							((HTPropertySet) HTProperty.this.getParent()).removeProperty(HTProperty.this);
							setVisible(false);
						}
					}));
				}
			}
		}
	}
}
