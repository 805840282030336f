/*
 * Builds a Swing window with one panel per weather station id, where a user types new temperature,
 * ceiling, visibility and precipitation values. Pressing a station's button builds a "Weather"
 * instance description, registers it with the shared StateManager singleton, then reads each
 * property back into that station's "currently" labels. When TEST_GUI_ONLY is true, no manager is
 * fetched and the button only prints a message. initialize must run before getGui returns a panel,
 * and main runs it with two sample stations.
 */
package kaos.core.csi.extension.state;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.agent.service.ServiceProperties;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.query.data.OntClassDescription;

/**
 * Illustrative KAoS extension component
 */
public class WeatherMonitor extends KAoSExtensionComponentImpl implements StateSensor {

	/**
	 * Fetched once in the constructor and shared by every station panel's button handler; it stays
	 * null when TEST_GUI_ONLY is true.
	 */
	private StateManager staterManager;
	
	//for GUI test only, to disable connection to environment
	private boolean TEST_GUI_ONLY = false;
	
	/**
	 * Null until initialize builds the station panels.
	 */
	private JPanel _panel = null;
	
	public WeatherMonitor() {
		if (!TEST_GUI_ONLY) {
			staterManager = StateManagerImpl.getInstance();
		}
	}

	/**
	 * Initialize GUI etc.
	 * @param stationIdArray List of String, holding weather station identifiers
	 */
	public void initialize(ArrayList<String> stationIdArray) {
		
		//build GUI
		_panel = buildGUI(stationIdArray);

		JFrame f = new JFrame("Weather Monitor");

		// The listener does nothing, so closing the window only hides it, which is JFrame's
		// default close operation.
		f.addWindowListener(new WindowAdapter() {
		      public void windowClosing(WindowEvent e) {
		      }
		});
		
		// The scroll pane lets a long row of station panels be scrolled when it is wider than the
		// window.
		f.getContentPane().add(new JScrollPane(_panel), BorderLayout.CENTER);
		f.pack();
		f.setVisible(true);				
	}
	
		
	/**
	 * Returns null if initialize has not been called yet.
	 */
	public Component getGui() {
		return _panel;
	}
			
		
	/**
	 * Stations go left to right in one grid row; gridx is incremented before each add, so
	 * ["PNS","MOB"] lands in columns 1 and 2. An empty list gives an empty panel, and a non-String
	 * element throws ClassCastException at the cast.
	 */
	private JPanel buildGUI(ArrayList stationIdArray) {

		JPanel panel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createBevelBorder(0));

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1; //reset (from last record, if not done)
		c.gridwidth = 1;

		
		Iterator itr = stationIdArray.iterator();
		while (itr.hasNext()) {
			String stationId = (String)itr.next();
			c.gridx++;
			panel.add(this.buildStationPanel(stationId), c);
		}
	
		return panel;
	}
	
	/**
	 * The title goes on grid row 1 and spans five columns. Rows 2 to 5 each hold one quantity in
	 * five cells: a name, "currently", a value label, "new state" and an input. The button goes on
	 * row 6.
	 */
	private JPanel buildStationPanel(String stationId) {

		//need these in the inner-class
		final String identifier = stationId;
		
		JPanel panel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(new TitledBorder(BorderFactory.createBevelBorder(0), stationId+" weather", TitledBorder.LEFT, TitledBorder.TOP));

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1; //reset (from last record, if not done)
		c.gridwidth = 1;

		//Weather Monitor Panel
		c.gridx = 0;
		c.gridy++;
		// Five columns match the five cells in each quantity row, so the title stretches across
		// the whole panel.
		c.gridwidth = 5; //Span label across line
		panel.add(new JLabel("Weather State Monitor"), c);

		c.gridwidth = 1;
		
		//Row for temperature
		c.gridx = 0;
		c.gridy++;
		panel.add(new JLabel("Temperature (F) - "), c);
		
		c.gridx++;
		panel.add(new JLabel("currently: "), c);
		final JLabel currentTemperatureLbl = new JLabel("unknown");
		c.gridx++;
		panel.add(currentTemperatureLbl, c);
		
		c.gridx++;
		panel.add(new JLabel("new state: "), c);
		final JTextField temperatureTF = new JTextField("75");
		c.gridx++;
		panel.add(temperatureTF, c);
		
		//Row for ceiling
		c.gridx = 0;
		c.gridy++;
		panel.add(new JLabel("Ceiling (feet)- "), c);
		
		c.gridx++;
		panel.add(new JLabel("currently: "), c);
		final JLabel currentCeilingLbl = new JLabel("unknown");
		c.gridx++;
		panel.add(currentCeilingLbl, c);
		
		c.gridx++;
		panel.add(new JLabel("new state: "), c);
		final JTextField ceilingTF = new JTextField("1500");
		c.gridx++;
		panel.add(ceilingTF, c);
		
		//Row for visibility
		c.gridx = 0;
		c.gridy++;
		panel.add(new JLabel("Visibility (miles) - "), c);
		
		c.gridx++;
		panel.add(new JLabel("currently: "), c);
		final JLabel currentVisibilityLbl = new JLabel("unknown");
		c.gridx++;
		panel.add(currentVisibilityLbl, c);
		
		c.gridx++;
		panel.add(new JLabel("new state: "), c);
		final JTextField visibilityTF = new JTextField("7");
		c.gridx++;
		panel.add(visibilityTF, c);
		
		//Row for precipitation
		c.gridx = 0;
		c.gridy++;
		panel.add(new JLabel("Precipitation - "), c);
		
		c.gridx++;
		panel.add(new JLabel("currently: "), c);
		final JLabel currentPrecipLbl = new JLabel("unknown");
		c.gridx++;
		panel.add(currentPrecipLbl, c);
		
		c.gridx++;
		panel.add(new JLabel("new state: "), c);
		final JComboBox precipCmb = new JComboBox();
		precipCmb.addItem("None");
		precipCmb.addItem("Rain");
		precipCmb.addItem("Snow");
		c.gridx++;
		panel.add(precipCmb, c);
		
		//Update weather button		
		JButton updateWeather = new JButton("Update Weather");
		updateWeather.addActionListener(new java.awt.event.ActionListener() {
				
			// The handler reads the station's own fields through the final locals, so each button
			// acts only on its own panel.
			public void actionPerformed(java.awt.event.ActionEvent evt){
				try {
					if (!TEST_GUI_ONLY) {
						//register new state
						String stateId = "wx@"+identifier;
						OntInstanceDescription state = new OntInstanceDescriptionImpl(stateId, "Weather");
						state.addProperty("Temperature", temperatureTF.getText());
						state.addProperty("Ceiling", ceilingTF.getText());
						state.addProperty("Visibility", visibilityTF.getText());
					
						// Adding the first item to an empty JComboBox selects it, so
						// getSelectedItem returns "None" until the user changes it.
						state.addProperty("Precipitation", precipCmb.getSelectedItem().toString());
						// The state is registered before it is read back. Otherwise the lookups
						// below would find nothing for this id.
						staterManager.registerState(state);
						
						//check in for current - simulating sensor feedback
						currentTemperatureLbl.setText(staterManager.getPropertyValueForState(stateId, "Temperature").toArray()[0].toString());
						currentCeilingLbl.setText(staterManager.getPropertyValueForState(stateId, "Ceiling").toArray()[0].toString());
						currentVisibilityLbl.setText(staterManager.getPropertyValueForState(stateId, "Visibility").toArray()[0].toString());
						currentPrecipLbl.setText(staterManager.getPropertyValueForState(stateId, "Precipitation").toArray()[0].toString());
					} else {
						System.out.println("In GUI test mode. Set TEST_GUI_ONLY to false to use State Manager.");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		 } );
		c.gridx = 0;
		c.gridy++;
		
		c.gridwidth = 5; //Span across line
		 
		panel.add(updateWeather, c);

		c.gridwidth = 1;
		
		return panel;
	}

	/**
	 * Opens the window for two sample stations. Unless TEST_GUI_ONLY is set, the StateManager
	 * singleton is used.
	 */
	public static void main(String[] args) {
		
		WeatherMonitor wx = new WeatherMonitor();
		
		ArrayList<String> list = new  ArrayList<String>();
		list.add("PNS");
		list.add("MOB");
		
		wx.initialize(list);
	}

	
	/**
	 * These interface methods keep no state: getName returns null, getEnabledStatus returns false,
	 * and the setters and interest methods do nothing.
	 */
	public String getName() {
		return null;
	}

	
	public void setEnabledStatus(boolean enabled) {
		
	}

	
	public boolean getEnabledStatus() {
		return false;
	}

	
	public void addOntologicalAttribute(String name) {
		
	}

	
	public void setName(String name) {
		
	}

	
	public void setProperties(ServiceProperties props) {
		
	}

	
	public void registerInterest(OntClassDescription state) {
		
	}

	
	public void deregisterInterest(OntClassDescription state) {
		
	}

}
