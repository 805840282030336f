/*
 * Action instance description extended with a get/set pair for a set of alternate actor strings.
 */
package kaos.core.csi.policy;

import java.util.Set;

import kaos.core.csi.ActionInstanceDescription;

public interface ObligationActionDescription extends ActionInstanceDescription {

	public Set<String> getAlternateActors();
	
	public void setAlternateActors(Set<String> alternateActors);

}
