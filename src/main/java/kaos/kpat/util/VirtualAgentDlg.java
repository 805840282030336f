/*
 * Builds a modal dialog that collects a domain, an agent name and one or more ontological types,
 * then turns them into an agent description. The constructor fetches the subclasses of Actor and
 * the domain names through the tunnel client, sorts both with a string collator, and lays out
 * labels, inputs and buttons on a grid. The caller runs showDlg, which blocks until OK or Cancel
 * disposes the window, and gets back which one was pressed. getAgentDescription reads the name
 * field, type list and combo box directly, so it sees whatever values OK validated.
 */
package kaos.kpat.util;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.util.NamespaceValidator;
import kaos.kpat.applet.JenaListCellRenderer;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.gui.util.ClassBuilderUtils;
import kaos.kpat.gui.util.JTPStringCollator;
import kaos.kpat.gui.util.ListPanel;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

import ri.acr.AcrAgentName;

/**
 * Dialog for creation/updating of entity descriptions
 * 
 */
public class VirtualAgentDlg extends JDialog {
	
	// Record the selection button
	private int _selection = CANCEL_SELECTED;
	
	// Initial size for this window
	final private static int INITIAL_WINDOW_WIDTH = 300;
	final private static int INITIAL_WINDOW_HEIGHT = 400;

	/**
	 * Returned by showDlg; because _selection starts as CANCEL_SELECTED, closing the window any
	 * way other than a validated OK reports cancel.
	 */
	public final static int OK_SELECTED = 1;
	public final static int CANCEL_SELECTED = 2;
	/**
	 * Stays null if getDomainNames throws, since the constructor then returns before creating it.
	 */
	private JComboBox _domainBox;

	private JTextField _nameFld;
	
	private ListPanel _typePanel;
	
	public VirtualAgentDlg(String domain, KPATApplet domainApplet, TunnelClient tcw) {
		super(KPATApplet.getAppletFrame());
		setTitle("Virtual Agent");
		setModal(true);
		setSize(INITIAL_WINDOW_WIDTH,INITIAL_WINDOW_HEIGHT);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres horizontally and places the dialog a quarter of the way down; on a 1920x1080
		// screen that is x=(1920-300)/2=810, y=(1080-400)/4=170. pack() and showDlg's
		// setLocationRelativeTo later replace this position.
		setBounds((d.width - INITIAL_WINDOW_WIDTH) / 2, (d.height - INITIAL_WINDOW_HEIGHT) / 4,
				INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT + 24);
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

        JLabel l1 = new JLabel("Domain:");
        JLabel l2 = new JLabel("Agent name:");
        JLabel l3 = new JLabel("Ontological types:");
        
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(13, 13, 0, 0);
        getContentPane().add(l1, gbc);
        // Row values 0, 10, 20 and later 30 only set order; GridBagLayout creates no empty rows
        // for the gaps.
        gbc.gridy = 10;
		gbc.insets = new Insets(5, 13, 0, 0);
        getContentPane().add(l2, gbc);
        gbc.gridy = 20;
        getContentPane().add(l3, gbc);
        
		_nameFld = new JTextField();
		_typePanel = new ListPanel();
		
		// Initialize possible values in list panel
		try {
			// On failure the error is shown and the dialog continues with an empty type list.
			Set types = tcw.getSubClassesOf(ActorConcepts.Actor());
			Vector sortedTypes = new Vector(types);
			Collections.sort(sortedTypes,new JTPStringCollator());
			_typePanel.setPossibleValues(sortedTypes);
			Vector selectedTypes = new Vector();
			// Actor is preselected, so the type check on OK passes unless the user clears it.
			selectedTypes.addElement(ActorConcepts.Actor());
			_typePanel.setSelectedValues(selectedTypes);
		}
		catch (Exception e) {
			domainApplet.showException("Error getting subclasses of Actor", e);
		}
		
		try {
			Vector domains = tcw.getDomainNames();
			Collections.sort(domains,new JTPStringCollator());
			_domainBox = new JComboBox(domains);
			_domainBox.setRenderer(new JenaListCellRenderer());
			// An uneditable JComboBox ignores a domain not in the list and keeps its default first
			// item.
			if (domain != null)
				_domainBox.setSelectedItem(domain);
		}
		catch (Exception e) {
			domainApplet.showException("Error getting domain list", e);
			// Returning here skips the combo box, the buttons and pack(), leaving the dialog
			// partly built.
			return;
		}
		
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(13, 5, 0, 13);
		gbc.fill  = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		getContentPane().add(_domainBox, gbc);
        
        gbc.insets = new Insets(5, 5, 0, 13);
        gbc.gridy = 10;
        getContentPane().add(_nameFld, gbc);
        gbc.gridy = 20;
		// The type panel takes all extra space in both directions, while the text field and combo
		// box only stretch sideways.
		gbc.fill  = GridBagConstraints.BOTH;
		gbc.weighty = 1.0;
        getContentPane().add(_typePanel, gbc);
        
        JButton OK = new JButton("OK");
        getRootPane().setDefaultButton(OK);
        OK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				String problem = null;
				String name = _nameFld.getText().trim();
				if (name.length() == 0)
					problem = "Please enter a name for the agent";
				else if (_domainBox.getSelectedItem() == null)
					problem = "Please select a domain";
				else if (!_typePanel.getSelectedValues().hasMoreElements())
					problem = "Please select at least one ontological type";
				if (problem == null) {
					// The XML name check runs only after the other checks pass and yields a
					// message or null.
					problem = ClassBuilderUtils.checkXMLName(name);
				}
				if (problem != null) {
	            	javax.swing.JOptionPane.showMessageDialog(VirtualAgentDlg.this, problem, 
	            			"Problem with Agent Description", javax.swing.JOptionPane.INFORMATION_MESSAGE);            	
	            	return;
				}
            	// Set before dispose so that showDlg, resuming once the modal window closes,
            	// returns OK.
            	_selection = VirtualAgentDlg.OK_SELECTED;
            	dispose();
			};});
        JButton Cancel = new JButton("Cancel");
        Cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
		    	// Cancel leaves _selection at CANCEL_SELECTED.
		    	dispose();
			};});
        final JPanel pan = new JPanel(new GridBagLayout());
        final GridBagConstraints buttonGbc = new GridBagConstraints();
        pan.add(OK, buttonGbc);
        buttonGbc.gridx = 1;
        buttonGbc.insets = new Insets(0, 5, 0, 0);
        pan.add(Cancel, buttonGbc);
        buttonGbc.anchor = GridBagConstraints.SOUTHEAST;
        buttonGbc.insets = new Insets(10, 0, 13, 13);
        buttonGbc.gridx = 0;
        // Row 30 puts the buttons below the type panel, spanning both columns and anchored at the
        // bottom right.
        buttonGbc.gridy = 30;
        buttonGbc.gridwidth = 2;
        getContentPane().add(pan, buttonGbc);
		pack();
	}
	
	public int showDlg() {
		setLocationRelativeTo(getParent());
		_nameFld.requestFocusInWindow();
		// Because the dialog is modal, setVisible blocks here until dispose is called.
		setVisible(true);
	    return _selection;
	}
	
	/**
	 * Overrides Component.getName, returning the trimmed text field instead of the component name.
	 */
	public String getName() {
		return _nameFld.getText().trim();
	}

	public Enumeration getOntologicalTypes() {
		return _typePanel.getSelectedValues();
	}
	
	public void setOntologicalTypes(Vector<String> types) {
		_typePanel.setSelectedValues(types);
	}
	
	/**
	 * Overrides Component.setName to fill the name field.
	 */
	public void setName(String name) {
		_nameFld.setText(name);
	}
	
	public DefaultKAoSAgentDescription getAgentDescription() {
		String name = getName();
		// The name is passed through NamespaceValidator with the urn:KAoS# namespace before it
		// builds both the agent name and its short nickname.
		name = NamespaceValidator.validateURI(name,"urn:KAoS#");
		DefaultKAoSAgentDescription desc = new DefaultKAoSAgentDescription();
		desc.setAgentName(new AcrAgentName(name));
		desc.setAgentNickname(KAoSPolicyBuilderUtil.getShortName(name));
		desc.setExecutionEnv("");
		desc.setHostAddress("");
		desc.setHostName("");
		desc.setIsEntityRunning(false);
		desc.setIsEntityPolicySubject(true);
		// Actor is removed first, so it remains only if it is among the selected types.
		desc.removeOntologicalTypeFromEntity(ActorConcepts.Actor());
		for (Enumeration e = getOntologicalTypes(); e.hasMoreElements(); )
			desc.addOntologicalTypeToEntity((String)e.nextElement(), "");
		desc
				.setDomainNames(Collections.singletonList((String)_domainBox.getSelectedItem()));
		return desc;
		
	}

}
