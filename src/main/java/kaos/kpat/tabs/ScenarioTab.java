/*
 * Tab that shows a ScenarioPanel, which is created in the constructor and set up with the applet
 * and tunnel client when initialize runs.
 */
package kaos.kpat.tabs;

import java.awt.Component;

import javax.swing.JFrame;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.tunnel.TunnelClient;

public class ScenarioTab implements TabPanel {

	private KPATApplet _kpat;

	private TunnelClient _tunnelClient;

	/**
	 * Static, so all ScenarioTab instances share it, and each initialize overwrites it with the
	 * applet's frame.
	 */
	private static JFrame _frame;

	private ScenarioPanel _scenarioPanel;

	public ScenarioTab() {
		buildGUI();
	}

	public void initialize(KPATApplet kpat, TunnelClient tc) {
		_kpat = kpat;
		_tunnelClient = tc;
		_frame = KPATApplet.getAppletFrame();
		_scenarioPanel.init(kpat, tc);
	}

	public Component getDisplayComponent() {
		return _scenarioPanel;
	}

	public String getName() {
		return "Scenarios";
	}

	private void buildGUI() {
		_scenarioPanel = new ScenarioPanel();
	}

}
