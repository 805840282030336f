/*
 * Stores extension components by name in registration order and guards the map with its own
 * monitor, so registrations and lookups from several threads see one consistent map. Names are
 * unique: a second registration of a name is refused rather than replacing the first. The service
 * properties arrive through initialize or setServiceProperties and are only handed back.
 */
package kaos.core.csi.extension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.agent.service.Service;
import javax.agent.service.ServiceProperties;

/**
 * Base of the extension component managers; it is also the JAS service their factories hand
 * out.
 */
public class KAoSExtensionComponentManagerImpl implements KAoSExtensionComponentManager, Service {

	protected String _managerType;
	protected Map<String, KAoSExtensionComponent> _components = new LinkedHashMap<String, KAoSExtensionComponent>();
	protected ServiceProperties _serviceProperties;

	public KAoSExtensionComponentManagerImpl(String managerType) {
		_managerType = managerType;
	}

	/**
	 * Called by the service factories with the service's boot properties.
	 */
	public void initialize(ServiceProperties props) {
		_serviceProperties = props;
	}

	public String getRepositoryManagerType() {
		return _managerType;
	}

	public KAoSExtensionComponent getComponent(String name, String id) {
		if (name == null)
			return null;
		synchronized (_components) {
			return _components.get(name);
		}
	}

	public boolean registerComponent(KAoSExtensionComponent component) {
		if (component == null || component.getName() == null)
			return false;
		synchronized (_components) {
			// Refused, not replaced, so the first component of a name stays until it is
			// deregistered.
			if (_components.containsKey(component.getName()))
				return false;
			_components.put(component.getName(), component);
		}
		return true;
	}

	public boolean deregisterComponent(String name) {
		synchronized (_components) {
			return _components.remove(name) != null;
		}
	}

	public void changeComponentEnabledStatus(String name, Boolean status) {
		// The id is not used, and a missing name or a null status changes nothing.
		KAoSExtensionComponent component = getComponent(name, null);
		if (component != null && status != null)
			component.setEnabledStatus(status.booleanValue());
	}

	public boolean getComponentEnabledStatus(String name) {
		KAoSExtensionComponent component = getComponent(name, null);
		// An unknown name reads as disabled.
		return component != null && component.getEnabledStatus();
	}

	public List<KAoSExtensionComponent> getAllKAoSExtensionComponents() {
		synchronized (_components) {
			// A copy, so callers can iterate without holding the lock while others register.
			return new ArrayList<KAoSExtensionComponent>(_components.values());
		}
	}

	public void removeAllKAoSExtensionComponents() {
		synchronized (_components) {
			_components.clear();
		}
	}

	public Map<String, String> getRepositoryTableInformation() {
		Map<String, String> info = new LinkedHashMap<String, String>();
		// Built from that copy, and lists subclasses as well as classes for each component.
		for (KAoSExtensionComponent component : getAllKAoSExtensionComponents())
			info.put(component.getName(), component.getClass().getName() + " " + component.getOntologicalAttributes()
					+ (component.getEnabledStatus() ? " enabled" : " disabled"));
		return info;
	}

	/**
	 * Managers with a configuration of their own override this; the base has none.
	 */
	public void loadConfiguration() {
	}

	public ServiceProperties getServiceProperties() {
		return _serviceProperties;
	}

	public void setServiceProperties(ServiceProperties properties) {
		_serviceProperties = properties;
	}
}
