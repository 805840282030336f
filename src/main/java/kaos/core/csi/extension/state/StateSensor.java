/*
 * Contract for configurable sensors: StateManagerImpl passes configuration tokens to initialize,
 * and getGui may return a display component.
 */
package kaos.core.csi.extension.state;

import java.awt.Component;
import java.util.ArrayList;

import kaos.core.csi.extension.KAoSExtensionComponent;

public interface StateSensor extends KAoSExtensionComponent,
                                           StateInterestListener {
	public void initialize(ArrayList<String> config);
	public Component getGui();
}
