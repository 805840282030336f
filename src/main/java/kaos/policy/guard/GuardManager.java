/*
 * Guard-side access to extension component managers keyed by manager class URI, set, fetched and
 * removed one at a time or all at once. It also gives the pre-computed policy database, the events
 * history manager, and component lookup by class URI and name.
 */
package kaos.policy.guard;

import java.util.Collection;

import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.core.csi.extension.KAoSExtensionComponentManager;
import kaos.core.csi.extension.history.EventsHistoryManager;
import kaos.policy.information.PreComputedPolicyDBManager;

public interface GuardManager {
	
	public KAoSExtensionComponentManager getRepositoryManager(String managerClassURI);
	public KAoSExtensionComponentManager removeRepositoryManager(String managerClassURI);
	public void setRepositoryManager(String managerClassURI, 
			KAoSExtensionComponentManager extManager);
	public Collection<KAoSExtensionComponentManager> getAllRepositoryManagers();
	public void removeAllRepositoryManagers();
	
	public PreComputedPolicyDBManager getPolicyDBManager();
	public EventsHistoryManager getEventHistoryManager();
	public KAoSExtensionComponent getKAoSExtensionComponents(String componentClassURI,
			String componentName);

}
