package kaos.kpat.tabs;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.tunnel.TunnelClient;

/**
 * The panel the Scenarios tab shows. It keeps the applet and the tunnel client it is
 * given and shows no content.
 */
public class ScenarioPanel extends JPanel {

	private KPATApplet _kpat;

	private TunnelClient _tunnelClient;

	public ScenarioPanel() {
		setLayout(new BorderLayout());
	}

	public void init(KPATApplet kpat, TunnelClient tc) {
		_kpat = kpat;
		_tunnelClient = tc;
	}

}
