/*
 * Shows an agent instance's properties in a hypertext editor and reports the user's edits to
 * registered listeners. setBaseClass comes first: it builds the property set for the class, with
 * targets fetched through the tunnel client, and installs it in the editor. setProperties then
 * fills the set from an instance, and getProperties copies the shown values back. A flag marks
 * loads made by the code, so only the user's own edits reach the listeners.
 */
package kaos.kpat.gui;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import kaos.core.csi.OntInstanceDescription;
import kaos.kpat.gui.hypertext.HTInstancePropertySet;
import kaos.kpat.gui.hypertext.HypertextComponent;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.gui.hypertext.HypertextListener;
import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.kpat.tunnel.TunnelClient;

/**
 * The properties of an instance (an agent) as a hypertext property set, for viewing and editing;
 * the listeners hear of each change the user makes.
 */
public class InstancePropertiesPanel extends JPanel
{
	private TunnelClient _tunnelClient;
	private HTInstancePropertySet _propertySet;
	private HypertextEditor _editor = new HypertextEditor();
	private String _baseClass;
	private Vector<PropertiesPanel.PropertiesChangedListener> _listeners = new Vector<PropertiesPanel.PropertiesChangedListener>();
	/**
	 * True only while setProperties fills the set, so the change events that load fires are not
	 * passed on.
	 */
	private boolean _settingProperties = false;

	public InstancePropertiesPanel(TunnelClient tunnelClient)
	{
		super(new BorderLayout());
		_tunnelClient = tunnelClient;
		add(new JScrollPane(_editor), BorderLayout.CENTER);
	}

	/**
	 * The property set already built keeps whatever client it was given; the new one is used from
	 * the next setBaseClass on.
	 */
	public void setTunnelClient(TunnelClient tunnelClient)
	{
		_tunnelClient = tunnelClient;
	}

	/** Starts an empty property set for instances of the class. */
	public void setBaseClass(String baseClass)
	{
		_baseClass = baseClass;
		_propertySet = new HTInstancePropertySet(_tunnelClient, baseClass);
		try {
			_propertySet.setTargets(ClassBuilderUtils.getTCDs(_tunnelClient, baseClass));
		} catch (Exception e) {
			e.printStackTrace();
		}
		_propertySet.addListener(new HypertextListener() {
			public void textChanged(HypertextComponent comp) {
				if (_settingProperties) return;
				// Iterates a copy, so a listener added during notification does not disturb the
				// loop.
				for (Iterator it = new Vector(_listeners).iterator(); it.hasNext();) {
					((PropertiesPanel.PropertiesChangedListener) it.next()).propertiesChanged();
				}
			}
		});
		_editor.setHypertext(_propertySet);
	}

	/** Shows the instance's properties. */
	public void setProperties(OntInstanceDescription instance) throws Exception
	{
		if (_propertySet == null) setBaseClass(_baseClass);
		_settingProperties = true;
		try {
			_propertySet.removeAllProperties();
			_propertySet.setProperties(instance);
		} finally {
			_settingProperties = false;
		}
	}

	/** Adds the properties shown to the instance. */
	public void getProperties(OntInstanceDescription instance) throws Exception
	{
		if (_propertySet != null) _propertySet.getProperties(instance);
	}

	public void addPropertiesChangedListener(PropertiesPanel.PropertiesChangedListener l)
	{
		_listeners.add(l);
	}
}
