/*
 * Reuses the templates tab under the name "Defined Templates" and calls hideButtons(true) after
 * the inherited initialization has run.
 */
package kaos.kpat.tabs;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.tunnel.TunnelClient;

public class DefinedTemplatesTab extends TemplatesTab {
	public static final String NAME = "Defined Templates";
	
	public void initialize(KPATApplet kpat, TunnelClient tunnelClient) {
		super.initialize(kpat, tunnelClient);
		hideButtons(true);
	}
	
	public String getName() {
		return NAME;
	}
}
