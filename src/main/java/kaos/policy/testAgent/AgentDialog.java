/*
 * Builds a non-modal Swing dialog in which a user picks guard domains from the registered domain
 * names and names a guard, then picks agent domains from that same set and names an agent. Each
 * step is reported back to the owning Driver. The Driver must call init first, because createGui
 * fetches the domain names through the proxy and gives up if none arrive. Display validates its
 * inputs, stores the chosen domains and guard name, copies the domains into the agent list and
 * calls displayPressed. OK stores the agent domains and agent name, locks the guard side and calls
 * okayPressed. During each callback the Driver reads the stored values back through the getters.
 */
package kaos.policy.testAgent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;

//the dialog box that's created by Driver.java
public class AgentDialog extends JDialog{
    protected DefaultListModel _listModel;
    protected JButton _displayButton;
    protected JList _domainsList;
    protected JList _domainAgentList;
    protected JTextField _agentNameTF;
    protected JTextField _guardNameTF;
    protected KAoSAgentDirectoryServiceProxy _proxy;
    /**
     * Guard domains captured by the last successful Display press. Null before that press and
     * again after Clear.
     */
    protected Object [] _domains = null;
    /**
     * Agent domains captured by the last successful OK press. Null until then; Clear does not
     * reset it.
     */
    protected Object [] _agentDomains = null;
    /**
     * Snapshots of the text fields taken when a button is pressed, not live text. The getters
     * return these values.
     */
    protected String _guardName = null;
    protected String _agentName = null;
    /**
     * Domain names from the directory proxy. They are the items of the guard domain list.
     */
    protected Vector _vectorOfDomains;
    protected Vector _vectorOfAgentDomains;
    /**
     * Set by init. The Display and OK listeners call back into it, so init must run before those
     * buttons are used.
     */
    protected Driver _driver;

    /**
     * Only stores the proxy. No components exist until createGui runs through init.
     */
    public AgentDialog(KAoSAgentDirectoryServiceProxy proxy) {
    	// A null owner frame means the dialog belongs to no other window.
    	super((Frame)null);
        _proxy = proxy;
        System.out.println("\n AgentDialog. initialized proxy: " + _proxy);
    }
    
    /**
     * Builds every component and listener. Returns false, with no listeners attached, if the
     * domain names cannot be obtained. The content pane stacks four rows: guard panel (gridy 0),
     * Display button panel (1), agent panel (2) and the OK/Clear/Close row (3).
     */
    protected boolean createGui() {
    	setResizable(true);
    	
    	//setting up the frame for the guard/agent dialog 
        setTitle("Agent Dialog");
        getContentPane().setLayout(new GridBagLayout());
        setSize(400,650);
        setFont(new Font("Dialog", Font.BOLD, 12));
        // Kept hidden here; the caller decides when to show it.
        setVisible(false);

        // Positioning uses the preferred size at this point, before any components have been
        // added.
        setDlgLocation(this);
        setModal(false);//doesn't block input until dialog disappears
        
        //GridBagConstraints are used to set the layout of components in an instance of their respective container
        //Components belonging to the container will be laid out based on their GridBagConstraint property
        GridBagConstraints gbcLeft = new GridBagConstraints();
        
        //Initialize the Panel containing all respective panels
        JPanel panelLeft = new JPanel (new GridBagLayout());
        gbcLeft.fill        = GridBagConstraints.BOTH;
		gbcLeft.anchor      = GridBagConstraints.NORTHWEST;
		gbcLeft.insets      = new Insets(0, 0, 0, 0);
		gbcLeft.gridx       = 0;
		gbcLeft.gridy       = 0;
		gbcLeft.gridheight  = 1;
		gbcLeft.gridwidth   = 1;
		// Weights 0.4 for each list panel and 0.1 for each button row sum to 1.0. Extra height
		// therefore goes about 40% to each list panel and 10% to each button row.
		gbcLeft.weightx     = 0.4;
		gbcLeft.weighty     = 0.4;
		
		//Add panel containing all components 
		getContentPane().add(panelLeft, gbcLeft);
		
		//Panel that is added below the above panel of all components ensures the apply button is displayed
		JPanel panelApplyButton = new JPanel (new GridBagLayout());
        GridBagConstraints gbcApplyButton = new GridBagConstraints();
        gbcApplyButton.fill        = GridBagConstraints.BOTH;
        gbcApplyButton.anchor      = GridBagConstraints.SOUTHWEST;
        gbcApplyButton.insets      = new Insets(0, 0, 0, 0);
        gbcApplyButton.gridx       = 0;
        gbcApplyButton.gridy       = 1;
        gbcApplyButton.gridheight  = 1;
        gbcApplyButton.gridwidth   = 1;
        gbcApplyButton.weightx     = 0.1;
        gbcApplyButton.weighty     = 0.1;
        //add panel responsible for holding apply button
        getContentPane().add(panelApplyButton,gbcApplyButton);
        //End Left Panel
        
        
        
        //Initialize the Panel containing all respective panels for the agent dialog panel
        GridBagConstraints gbcRight = new GridBagConstraints();
        JPanel panelRight = new JPanel (new GridBagLayout());
        gbcRight.fill        = GridBagConstraints.BOTH;
		gbcRight.anchor      = GridBagConstraints.NORTHWEST;
		gbcRight.insets      = new Insets(0, 0, 0, 0);
		gbcRight.gridx       = 0;
		// Row 2 places the agent half below the Display button row.
		gbcRight.gridy       = 2;
		gbcRight.gridheight  = 1;
		gbcRight.gridwidth   = 1;
		gbcRight.weightx     = 0.4;
		gbcRight.weighty     = 0.4;
		getContentPane().add(panelRight, gbcRight);
    				
		JPanel panelOkayPanel = new JPanel (new GridBagLayout());
        GridBagConstraints gbcOkayPanel = new GridBagConstraints();
        gbcOkayPanel.fill        = GridBagConstraints.BOTH;
        gbcOkayPanel.anchor      = GridBagConstraints.SOUTHWEST;
        gbcOkayPanel.insets      = new Insets(0, 0, 0, 0);
        gbcOkayPanel.gridx       = 0;
        gbcOkayPanel.gridy       = 3;
        gbcOkayPanel.gridheight  = 1;
        gbcOkayPanel.gridwidth   = 1;
        gbcOkayPanel.weightx     = 0.1;
        gbcOkayPanel.weighty     = 0.1;
        
        getContentPane().add(panelOkayPanel,gbcOkayPanel);
        //End Right Panel
        
        
        
        //---------------------------------------------------------------------------------------------------
        //Components Instantiated for the Left panel
        //---------------------------------------------------------------------------------------------------
        
        GridBagConstraints gbcDomainsLabel = new GridBagConstraints();

		JLabel labelDomains = new JLabel("List of Registered Domains:");
        labelDomains.setForeground (Color.black);

        gbcDomainsLabel.fill = GridBagConstraints.HORIZONTAL;
		gbcDomainsLabel.gridx = 0;
		gbcDomainsLabel.gridy = 0;
		gbcDomainsLabel.weightx = 0.25;
		gbcDomainsLabel.gridheight = 1;
		gbcDomainsLabel.gridwidth = 2;
		gbcDomainsLabel.insets = new Insets (13, 13, 5, 13);
        panelLeft.add(labelDomains, gbcDomainsLabel);
        
        
        //Add the domains to the dialog
       
        try{
            // Any exception is only printed. The vector then stays null and the check below stops
            // the build.
            _vectorOfDomains = _proxy.getDomainNames();
        }catch (Exception e){e.printStackTrace();}
        
        // Only null stops the build. An empty vector passes and produces an empty domain list.
        if (_vectorOfDomains == null)
        {
        	System.out.println("\n     ***     Unable to obtain domain names!!  Exiting.");
        	return false;
        }
        
        System.out.println("Vector: " +_vectorOfDomains);
        
        //Instantiate JList of Domains, and add it's scroll pane to the panelLeft
        _domainsList = new JList(_vectorOfDomains);
        GridBagConstraints gbcDLSP = new GridBagConstraints();
  
        // Any set of domains, contiguous or not, can be chosen. All selected entries become guard
        // domains.
        _domainsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane listPane = new JScrollPane(_domainsList);
        gbcDLSP.fill            = GridBagConstraints.BOTH;
        gbcDLSP.gridx           = 0;
        gbcDLSP.gridy           = 1;
        gbcDLSP.weightx         = 0.2;
        gbcDLSP.weighty         = 0.2;
        gbcDLSP.gridheight      = 1;
        gbcDLSP.gridwidth       = 2;
        gbcDLSP.insets          = new Insets (13, 13, 13, 13);
        panelLeft.add(listPane,gbcDLSP);

        
        JLabel labelGuardName = new JLabel("Guard Name:");
        GridBagConstraints gbcGLCons = new GridBagConstraints();
        labelGuardName.setForeground (Color.black);
        
        gbcGLCons.fill              = GridBagConstraints.HORIZONTAL;
        gbcGLCons.gridx             = 0;
        gbcGLCons.gridy             = 2;
        gbcGLCons.gridheight        = 1;
        gbcGLCons.gridwidth         = 1;
        gbcGLCons.insets            = new Insets (13, 13, 5, 5);
		panelLeft.add(labelGuardName, gbcGLCons);
		
		_guardNameTF = new JTextField ();
		GridBagConstraints gbcGNTF = new GridBagConstraints();

		gbcGNTF.fill        = GridBagConstraints.HORIZONTAL;
		gbcGNTF.gridx       = 1;
		gbcGNTF.gridy       = 2;
		gbcGNTF.gridheight  = 1;
		gbcGNTF.gridwidth   = 1;
		gbcGNTF.weightx     = 0.2;
		// ipady adds 10 pixels to the field's natural height.
		gbcGNTF.ipady       = 10;
		gbcGNTF.insets      = new Insets (13, 5, 5, 13);
		// The label sits in column 0 and the field in column 1 of the same row 2, so they line up
		// side by side.
		panelLeft.add(_guardNameTF, gbcGNTF);
        
        //Display button for left
        GridBagConstraints gbcDB = new GridBagConstraints();          
        _displayButton = new JButton ("Display Chosen Domains");
		_displayButton.setForeground (new Color(0, 64, 128));
		gbcDB.anchor = GridBagConstraints.CENTER;
		gbcDB.gridx = 0;
		gbcDB.gridy = 0;;
		gbcDB.insets = new Insets(5, 13, 5, 13);
		// The Display button gets its own panel row, so it stays visible between the two list
		// halves.
		panelApplyButton.add(_displayButton, gbcDB);
		
		
		//---------------------------------------------------------------------------------------------------
		//Components Instantiated for the Right panel
		//---------------------------------------------------------------------------------------------------    
        //
		//Label for agent domains
		
        GridBagConstraints gbcAgentConsLabel = new GridBagConstraints();
		JLabel labelAgentDomains = new JLabel("Agent domains:");
		labelAgentDomains.setForeground (Color.black);

		gbcAgentConsLabel.fill = GridBagConstraints.HORIZONTAL;
		gbcAgentConsLabel.gridx = 0;
		gbcAgentConsLabel.gridy = 0;
		gbcAgentConsLabel.weightx = 0.25;
		gbcAgentConsLabel.gridheight = 1;
		gbcAgentConsLabel.gridwidth = 2;
		gbcAgentConsLabel.insets = new Insets (13, 13, 5, 13);
		panelRight.add(labelAgentDomains, gbcAgentConsLabel);
		
		//set up agent domain list
        _vectorOfAgentDomains = new Vector();
		// Starts empty. Its items are only ever set by Display, to the guard domains chosen at
		// that moment.
		_domainAgentList = new JList();
		GridBagConstraints gbcDAL = new GridBagConstraints();
  
        // As with the guard list, several agent domains can be chosen at once.
        _domainAgentList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane listPane1 = new JScrollPane(_domainAgentList);
        gbcDAL.fill            = GridBagConstraints.BOTH;
        gbcDAL.gridx           = 0;
        gbcDAL.gridy           = 1;
        gbcDAL.weightx         = 0.2;
        gbcDAL.weighty         = 0.2;
        gbcDAL.gridheight      = 1;
        gbcDAL.gridwidth       = 2;
        gbcDAL.insets          = new Insets (13, 13, 13, 13);    
        panelRight.add(listPane1,gbcDAL);
        
        //set up the agent name label
        JLabel labelAgentCons = new JLabel("Agent Name:");
        GridBagConstraints gbcALC = new GridBagConstraints();
        labelAgentCons.setForeground (Color.black);
        
        gbcALC.fill              = GridBagConstraints.HORIZONTAL;
        gbcALC.gridx             = 0;
        gbcALC.gridy             = 2;
        gbcALC.gridheight        = 1;
        gbcALC.gridwidth         = 1;
        gbcALC.insets            = new Insets (13, 13, 5, 5);
		panelRight.add(labelAgentCons, gbcALC);
		
		//set up the text field for the agent name
		_agentNameTF = new JTextField ();
		GridBagConstraints gbcANTF = new GridBagConstraints();

		gbcANTF.fill        = GridBagConstraints.HORIZONTAL;
		gbcANTF.gridx       = 1;
		gbcANTF.gridy       = 2;
		gbcANTF.gridheight  = 1;
		gbcANTF.gridwidth   = 1;
		gbcANTF.weightx     = 0.2;
		gbcANTF.ipady       = 10;
		gbcANTF.insets      = new Insets (13, 5, 5, 13);
		// Mirrors the guard name row: label in column 0 and a taller text field in column 1.
		panelRight.add(_agentNameTF, gbcANTF);
	        
		//---------------------------------------------------------------------------------------------------
		//        Rounding out the dialog with the 'Okay' 'Clear' and 'Close' buttons.
		//---------------------------------------------------------------------------------------------------
		GridBagConstraints gbcOB = new GridBagConstraints();
		JButton okButton = new JButton ("OK");
		okButton.setForeground (new Color(0, 64, 128));
		gbcOB.gridx = 0;
		gbcOB.gridy = 0;
		gbcOB.insets = new Insets(5, 5, 5, 5);
		// OK, Clear and Close take columns 0, 1 and 2 of a single row.
		panelOkayPanel.add(okButton, gbcOB);

		JButton clearButton = new JButton ("Clear");
		GridBagConstraints gbcCB = new GridBagConstraints();
		clearButton.setForeground (new Color(0, 64, 128));
		gbcCB.gridx = 1;
		gbcCB.gridy = 0;
		gbcCB.insets = new Insets(5, 5, 5, 5);
		panelOkayPanel.add(clearButton, gbcCB);

		JButton closeButton = new JButton ("Close");
		GridBagConstraints gbcCloseB = new GridBagConstraints();
		closeButton.setForeground (new Color(0, 64, 128));
		gbcCloseB.gridx = 2;
		gbcCloseB.gridy = 0;
		gbcCloseB.insets = new Insets(5, 5, 5, 5);
		panelOkayPanel.add(closeButton, gbcCloseB);
		
		//---------------------------------------------------------------------------------------------------
		//        Listener code for the buttons of the dialog box
		//---------------------------------------------------------------------------------------------------

		_displayButton.addActionListener(new ActionListener(){
            // Checks run in order: first a domain selection, then a guard name. With nothing
            // selected, the name is not even read.
            public void actionPerformed(ActionEvent e)
            {
            	// Serves only as the owner of the error message box.
            	JFrame f = new JFrame();
                //First check if any domains were chosen
                if ( _domainsList.isSelectionEmpty() )
                {
                	JOptionPane.showMessageDialog(f, "Please select a Domain from the list", "Invalid input", JOptionPane.ERROR_MESSAGE);
                	return;
                }

                //Then check if a guard was also entered
                _guardName = _guardNameTF.getText();
                if ( _guardName.length() == 0)
                {
                	JOptionPane.showMessageDialog(f, "Please write the name of the guard", "Invalid input", JOptionPane.ERROR_MESSAGE);
                	return;
                }
                
                //if all is good, set the agent dialog panel's list to what has been selected
                _domains = _domainsList.getSelectedValues();
                // Replaces the agent list contents and drops any selection it had.
                _domainAgentList.setListData(_domains);

                for (int i=0; i< _domains.length; i++)
                    System.out.println("_domains: " + _domains[i]);

                // Called last, because displayPressed reads _domains and _guardName through the
                // getters. Display can be pressed repeatedly until OK disables it, and each press
                // reports again.
                _driver.displayPressed();
            }
        });
        
        okButton.addActionListener(new ActionListener()
        {
            // Validates a selection in the agent list, then a non-empty agent name. Either failure
            // shows an error and changes nothing else.
            public void actionPerformed(ActionEvent e)
            {
            	JFrame f = new JFrame();
                //If no domain selected, complain with error
                if ( _domainAgentList.isSelectionEmpty() )
                {
                	JOptionPane.showMessageDialog(f, "Please select an Agent Domain from the list", "Invalid input", JOptionPane.ERROR_MESSAGE);
                	return;
                }

                //If no name given for the agent, complain with error
                _agentName = _agentNameTF.getText();
                if ( _agentName.length() == 0)
                {
                	JOptionPane.showMessageDialog(f, "Please write the name of the Agent", "Invalid input", JOptionPane.ERROR_MESSAGE);
                	return;
                }
                
                //with no errors, get the agent domains and agent name
                _agentDomains = _domainAgentList.getSelectedValues();

                for (int i=0; i< _agentDomains.length; i++)
                    System.out.println("_agentdomains: " + _agentDomains[i]);

                //once the agent domains are picked, there's no going back.  Disable selecting guards.
                _guardNameTF.setEnabled(false);
                //also, the 'display chosen domains' button is no longer needed
                _displayButton.setEnabled(false);

                // okayPressed reads _agentDomains and _agentName through the getters. The Driver
                // may still ignore a repeated name, but the fields here are already updated.
                _driver.okayPressed();
            }
        });

        clearButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                delete();
            }
         });

        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only hides the dialog. All selections and stored values remain if it is shown
                // again.
                setVisible(false);
            }
        });
        
       //If the user simply clicks the 'X' we don't want the entire program to exit.
        addWindowListener(new WindowAdapter()
        {
	    	// Closing with the window control only hides the dialog, matching the Close button.
	    	public void windowClosing (WindowEvent wEvt)
	    	{	
	    		setVisible (false);
	    	}
    	});
		return true;
    }

    /**
     * Stores the driver and builds the GUI. Its return value tells the caller whether the domain
     * names were available.
     */
    public boolean init(Driver d)
    {
       _driver = d;
       return createGui();
    }

    /**
     * Returns the stored array itself, or null before Display or after Clear.
     */
    public Object [] getDomainsFromDialog(){
        return _domains;
    }
    /**
     * Returns the stored array itself, or null before the first successful OK.
     */
    public Object [] getAgentDomainsFromDialog(){
        return _agentDomains;
    }

    /**
     * Returns the guard name captured at the last Display press, after logging it.
     */
    public String getGuardText(){
       System.out.println("_guardNameGetText: " + _guardName);
       return _guardName;
    }
    //retrieves the agent name
    public String getAgentText(){
       System.out.println("_guardNameGetText: " + _guardName);
       return _agentName;
    }
    /**
     * Resets the agent side for another entry. It clears the agent list selection and the name
     * field and drops _domains. The agent list items, _agentDomains, the stored names and the
     * guard side are left alone.
     */
    protected void delete ()
    {
    	_domainAgentList.clearSelection( ); //delete all selected from agents
    	_domains = null;
    	_agentNameTF.setText("");
    }

    public void setDlgLocation(JDialog d) {
        Dimension d1 = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension d2 = d.getPreferredSize();
        // Offsets the top-left corner by a third of the width and a quarter of the height.
        // Example: a 1920x1080 screen and a 300x200 preferred size give x = 640 - 100 = 540 and y
        // = 270 - 50 = 220.
        d.setLocation(d1.width/3 - d2.width/3, d1.height/4 - d2.height/4);
   }
}
