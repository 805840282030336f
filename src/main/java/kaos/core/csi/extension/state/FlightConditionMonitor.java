/*
 * Shows a Swing window with one row per configured station, each with a status label that starts
 * as "UNKNOWN". The constructor builds the panel and frame first, then, unless TEST_GUI_ONLY is
 * set, registers with the shared StateManagerImpl for updates to the state instances named
 * "Ceiling" and "Visibility". initialize then adds a row per station, and updateStation rewrites a
 * row's label through the station-to-label map. The shared GridBagConstraints carries the current
 * row between calls, so rows stack in the order stations are added.
 */
package kaos.core.csi.extension.state;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.agent.service.ServiceProperties;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.query.data.OntClassDescription;

public class FlightConditionMonitor extends KAoSExtensionComponentImpl
		implements StateSensor, StateUpdateListener {

	private StateManager staterManager;
	private JFrame frame;
	private JPanel panel = new JPanel();
	private GridBagConstraints gbc = new GridBagConstraints();
	/**
	 * Filled by addStation and read by updateStation; adding the same station name twice leaves
	 * two rows, but only the later label stays reachable through the map.
	 */
	private HashMap<String,JLabel> mapStationsToJLabel = new HashMap<String,JLabel>();
	
	/**
	 * Read only in the constructor, so it has to be set at its declaration to keep the monitor
	 * from registering as a listener.
	 */
	private boolean TEST_GUI_ONLY = false; //set this var to stop monitoring states
	
	/**
	 * buildGUI must run first: it creates the frame that addStation and updateStation call pack
	 * on.
	 */
	public FlightConditionMonitor() {
		//create the gui
		buildGUI();
		if (!TEST_GUI_ONLY) {
			//get a reference to the state manager
			staterManager = StateManagerImpl.getInstance();
			//register for state ceiling updates
			staterManager.registerAsListenerForStateInstance("Ceiling", this);
			//register for visibility updates
			staterManager.registerAsListenerForStateInstance("Visibility", this);
		}
	}
	
	/**
	 * Each entry becomes one row, in list order; an empty list leaves only the titled panel in the
	 * frame.
	 */
	public void initialize(ArrayList<String> config) {
		for (String station: config) {
			//add to gui
			addStation(station);
			if (!TEST_GUI_ONLY) {
			}
		}
	}
	
	/**
	 * Returns the same panel the frame already shows inside its scroll pane; adding it to another
	 * Swing container moves it out of the frame, since a component has only one parent.
	 */
	public Component getGui() {
		return panel;
	}

	private void buildGUI() {
		panel.setLayout(new GridBagLayout());
		panel.setBorder(new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), "Flight Condition Monitor", TitledBorder.LEFT, TitledBorder.TOP));
		
		// gridy starts at 0, but addStation increments it before placing anything, so the first
		// station lands on row 1 and the second on row 2.
		gbc.gridx = 0;
		gbc.gridy = 0;
		// Fill BOTH with weights of 1.0 lets every cell stretch evenly when the frame is larger
		// than its preferred size.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 1;
		
		gbc.gridwidth = 1;		
		frame = new JFrame("Flight Condition Monitor");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {}
		});
		// The scroll pane lets rows beyond the window's height be scrolled into view.
		frame.getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Places three labels across columns 0, 1 and 2 of a new row: the station name, a fixed " is
	 * currently: " label, and the status label that is stored for later updates. Calling pack
	 * afterwards resizes the frame to fit the new row.
	 */
	private void addStation(String station) {
		gbc.gridx = 0;
		gbc.gridy ++;
		panel.add(new JLabel(station), gbc);
		gbc.gridx ++;
		panel.add(new JLabel(" is currently: "), gbc);
		gbc.gridx ++;
		JLabel label = new JLabel("UNKNOWN");
		panel.add(label, gbc);
		mapStationsToJLabel.put(station, label);
		frame.pack();
	}

	/**
	 * The station must already have been added; for an unknown name the map returns null and
	 * setText throws a NullPointerException.
	 */
	private void updateStation(String station, String status) {
		mapStationsToJLabel.get(station).setText(status);
		frame.pack();
	}

	/**
	 * Builds a monitor and adds the two station rows; because TEST_GUI_ONLY is false, the
	 * constructor also registers with the state manager.
	 */
	public static void main(String[] args) {
		FlightConditionMonitor monitor = new FlightConditionMonitor();
		ArrayList<String> config = new ArrayList<String>();
		config.add("PNS");
		config.add("MOB");
		monitor.initialize(config);
	}

	@Override
	public void stateUpdate(String stateName, String stateClass,
			List<OntPropertyDescription> properties) {
		System.out.println("Needs to be updated to new interface");
	}

	/**
	 * @see kaos.core.csi.extension.KAoSExtensionComponent#getName()
	 */
	public String getName() {
		return null;
	}

	/**
	 * @see kaos.core.csi.extension.KAoSExtensionComponent#setEnabledStatus(boolean)
	 */
	public void setEnabledStatus(boolean enabledStatus) {
	}

	/**
	 * @see kaos.core.csi.extension.KAoSExtensionComponent#getEnabledStatus()
	 */
	public boolean getEnabledStatus() {
		return false;
	}

	/**
	 * @see kaos.core.csi.extension.KAoSExtensionComponent#addOntologicalAttribute(java.lang.String)
	 */
	public void addOntologicalAttribute(String attrSuperClass) {
	}

	/**
	 * @see kaos.core.csi.extension.KAoSExtensionComponent#setName(java.lang.String)
	 */
	public void setName(String name) {
	}

	/**
	 * @see kaos.core.csi.extension.KAoSExtensionComponent#setProperties(javax.agent.service.ServiceProperties)
	 */
	public void setProperties(ServiceProperties props) {
	}

	/**
	 * @see kaos.core.csi.extension.state.StateInterestListener#registerInterest(kaos.core.csi.query.data.OntClassDescription)
	 */
	public void registerInterest(OntClassDescription desc) {
	}

	/**
	 * @see kaos.core.csi.extension.state.StateInterestListener#deregisterInterest(kaos.core.csi.query.data.OntClassDescription)
	 */
	public void deregisterInterest(OntClassDescription desc) {
	}

}
