package kaos.kpat.gui.hypertext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import kaos.core.service.directory.DirectoryService;
import kaos.core.util.UniqueIdentifier;
import kaos.ontology.util.KAoSOntClassBuilderImpl;

/**
 * The attributes a class is narrowed by ("... with attributes: ..."): an HTClassPropertySet for
 * the current class, made when the user first asks for attributes. saveCustomizedClass stores
 * the narrowed class as an anonymous class in the directory service.
 */
public class ClassPropertiesContainer extends HypertextContainerImpl
{
	private DirectoryService _ontServ;
	private String _class;
	private HTClassPropertySet _props;
	/**
	 * These settings are kept so a set made later gets them. The setters also pass them to the
	 * current set.
	 */
	private String _lastPropSuffix;
	private String _propertyPrefix;
	private boolean _addEmptyInstances = true;
	private boolean _expandAllClasses = false;

	public ClassPropertiesContainer(DirectoryService ontServ)
	{
		_ontServ = ontServ;
	}

	/**
	 * Sets the class whose attributes are given; a different class drops the attributes.
	 */
	public void setClass(String className)
	{
		// The same class keeps its attributes. Any other class, null included, drops them.
		if (_class != null && _class.equals(className)) return;
		_class = className;
		removePropSet();
	}

	public String getClassName()
	{
		return _class;
	}

	/** Makes the attribute set for the current class, if there is none yet. */
	public void initPropSet()
	{
		// Without a class no set is made, so "Specify attributes" then does nothing.
		if (_props != null || _class == null) return;
		_props = new HTClassPropertySet(_ontServ, _class);
		if (_lastPropSuffix != null) _props.setLastPropSuffix(_lastPropSuffix);
		if (_propertyPrefix != null) _props.setPropertyPrefix(_propertyPrefix);
		_props.setAddEmptyInstancesValue(_addEmptyInstances);
		_props.setExpandAllClasses(_expandAllClasses);
		// The attribute text starts with " with ", following the class name.
		_props.setPrefix(" with ");
		addComponent(_props);
	}

	private void removePropSet()
	{
		if (_props != null)
		{
			removeComponent(_props);
			// Dropping the set drops its attributes. The next initPropSet starts empty.
			_props = null;
		}
	}

	/** The attribute set, null until initPropSet. */
	public HTClassPropertySet getProperties()
	{
		return _props;
	}

	/** Menu items to add an attribute and to drop all attributes. */
	public List<JMenuItem> getMenuItems()
	{
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		JMenuItem add = new JMenuItem("Specify attributes");
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				initPropSet();
				if (_props != null) _props.addProperty();
			}
		});
		items.add(add);
		JMenuItem remove = new JMenuItem("Remove attributes");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removePropSet();
			}
		});
		items.add(remove);
		return items;
	}

	/**
	 * Stores the class narrowed by the attributes as a new anonymous class and returns its name.
	 */
	public String saveCustomizedClass() throws Exception
	{
		// A fresh unique name on every call.
		String name = "urn:KAoSanonymous#" + UniqueIdentifier.GenerateUID();
		KAoSOntClassBuilderImpl builder = new KAoSOntClassBuilderImpl(name);
		builder.setMainSuperClass(_class);
		// Needs the attribute set to exist. The narrowed class has the current class as its main
		// superclass.
		_props.getProperties(builder, true);
		// Stored in the directory service before the name is returned for use in the policy.
		_ontServ.addConstructedOntologyStructure(builder.getOntModel());
		return name;
	}

	public void setLastPropSuffix(String suffix)
	{
		_lastPropSuffix = suffix;
		if (_props != null) _props.setLastPropSuffix(suffix);
	}

	public void setPropertyPrefix(String prefix)
	{
		_propertyPrefix = prefix;
		if (_props != null) _props.setPropertyPrefix(prefix);
	}

	public void setAddEmptyInstancesValue(boolean b)
	{
		_addEmptyInstances = b;
		if (_props != null) _props.setAddEmptyInstancesValue(b);
	}

	public void setExpandAllClasses(boolean b)
	{
		_expandAllClasses = b;
		if (_props != null) _props.setExpandAllClasses(b);
	}
}
