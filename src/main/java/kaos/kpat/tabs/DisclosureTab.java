/*
 * Shows a policy-test tab with a list of three test names on the left and, on the right, the panel
 * for the selected name. initialize creates the panels and stores them in a table keyed by the
 * same strings the list shows. A selection therefore finds its panel only after initialize, and
 * the keys must match the list text exactly. initialize ends by selecting the first entry, so the
 * list listener puts the Check Permission panel on screen.
 */
package kaos.kpat.tabs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.testAgent.CheckPermissionPanel;
import kaos.policy.testAgent.GetAllowableValuesPanel;
import kaos.policy.testAgent.GetObligationsPanel;

public class DisclosureTab implements TabPanel {
	/**
	 * Maps each list entry's text to its test panel; initialize fills it.
	 */
	private Hashtable _disclosureOptionsTable;
	private JPanel _disclosurePanel;
	private JList _disclosureOptionsList;
	private JScrollPane _disclosureTab;
	private JSplitPane _splitPane;
	/**
	 * Tree models keyed by view name, "Domain View" and "Actor Classes", given to each test panel.
	 */
	private Hashtable _treeModels = new Hashtable();
	@SuppressWarnings("unused")
	private KPATApplet _kpat;
	private TunnelClient _tunnelClient;
	/**
	 * Static, so all instances share it, and each initialize sets it again.
	 */
	private static JFrame _frame;
	
	private GridBagConstraints _gbc;

	public DisclosureTab()
	{
		buildGUI();
	}

	public Component getDisplayComponent() {
		return _splitPane;
	}

	public String getName() {
		return "Policy Disclosure";
	}
	
	public void initialize(KPATApplet apl, TunnelClient tunnelClient) {
		_tunnelClient = tunnelClient;
		_kpat = apl;
		_frame = KPATApplet.getAppletFrame();
		_treeModels.put("Domain View",
				apl.newDomainTree().getModel());
		_treeModels.put("Actor Classes",
				apl.newActorClassTree().getModel());
		
		CheckPermissionPanel checkPermPanel = new CheckPermissionPanel(_tunnelClient,
                                                                       _treeModels,
                                                                       _tunnelClient,_frame);
		checkPermPanel.setPolicyViewer(apl);
		_disclosureOptionsTable.put("Check Permission",checkPermPanel);
		
		_disclosureOptionsTable.put("Get Allowable Values",
				new GetAllowableValuesPanel(_tunnelClient,
						_treeModels,
						_tunnelClient,_frame));
		_disclosureOptionsTable.put("Get Obligations",
				new GetObligationsPanel(_tunnelClient,
						_treeModels,
						_tunnelClient,_frame));
		_disclosureOptionsList.setSelectedIndex(0);
	
	}

	private void buildGUI()
	{
		_disclosureOptionsTable = new Hashtable();
		_disclosurePanel = new JPanel(new GridBagLayout());
		// Fills in both directions with weight 1, so the selected panel takes the whole right
		// side.
		_gbc = new GridBagConstraints();
		_gbc.weightx = 1.0;_gbc.weighty = 1.0;_gbc.fill=GridBagConstraints.BOTH;

		Vector optionsList = new Vector();
		optionsList.add("Check Permission");
		optionsList.add("Get Allowable Values");
		optionsList.add("Get Obligations");

		_disclosureOptionsList = new JList(optionsList);
		_disclosureOptionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Replaces the right panel's content with the panel for the selected name, and leaves the
		// side blank when the selection is empty. validate and repaint are needed because the
		// children change after the panel is displayed.
		_disclosureOptionsList.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				JList list = (JList)e.getSource();
				_disclosurePanel.removeAll();
				if (!list.isSelectionEmpty()){
					Component com = (Component)_disclosureOptionsTable.get(list.getSelectedValue());
					_disclosurePanel.add(com,_gbc);
				}
				_disclosurePanel.validate();
				_disclosurePanel.repaint();
			}
		});

		_disclosureTab = new JScrollPane(_disclosureOptionsList);

		JPanel combPanel = new JPanel();
		combPanel.setLayout(new BoxLayout(combPanel,BoxLayout.PAGE_AXIS));
		JLabel label = new JLabel("Policy Test");
		label.setFont(new Font("Frame", Font.BOLD, 11));
		label.setLabelFor(_disclosureOptionsList);		
		combPanel.add(label);
		// 3-pixel gap between the title and the list.
		combPanel.add(Box.createRigidArea(new Dimension(0,3)));
		combPanel.add(_disclosureTab);

		_disclosurePanel.revalidate();

		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		_splitPane.setDividerLocation(300);
		_splitPane.setTopComponent(combPanel);
		_splitPane.setBottomComponent(_disclosurePanel);		

	}

}
