package kaos.core.csi.extension;

import java.util.List;
import java.util.Map;

/**
 * Holds the guard's extension components of one kind (its type, for example "Enforcers"),
 * by component name.
 */
public interface KAoSExtensionComponentManager {

	public String getRepositoryManagerType();

	/**
	 * @param id not used to look the component up; callers pass null.
	 */
	public KAoSExtensionComponent getComponent(String name, String id);

	/**
	 * @return false when the component has no name or one of that name is registered already.
	 */
	public boolean registerComponent(KAoSExtensionComponent component);

	/**
	 * true only when a component of that name was removed.
	 */
	public boolean deregisterComponent(String name);

	public void changeComponentEnabledStatus(String name, Boolean status);

	/**
	 * false for an unknown name as well as for a disabled component.
	 */
	public boolean getComponentEnabledStatus(String name);

	public List<KAoSExtensionComponent> getAllKAoSExtensionComponents();

	public void removeAllKAoSExtensionComponents();

	/**
	 * Component name to a line describing the component.
	 */
	public Map<String, String> getRepositoryTableInformation();

	/**
	 * Builds the components the manager's configuration names.
	 */
	public void loadConfiguration();
}
