/*
 * Keeps an ordered list of attribute editors for one ontology type behind a leading link:
 * component 0 is the link, and each HTProperty sits at its list index plus one. Clicking the link
 * opens a popup to add an attribute or, once there are any, remove all; each property's box also
 * gets its own Add/Remove popup when shown in a HypertextEditor. Property descriptions must be set
 * with setTargets before any property is added, and every new property is given those targets. The
 * set serializes to a map keyed property0, property1 and so on, and splits role value maps between
 * its own container and a peer coordinator.
 */
package kaos.kpat.gui.hypertext;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.service.directory.DirectoryService;
import kaos.kpat.gui.util.HTPeerRVMCoordinator;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;
import kaos.policy.builder.KAoSPolicyBuilder;

/**
 * Hypertext container holding a list of editable attribute properties.
 * 
 */

public class HTPropertySet extends HypertextContainerImpl {
    /**
     * Link text while the set is empty; WITH_PROPERTIES_TEXT replaces it once the first property
     * is inserted.
     */
    public static final String NO_PROPERTIES_TEXT = "any attributes";
    public static final String WITH_PROPERTIES_TEXT = "attributes:<br>";
    
    protected DirectoryService _ontInt;
    protected HTLink _propsLink;    
    protected Vector<HTProperty> _properties = new Vector<HTProperty>();
    protected JPopupMenu _propsPopup;
    protected JMenuItem _addItem;
    protected JMenuItem _removeAllItem;
    protected List<ActionPropertyDescription> _tcds;
    protected String _ontType;
    protected HTPeerRVMCoordinator _rvmCoordinator;
    protected boolean _instanceMode;  
    /**
     * Passed as the add-empty-value flag to each property created by insertPropertyAt(int).
     */
    private boolean _addEmptyInstancesValue = true;
    /**
     * Placed after the four-space indent in each property prefix; only properties inserted after a
     * change pick it up.
     */
    private String _propPrefix = "";
    /**
     * Suffix of the last property, while all others get <br>; changing it does not touch the
     * current last property.
     */
    private String _lastPropSuffix = "<br>";
    /**
     * Copied into each property at insertion.
     */
    private boolean _expandClasses;
  
    public static final String PROPERTY_PREFIX = "property";

    public HTPropertySet(DirectoryService ontInt, String ontType) {
      this(ontInt, ontType, false);
    }

    public void setLastPropSuffix(String suff) {
       _lastPropSuffix = suff;
    }
    
    public void setExpandAllClasses(boolean exp) {
        _expandClasses = exp;
    }
    
    public HTPropertySet(DirectoryService ontInt, String ontType, boolean instanceMode) {
        _ontInt = ontInt;
        _ontType = ontType;
        _instanceMode = instanceMode;

        _propsLink = new HTLink(NO_PROPERTIES_TEXT);
        _propsLink.addListener(new HyperlinkListener() {
            public void hyperlinkSelected(String id, Point clickPt) {
                // Anchors the popup to whatever component displays the set, at the click point.
                _propsPopup.setInvoker(getDisplayComponent());
                _propsPopup.setLocation(clickPt);    
                _propsPopup.setVisible(true);
            }
        });

        _propsPopup = new JPopupMenu();   
        _addItem =
                new JMenuItem(
                        new AbstractAction("Add attribute") {
                            public void actionPerformed(ActionEvent evt) {
                                _propsPopup.setVisible(false);
                                addProperty();
                            }
                        });
        _propsPopup.add(_addItem);
        
        // Not added to the popup here; insertPropertyAt adds it with the first property, and
        // removing the last property takes it away.
        _removeAllItem =
                new JMenuItem(
                        new AbstractAction("Remove all") {
                            public void actionPerformed(ActionEvent evt) {
                                _propsPopup.setVisible(false);
                                removeAllProperties();
                            }
                        });
        
        // Added first, so the link stays at component index 0, which the i+1 offset and
        // removeAllProperties rely on.
        addComponent(_propsLink);
    }

    public void setPropertyPrefix(String pre) {
        _propPrefix = pre;
    }
    
    public void setAddEmptyInstancesValue(boolean add) {
        _addEmptyInstancesValue = add;
    }
    
    /**
     * Each property's state is keyed by its current position: three properties give property0,
     * property1 and property2.
     */
    public Object getState() throws KAoSPolicyBuilder.PolicyBuildingNotCompleted {
        Hashtable propElms = new Hashtable();
        for (int i = 0; i < _properties.size(); i++) {
            HTProperty prop = _properties.elementAt(i);
            propElms.put(PROPERTY_PREFIX + i, prop.getState());
        }
        return propElms;
    }

    /**
     * Appends one new property per prefixed key rather than replacing the current ones. Each goes
     * through addProperty, so targets must already be set.
     */
    public void setState(Object state) {
        Map propElms = (Map) state;
        Vector keys = new Vector(propElms.keySet());
        // Shorter keys sort first, so "property2" comes before "property10".
        Collections.sort(keys, new Comparator<String>() {
            public int compare(String a, String b) {
                return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            }
        });
        
        for (String key : (Vector<String>) keys) {
            // Keys without the prefix are skipped.
            if (key.startsWith(PROPERTY_PREFIX)) {
                HTProperty prop = addProperty();
                prop.setState(propElms.get(key));
            }
        }
    }
    
    public void setTemplateEditor(HypertextEditor templateEditor) {
        for (HTProperty prop : _properties) {
            prop.setTemplateEditor(templateEditor);
        }
    }
    
    public void setPeerRVMCoordinator(HTPeerRVMCoordinator rvmCoordinator) {
        _rvmCoordinator = rvmCoordinator;
        for (HTProperty prop : _properties) {
            prop.setPeerRVMCoordinator(rvmCoordinator);
        }
    }
    
    /**
     * Only RVMS_CHANGED rebuilds the list; every change, whatever its name, is then passed on to
     * all properties.
     */
    public void rvmChanged(String change, Object changedRVM) {
        if (change.equals("RVMS_CHANGED")) {
            int i = 0;
            // The index advances only when nothing was removed, since removal shifts the next
            // property into slot i.
            while (i < _properties.size()) {
                HTProperty prop = _properties.elementAt(i);
                
                /* Remove any peer roles that no longer point to the ontological type */
                try {
                    KAoSRoleValueMap rvm = prop.getRoleValueMap();
                    if (rvm != null) {
                        String valueType = rvm.getSecondPath().get(0);
                        // A property whose map no longer points at this type on its second path is
                        // dropped; one whose map cannot be built yet is kept.
                        if (!_ontType.equals(valueType)) {
                            removeProperty(prop);
                            continue;
                        }
                    }
                } catch (KAoSPolicyBuilder.PolicyBuildingNotCompleted e) {
                    
                }
                i++;
            }
            
            /* Add any new roles applied to this ontological type */
            KAoSRoleValueMapContainer container = _rvmCoordinator.getRVMContainer();
            // Needs a coordinator. Each map whose first path starts at this type becomes a new
            // property appended at the end.
            for (KAoSRoleValueMap rvm : container.getAllMaps()) {
                String roleType = rvm.getFirstPath().get(0);
                if (roleType.equals(_ontType)) {
                    HTProperty prop = addProperty();
                    prop.setRoleValueMap(rvm);
                }
            }
        }
        
        /* Notify all properties that the RVMs have changed */
        for (HTProperty prop : _properties) {
            prop.rvmChanged(change, changedRVM);
        }
    }
    
    public String getOntologicalType() {
        return _ontType;
    }
    
    public void setOntologicalType(String type) {
        _ontType = type;
    }

    /**
     * A null list clears the targets and leaves the properties alone, after which addProperty
     * refuses to add.
     */
    public void setTargets(List<ActionPropertyDescription> targets) {
        _tcds = targets;
        
        /* Make sure that current tcds are valid */
        if (_tcds == null) return;

        /* Remove any properties that don't have a matching value */
        Vector<HTProperty> toRemove = new Vector<HTProperty>();
        // Properties with no chosen description are kept as they are. Matching ones get the new
        // list, and the others are collected for removal.
        for (HTProperty prop : _properties) {
            if (prop.getTCD() != null) {
                if (_tcds.contains(prop.getTCD())) {
                    prop.setValues(targets);
                }
                else {
                    toRemove.add(prop);
                }
            }
        }
        
        // Removed in a second pass so _properties is not changed while it is being iterated.
        for (HTProperty prop : toRemove) {
            removeProperty(prop);
        }
    }
    
    public List<ActionPropertyDescription> getTargets() {
        return _tcds;
    }
    
    public HTProperty addProperty() {
        // Warns the user and returns null rather than throwing, unlike insertPropertyAt.
        if (_tcds == null) {
            JOptionPane.showMessageDialog(getDisplayComponent(),
                                          "Class must be selected before adding attributes", 
                                          "No class selected",
                                          JOptionPane.WARNING_MESSAGE);
            return null;
        }
        
        return insertPropertyAt(_properties.size());
    }
    
    /**
     * Returns the first property with that name, or null.
     */
    public HTProperty getProperty(String name) {
        for (HTProperty prop : _properties) {
            if (prop.getName().equals(name)) {
                return prop;
            }
        }
        return null;
    }
    
    public HTProperty addProperty(HTProperty prop) {
        return insertPropertyAt(_properties.size(), prop);
    }
    
    public HTProperty insertPropertyAt(int i) {
        // Built with this set's directory service, type and instance mode.
        HTProperty prop = new HTProperty(_ontInt, _ontType, _instanceMode);
        prop.setAddEmptyValue(_addEmptyInstancesValue);
        return insertPropertyAt(i, prop);
    }
    
    public HTProperty insertPropertyAt(int i, HTProperty prop) {
        if (_tcds == null) throw new IllegalStateException("targets have not been set; first call setTargets() with non-null value");

        prop.setExpandAllClasses(_expandClasses);
        if (_rvmCoordinator != null) prop.setPeerRVMCoordinator(_rvmCoordinator);
        
        // The first insertion switches the link text and offers Remove all.
        if (_properties.isEmpty()) {
            _propsLink.setLinkName(WITH_PROPERTIES_TEXT);
            _propsPopup.add(_removeAllItem);
        }
        
        // Four non-breaking spaces indent each property under the link text.
        prop.setPrefix("&nbsp&nbsp&nbsp&nbsp;" + _propPrefix);
        
        // A property inserted before the end gets <br>. One appended at the end takes
        // _lastPropSuffix, and the former last property falls back to <br>. Example: with suffix
        // ".", appending B to [A.] gives A<br> then B.
        if (i < _properties.size()) {
            prop.setSuffix("<br>");
        }
        else {
            prop.setSuffix(_lastPropSuffix);    
            if (!_properties.isEmpty()) {
                HTProperty lastProp = _properties.lastElement();
                lastProp.setSuffix("<br>");
            }
        }
        
        prop.setValues(_tcds);
        _properties.insertElementAt(prop, i);
        // Offset by one because the link is component 0; index 2 in _properties is component 3.
        addComponent(prop, i+1);
        
        return prop;
    }
    
    /**
     * A copy, so callers cannot change the set's list through it.
     */
    public List getHTProperties() {
        return new Vector<HTProperty>(_properties);
    }
    
    public void removeAllProperties() {
        while (getComponentCount() > 1) removeComponentAt(1);
        _properties.clear();
        _propsLink.setLinkName(NO_PROPERTIES_TEXT);
        _propsPopup.remove(_removeAllItem);
    }
    
    /**
     * Also withdraws the property's role value map from the peer coordinator, which must be set
     * whenever that map is non-null; a map that cannot be built is printed and skipped.
     */
    public void removeProperty(HTProperty prop) {
        _properties.remove(prop);
        
        try {
            KAoSRoleValueMapImpl rvm = prop.getRoleValueMap();
            if (rvm != null) _rvmCoordinator.removePeerRVM(rvm);
        } catch (KAoSPolicyBuilder.PolicyBuildingNotCompleted e) {
            e.printStackTrace();
        }
        
        removeComponent(prop);

        // Emptying the set restores the link text and hides Remove all.
        if (_properties.isEmpty()) {
            _propsLink.setLinkName(NO_PROPERTIES_TEXT);
            _propsPopup.remove(_removeAllItem);
        }
        else {
          HTProperty lastProp = (_properties.lastElement());
          // The new last property gets _lastPropSuffix.
          lastProp.setSuffix(_lastPropSuffix);
        }
    }
        
    public void setDisplayComponent(Component comp) {
        super.setDisplayComponent(comp);
        // Only a HypertextEditor reports popup triggers on a property's box.
        if (comp instanceof HypertextEditor) {
            ((HypertextEditor)comp).addPopupListener(new HypertextEditor.PopupListener() {
                public void popupTriggered(String boxId, Point point) {
                    for (HTProperty prop : _properties) {
                        // The clicked box id is matched against each property's box, and the first
                        // match gets its own popup.
                        if (prop._propertyBox.getId().equals(boxId)) {
                            HTPropertyPopup propPopup =
                                    new HTPropertyPopup(prop);
                            propPopup.setInvoker(getDisplayComponent());
                            propPopup.setLocation(point);
                            propPopup.setVisible(true);
                            break;
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Maps whose two paths begin with the same token describe this type alone: the token is
     * removed from both paths and the map goes into the returned container. Example: paths [T, a]
     * and [T, b] become [a] and [b]. Any other map is handed to the peer coordinator instead.
     */
    public KAoSRoleValueMapContainer getRVMContainer() throws KAoSPolicyBuilder.PolicyBuildingNotCompleted {
        KAoSRoleValueMapContainer theContainer =
                new KAoSRoleValueMapContainerImpl();

        for (HTProperty prop : _properties) {            
            KAoSRoleValueMapImpl rvm = prop.getRoleValueMap();
            if (rvm != null) {
                String firstToken = rvm.getFirstPath().get(0);
                String secondToken = rvm.getSecondPath().get(0);
                if (firstToken.equals(secondToken)) {
                    // Remove the prefix from the list names
                    rvm.getFirstPath().remove(0);
                    rvm.getSecondPath().remove(0);
                    theContainer.addMap(rvm);
                }
                else {
                    // RVM turns out to be a peer RVM - set as external RVM
                    _rvmCoordinator.addPeerRVM(rvm);
                }
            }
        }
        
        return theContainer;
    }

    public void setRVMContainer(KAoSRoleValueMapContainer container) {
        int i = 0;
        // Drops properties whose map's second path starts at this type, advancing only when
        // nothing was removed.
        while (i < _properties.size()) {
            HTProperty prop = _properties.elementAt(i);
            
            if (prop.isRoleValueMap()) {
                try {
                    KAoSRoleValueMap rvm = prop.getRoleValueMap();
                    if (rvm != null) {                
                        String valueType = rvm.getSecondPath().get(0);
                        if (_ontType.equals(valueType)) {
                            removeProperty(prop);
                            continue;
                        }
                    }
                } catch (KAoSPolicyBuilder.PolicyBuildingNotCompleted e) {}
            }
            
            i++;
        }
        
        // A null container only clears those properties.
        if (container == null) return;
        
        // Each map becomes a new property appended at the end.
        for (KAoSRoleValueMap rvm : container.getAllMaps()) {
            HTProperty prop = addProperty();
            prop.setRoleValueMap(rvm);
        }
    }
    
    private class HTPropertyPopup extends JPopupMenu {
        private HTProperty _prop;

        public HTPropertyPopup(HTProperty prop) {
            _prop = prop;

            add(
                    new JMenuItem(
                            new AbstractAction("Add") {
                                public void actionPerformed(ActionEvent evt) {
                                    // Inserts directly after this property: a property at index 2
                                    // yields a new one at index 3, and insertPropertyAt chooses
                                    // its suffix.
                                    insertPropertyAt(_properties.indexOf(_prop)+1);
                                    setVisible(false);
                                }
                            }));

            add(
                    new JMenuItem(
                            new AbstractAction("Remove") {
                                public void actionPerformed(ActionEvent evt) {
                                    removeProperty(_prop);
                                    setVisible(false);
                                }
                            }));

        }
    }
}
