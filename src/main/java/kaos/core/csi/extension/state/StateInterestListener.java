/*
 * Tells a component that a state class, given as a class description, is wanted or no longer
 * wanted.
 */
package kaos.core.csi.extension.state;

import kaos.core.csi.query.data.OntClassDescription;

public interface StateInterestListener {

	public void registerInterest(OntClassDescription stateClassDesc);
	public void deregisterInterest(OntClassDescription stateClassDesc);
}
