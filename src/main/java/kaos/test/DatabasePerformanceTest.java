/*
 * Builds a Swing control panel that creates test agents and then adds, changes and removes batches
 * of authorization and obligation policies through the KAoS policy management service, timing
 * batches with the shared MetricManager singleton. Button handlers run on the event thread and
 * call the generator methods. These build each policy's ontology description with the policy
 * builders, wrap it in a PolicyMsg, keep it in the policies map under the name Policy_N, and
 * submit it. The static policyCounter numbers policies as they are created. Removal takes the
 * current highest number and change walks upward through changeCounter, so both depend on policies
 * created in this run. After a batch, most handlers poll the metric manager until the expected
 * number of data points has arrived, then log the metric.
 */
package kaos.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import kaos.core.csi.AgentCapability;
import kaos.core.csi.AgentCapabilityImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.PolicyManagement;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.metrics.MetricManager;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.policy.builder.ObligationConstraintsBuilderImpl;
import kaos.test.ontology.TestOntologyConcepts;

public class DatabasePerformanceTest {
	/**
	 * Agent kinds offered by the type combo; createAnAgent maps HUMAN to the Human actor class and
	 * ROBOT to the Robot actor class.
	 */
	private enum AGENT_TYPES {HUMAN, ROBOT}
	private boolean DEBUG = false;
	/**
	 * Shared by every handler: each timed batch logs a label, calls reset, runs, waits on a data
	 * point count where needed, then logs the metric.
	 */
	private static final MetricManager _metricsManager = MetricManager.getInstance();
	
	/**
	 * Drives the random priorities, scopes, subject classes, members, actions and property values.
	 */
	Random random = new Random();
	
	/**
	 * Number of the newest policy still counted. Both policy generators increment it to form the
	 * name Policy_N, and removePolicy decrements it only after a removal call returns normally.
	 */
	private static int policyCounter = 0;
	/**
	 * Number of the last policy changed; the Change policy handler advances it before each change
	 * and keeps it below policyCounter.
	 */
	private static int changeCounter = 0;
	private static int authorizationCounter = 0;
	private static int obligationCounter = 0;
	/**
	 * Every created policy keyed by its Policy_N name; changeProperty and removePolicy read ids
	 * and contents from here, and a later policy with the same number replaces the entry.
	 */
	private HashMap<String, PolicyMsg> policies = new HashMap<String, PolicyMsg> ();
	
	/**
	 * createAnAgent adds every new agent's name to each of these five name lists.
	 */
	private final JComboBox senderCmb = new JComboBox();
	private final JComboBox receiverCmb = new JComboBox();
	/**
	 * The Perform TestAction handler looks up the selected name here in agents.
	 */
	private final JComboBox actorCmb = new JComboBox();
	private final JComboBox requestorCmb = new JComboBox();
	private final JTextField distanceTF = new JTextField (1);
	private final JComboBox loginCmb = new JComboBox ();
	private JRadioButton _randomAuthPoliciesBtn;
	private JRadioButton _equalAuthPoliciesBtn;
	private JFrame _frame;
	/**
	 * Count of test actions, suffixed _1 to _4. Evenly distributed batches must be a multiple of
	 * it, and initComboItems builds the action-based counts from it.
	 */
	private final static int TEST_ACTION_COUNT = 4;
	private JComboBox _numberOfAuthorizationPoliciesCombo;
	private JComboBox _numberOfObligationPoliciesCombo;
	private JRadioButton _randomObligPoliciesBtn;
	private JRadioButton _equalObligPoliciesBtn;
	/**
	 * Agent name to TestAgent; a repeated name replaces the earlier agent, while the combos
	 * receive the name again.
	 */
	private HashMap agents = new HashMap();
	
	
	/**
	 * Builds and shows the window at once; main relies on this and keeps no reference.
	 */
	public DatabasePerformanceTest()
	{
		buildGUI();
	}
	
	/**
	 * One GridBag panel holds rows of buttons and inputs. The single gbc is mutated between adds,
	 * so the gridx, gridy and weightx values at each add decide placement. Each action row resets
	 * gridx to 0 and advances gridy.
	 */
	private void buildGUI()
	{
		JPanel panel = new JPanel();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout (new GridBagLayout());
		panel.setBorder (BorderFactory.createBevelBorder (BevelBorder.RAISED));
		// The panel sits inside a scroll pane, so a window smaller than this size scrolls.
		Dimension dimension = new Dimension(1200, 300);
		panel.setPreferredSize (dimension);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1; gbc.weighty = 0;
		gbc.gridwidth = 2;
		gbc.gridwidth = 1;
		
		//create agents
		final JComboBox typeCmb = new JComboBox();
		typeCmb.addItem (AGENT_TYPES.HUMAN);
		typeCmb.addItem (AGENT_TYPES.ROBOT);
		final JTextField agentNameTF = new JTextField();
		final JTextField agentDomainTF = new JTextField();
		JButton createAnAgentBtn = new JButton ("Create an agent");
        // Creates one agent of the chosen kind; the typed domain becomes its only domain.
        createAnAgentBtn.addActionListener (new ActionListener()
        {
            public void actionPerformed (ActionEvent ae)
			{
            	try
				{
            		createAnAgent ((AGENT_TYPES) typeCmb.getSelectedItem(), 
            				agentNameTF.getText(), agentDomainTF.getText());
            	}
            	catch (Exception ex) { ex.printStackTrace(); }
            }
		});
        gbc.gridx = 0; gbc.gridy++;
        panel.add (createAnAgentBtn, gbc);
        gbc.gridx++;
        panel.add (typeCmb, gbc);
        gbc.gridx++;
        JLabel nameLbl = new JLabel ("name: ");
        nameLbl.setHorizontalAlignment (SwingConstants.RIGHT);
        // Labels get half weight so that more of the spare width goes to the fields; weightx goes
        // back to 1 right after.
        gbc.weightx = .5;
        panel.add (nameLbl, gbc);
        gbc.weightx = 1;
        gbc.gridx++;
        panel.add (agentNameTF, gbc);
        gbc.gridx++;
        JLabel domainLbl = new JLabel ("domain: ");
        domainLbl.setHorizontalAlignment (SwingConstants.RIGHT);
        gbc.weightx = .5;
        panel.add (domainLbl, gbc);
        gbc.weightx = 1;
        gbc.gridx++;
        panel.add (agentDomainTF, gbc);
        JButton createActorBtn = new JButton ("Create an actor");
        // Creates a single robot named bot in TeamA, then logs guardPolicyDBInitializationTime.
        createActorBtn.addActionListener (new ActionListener()
        {
            public void actionPerformed (ActionEvent ae)
			{
            	try
				{
            		createAnAgent (AGENT_TYPES.ROBOT, "bot", "TeamA");
            		_metricsManager.logMetric ("guardPolicyDBInitializationTime");
            	}
            	catch (Exception ex) { ex.printStackTrace(); }
            }
		});
        gbc.gridx = 0; gbc.gridy++;
        panel.add (createActorBtn, gbc);        
        JButton createTeamBtn = new JButton ("Create a team");
        // Creates six agents: one human and one robot in each of TeamA, TeamB and TeamC.
        createTeamBtn.addActionListener (new ActionListener()
        {
            public void actionPerformed (ActionEvent ae)
			{
            	try
				{
            		createAnAgent (AGENT_TYPES.HUMAN, "bob", "TeamA");
            		createAnAgent (AGENT_TYPES.ROBOT, "r1", "TeamA");
            		
            		createAnAgent (AGENT_TYPES.HUMAN, "larry", "TeamB");
            		createAnAgent (AGENT_TYPES.ROBOT, "r2", "TeamB");
            		
            		createAnAgent (AGENT_TYPES.HUMAN, "sam", "TeamC");
            		createAnAgent (AGENT_TYPES.ROBOT, "r3", "TeamC");
            	}
            	catch (Exception ex) { ex.printStackTrace(); }
            }
		});
        gbc.gridx = 0; gbc.gridy++;
        panel.add (createTeamBtn, gbc);
        
        //create authorization policies
        _numberOfAuthorizationPoliciesCombo = new JComboBox();
        _numberOfAuthorizationPoliciesCombo.setEditable (true);
        initComboItems (_numberOfAuthorizationPoliciesCombo, false);
        
        JButton createPoliciesBtn = new JButton ("Create authorization policies");
        createPoliciesBtn.addActionListener (new ActionListener()
        {
            public void actionPerformed (ActionEvent ae)
			{
            	try
				{
            		// The preset items are Integer objects, so the cast unboxes the count.
            		int n = (Integer) _numberOfAuthorizationPoliciesCombo.getSelectedItem();
            		_metricsManager.logString (n + " policies");
            		_metricsManager.reset();
            		// Random mode picks the subject, scope, action and property for each policy.
            		// Otherwise the count must be a multiple of TEST_ACTION_COUNT, or a dialog is
            		// shown instead.
            		if (_randomAuthPoliciesBtn.isSelected()) {
            			generateRandomAuthorizationPolicy (n);
            		} else {
            			generateEvenlyDistributedAuthorizationPolicies (n);
            		}
            	}
            	catch (Exception ex) { ex.printStackTrace(); }
            }
		});
        gbc.gridx = 0; gbc.gridy++;
        panel.add (createPoliciesBtn, gbc);
        gbc.gridx++;
        panel.add (_numberOfAuthorizationPoliciesCombo, gbc);
        
        JPanel radioBtnPanel = new JPanel();
        // Random starts selected, matching the plain count list that initComboItems(false) put in
        // the combo above.
        _randomAuthPoliciesBtn = new JRadioButton ("Random", true);
        _equalAuthPoliciesBtn = new JRadioButton ("Evenly distributed");
        _equalAuthPoliciesBtn.setToolTipText ("An equal number of policies will be "
        		+ "generated for each action type");
        ButtonGroup bg = new ButtonGroup();
        bg.add (_randomAuthPoliciesBtn);
        bg.add (_equalAuthPoliciesBtn);
        radioBtnPanel.add (_randomAuthPoliciesBtn);
        // Selecting a mode refills the count list: plain counts for random, action-count based
        // counts for evenly distributed.
        _randomAuthPoliciesBtn.addItemListener (new ItemListener()
		{
			public void itemStateChanged (ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED) {
					initComboItems (_numberOfAuthorizationPoliciesCombo, false);
				}
			}
		});
        _equalAuthPoliciesBtn.addItemListener (new ItemListener()
		{
			public void itemStateChanged (ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED) {
					initComboItems (_numberOfAuthorizationPoliciesCombo, true);
				}
			}
		});
        radioBtnPanel.add (_equalAuthPoliciesBtn);
        gbc.gridx++;
        panel.add (radioBtnPanel, gbc);
        
        
        //create obligation policies
        _numberOfObligationPoliciesCombo = new JComboBox();
        _numberOfObligationPoliciesCombo.setEditable (true);
        initComboItems (_numberOfObligationPoliciesCombo, false);
        JButton createObligationPoliciesBtn = new JButton ("Create obligation policies");
        createObligationPoliciesBtn.addActionListener (new ActionListener()
        {
            public void actionPerformed (ActionEvent ae)
			{
            	try
				{
            		int n = (Integer) _numberOfObligationPoliciesCombo.getSelectedItem();
					// Only the random branch labels, resets and waits on metrics; the evenly
					// distributed branch below logs no metric.
					if (_randomObligPoliciesBtn.isSelected()) {
	            		_metricsManager.logString (n + " obligation policies");
	            		_metricsManager.reset();
						generateRandomObligation (n);
						
						// Busy-waits on the event thread for n guardAddPolicyTime points, because
						// that timing is recorded apart from this call. A submission that produces
						// no point leaves the loop waiting.
						while (_metricsManager.getDataPointCount ("guardAddPolicyTime") < n) {
							Thread.sleep (1);
						}
						
						// For a one-policy batch, the running total labels the log: total 1 logs
						// first policy, 2 second, 3 third, and larger totals get no label.
						if (n == 1 && policyCounter == 1) {
							_metricsManager.logString ("first policy");
						}
						
						if (n == 1 && policyCounter == 2) {
							_metricsManager.logString ("second policy");
						}
						
						if (n == 1 && policyCounter == 3) {
							_metricsManager.logString ("third policy");
						}
						
						_metricsManager.logMetric ("guardAddPolicyTime");
						
					} else {
						// Example: n = 8 gives numOfEachAction 2. For each of the four actions, j
						// runs 1 then 0, producing one obligation with value_1 at priority 1 and
						// one with value_2 at priority 0. Each trigger is the numbered action, and
						// the obligated action is TestOntologyConcepts.TestAction.
						if (n % TEST_ACTION_COUNT == 0) { //must be divisible by custom action count
							int numOfEachAction = n / TEST_ACTION_COUNT;
							String baseActionName = TestOntologyConcepts.TestAction();
							for (int i = 1; i <= TEST_ACTION_COUNT; i++) {
								String actionName = baseActionName + "_" + i;
								String propValue = TestOntologyConcepts.value_1();
								for (int j = numOfEachAction - 1; j >= 0; j--) {
									// Only the last policy of each action, where j is 0, uses
									// value_2; the others keep value_1.
									if (j == 0) { propValue = TestOntologyConcepts.value_2(); }
									generateObligationPolicy (ActorConcepts.Actor(),
											"Actor Class",
											actionName,
											propValue,
											TestOntologyConcepts.TestAction,
											j);
								}
							}
							
						} else {
							JOptionPane.showMessageDialog (_frame, "Number of policies must be evenly divisible by number of actions (" + TEST_ACTION_COUNT + ")");
						}
					}
            	}
            	catch (Exception ex) { ex.printStackTrace(); }
            }

        });
        gbc.gridx = 0; gbc.gridy++;
        panel.add (createObligationPoliciesBtn, gbc);
        gbc.gridx++;
        panel.add (_numberOfObligationPoliciesCombo, gbc);
        
        JPanel obligRadioBtnPanel = new JPanel();
        _randomObligPoliciesBtn = new JRadioButton ("Random", true);
        _equalObligPoliciesBtn = new JRadioButton ("Evenly distributed");
        _equalObligPoliciesBtn.setToolTipText ("An equal number of policies will be "
        		+ "generated for each action type");
        ButtonGroup obligBg = new ButtonGroup();
        obligBg.add (_randomObligPoliciesBtn);
        obligBg.add (_equalObligPoliciesBtn);
        obligRadioBtnPanel.add (_randomObligPoliciesBtn);
        _randomObligPoliciesBtn.addItemListener (new ItemListener()
		{
			public void itemStateChanged (ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED) {
					initComboItems (_numberOfObligationPoliciesCombo, false);
				}
			}
		});
        _equalObligPoliciesBtn.addItemListener (new ItemListener()
		{
			public void itemStateChanged (ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED) {
					initComboItems (_numberOfObligationPoliciesCombo, true);
				}
			}
		});
        obligRadioBtnPanel.add (_equalObligPoliciesBtn);
        gbc.gridx++;
        panel.add (obligRadioBtnPanel, gbc);
        
        JComboBox numberOfRemovedPoliciesCombo = new JComboBox();
        numberOfRemovedPoliciesCombo.setEditable (true);
        initComboItems (numberOfRemovedPoliciesCombo, false);
        JButton removePoliciesBtn = new JButton ("Remove policies");
        removePoliciesBtn.addActionListener (new ActionListener()
        {
            public void actionPerformed (ActionEvent ae)
			{
            	try
				{
            		int n = (Integer) numberOfRemovedPoliciesCombo.getSelectedItem();
            		_metricsManager.logString (n + " policies");
            		_metricsManager.reset();
            		int removed = 0;
            		// Each call removes the current highest-numbered policy, and it counts as
            		// removed only if policyCounter dropped. If no Policy_N entry exists for that
            		// number, removePolicy throws, and the catch below ends the batch without
            		// logging the metric.
            		for (int i = 0; i < n; i++) {
            			int before = policyCounter;
            			removePolicy();
            			if (policyCounter < before) { removed++; }
            		}
            		
            		// Waits until one guardRemovePolicyTime data point exists per removal that
            		// succeeded, since the timings are recorded apart from removePolicy. A removal
            		// that throws records nothing and is not counted.
            		while (_metricsManager.getDataPointCount ("guardRemovePolicyTime") < removed) {
            			Thread.sleep (1);
            		}
            		_metricsManager.logMetric ("guardRemovePolicyTime");
            	}
            	catch (Exception ex) { ex.printStackTrace(); }
            }
		});
        gbc.gridx = 0; gbc.gridy++;
        panel.add (removePoliciesBtn, gbc);
        gbc.gridx++;
        panel.add (numberOfRemovedPoliciesCombo, gbc);
        
        JComboBox numberOfChangedPolicies = new JComboBox();
        numberOfChangedPolicies.setEditable (true);
        initComboItems (numberOfChangedPolicies, false);
        JButton changePolicyBtn = new JButton ("Change policy");
        changePolicyBtn.addActionListener (new ActionListener()
        {
			public void actionPerformed (ActionEvent ae)
			{
				try
				{
					int n = (Integer) numberOfChangedPolicies.getSelectedItem();
					_metricsManager.logString (n + " policies");
            		_metricsManager.reset();
					// Changes go to policies 1, 2, 3 and onward across clicks, and a number must
					// stay below policyCounter. Example: with policyCounter 5 and changeCounter 0,
					// a request for 10 changes policies 1 to 4. At i = 4 it sets n to 3, restores
					// changeCounter to 4 and stops.
					for (int i = 0; i < n; i++) {
						changeCounter++;
						if (changeCounter >= policyCounter) {
							System.out.println ("Not enough policies to update");
							n = i - 1;
							changeCounter--;
							break;
						}
						changeProperty (changeCounter);
					}
					
					// Busy-waits on the event thread until n guardChangePolicyTime points exist,
					// then logs them.
					while (_metricsManager.getDataPointCount ("guardChangePolicyTime") < n) {
						Thread.sleep (1);
					}
					_metricsManager.logMetric ("guardChangePolicyTime");
				}
				catch (Exception ex) { ex.printStackTrace(); }
			}
		});
        gbc.gridx = 0; gbc.gridy++;
        panel.add (changePolicyBtn, gbc);
        gbc.gridx++;
        panel.add (numberOfChangedPolicies, gbc);
        
        
        
        JComboBox numberOfTestActions = new JComboBox();
        numberOfTestActions.setEditable (true);
        initComboItems (numberOfTestActions, false);
        JComboBox actionNameCombo = new JComboBox();
        actionNameCombo.addItem (TestOntologyConcepts.TestAction_1());
        actionNameCombo.addItem (TestOntologyConcepts.TestAction_2());
        actionNameCombo.addItem (TestOntologyConcepts.TestAction_3());
        actionNameCombo.addItem (TestOntologyConcepts.TestAction_4());
        final JComboBox propertyValueCombo = new JComboBox();
        // The literal "null" entry stands for performing the action with no test property.
        propertyValueCombo.addItem ("null");
        propertyValueCombo.addItem (TestOntologyConcepts.value_1());
        propertyValueCombo.addItem (TestOntologyConcepts.value_2());
        final JButton testActionBtn = new JButton ("Perform TestAction");
        testActionBtn.addActionListener (new ActionListener()
        {
        	public void actionPerformed (ActionEvent ae)
        	{
        		// With no agent created, this is null, and the call below throws a
        		// NullPointerException. That lands in the generic catch, so the iteration is not
        		// counted as completed.
        		TestAgent agent = (TestAgent) agents.get (actorCmb.getSelectedItem());
        		int n = (Integer) numberOfTestActions.getSelectedItem();
        		_metricsManager.logString (n + " policies");
        		_metricsManager.reset();
        		int completed = 0;
        		for (int i = 0; i < n; i++)
        		{
        			String actionName = (String) actionNameCombo.getSelectedItem();
        			String propertyValue = (String) propertyValueCombo.getSelectedItem();
        			if (propertyValue.equals ("null")) { propertyValue = null; }
        			
		        	// The timing spans the whole TestAction call, so allowed and denied attempts
		        	// are both measured.
		        	long startTime = System.currentTimeMillis();
	        		try
	        		{
	        			agent.TestAction (actionName, propertyValue);
	        			testActionBtn.setBackground (Color.green);
	        			completed++;
	        		}
	        		catch (Exception ex)
					{
						// A KAoSSecurityException means the check ran and denied the action: the
						// button turns red and the check counts as completed. Success turns it
						// green, and any other exception is printed and not counted.
						if (ex instanceof KAoSSecurityException) {
							testActionBtn.setBackground (Color.red);
							completed++;
						} else {
							ex.printStackTrace();
						}
					}
	        		
	        		long stopTime = System.currentTimeMillis();
	        		// One checkPermission point per iteration is added here directly, so this
	        		// metric needs no wait.
	        		_metricsManager.add ("checkPermission", stopTime - startTime);
        		}
        		_metricsManager.logString (n + " actions");
        		_metricsManager.logMetric ("checkPermission");
        		
        		// Each check is expected to produce one guardGetSortedAuthorizationsTime data
        		// point. This loop busy-waits on the event thread until one point exists per
        		// completed check.
        		while (_metricsManager.getDataPointCount ("guardGetSortedAuthorizationsTime") < completed) {
        			try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
        		}
        		_metricsManager.logMetric ("guardGetSortedAuthorizationsTime");
        	}
        });
        gbc.weightx = 1;
        gbc.gridx = 0; gbc.gridy++;
        panel.add (testActionBtn, gbc);
        gbc.gridx++;
        panel.add (numberOfTestActions, gbc);
        JLabel actorLbl = new JLabel ("actor: ");
        actorLbl.setHorizontalAlignment (SwingConstants.RIGHT);
        gbc.gridx++;
        panel.add (actorLbl, gbc);
        gbc.gridx++;
        panel.add (actorCmb, gbc);
        JLabel actionLbl = new JLabel ("action: ");
        actionLbl.setHorizontalAlignment (SwingConstants.RIGHT);
        gbc.gridx = 2; gbc.gridy++;
        panel.add (actionLbl, gbc);
        gbc.gridx++;
        panel.add (actionNameCombo, gbc);
        JLabel propertyLbl = new JLabel ("property: ");
        propertyLbl.setHorizontalAlignment (SwingConstants.RIGHT);
        gbc.gridx = 2; gbc.gridy++;
        panel.add (propertyLbl, gbc);
        gbc.gridx++;
        panel.add (propertyValueCombo, gbc);
        
		JFrame f = new JFrame ("Database Performance Test Manager");
        f.addWindowListener (new WindowAdapter()
		{
        	// Closing the window ends the JVM.
        	public void windowClosing (WindowEvent e) { System.exit(0); }
		});
        f.getContentPane().add (new JScrollPane (panel), BorderLayout.CENTER);
        f.pack();
        f.setVisible(true);
        // Kept as the parent for the divisibility message dialogs.
        _frame = f;
	}
	
	/**
	 * Replaces the items with selectable counts. Action-based mode gives 1, then 4 doubled nine
	 * times: 1, 4, 8, 16 up to 2048, eleven items. All are multiples of TEST_ACTION_COUNT except
	 * the leading 1, which the evenly distributed paths reject with a dialog. Plain mode gives 1,
	 * 10, 20, 30, 40, 50 and 100.
	 */
	private void initComboItems (JComboBox box, boolean basedOnActionCount)
	{
		box.removeAllItems();
		if (basedOnActionCount) {
			box.addItem (1);
			int num = TEST_ACTION_COUNT;
			for (int i = 0; i < 10; i++) {
				box.addItem (num);
				num *= 2;
			}
		} else { 
			box.addItem (1);
			box.addItem (10);
			box.addItem (20);
			box.addItem (30);
			box.addItem (40);
			box.addItem (50);
			box.addItem (100);
		}
	}
	
	/**
	 * Builds a TestAgent of the given kind with a one-element domain list and registers it with
	 * KAoS, printing any failure. It then records the agent by name and adds the name to every
	 * name combo.
	 */
	private void createAnAgent (AGENT_TYPES type, String name, String domain)
	{	
		Vector domains = new Vector();
		domains.add (domain);
		
		TestAgent agent = null;
		try
		{
			if (type == AGENT_TYPES.HUMAN) {
				agent = new TestAgent (name, domains, ActorConcepts.Human());
			} else if (type ==AGENT_TYPES.ROBOT) {
				agent = new TestAgent (name, domains, ActorConcepts.Robot());
			} else {
				System.err.println ("type not valid: " + type);
				return;
			}
		}
		catch (Throwable e) { e.printStackTrace(); }
	
		try { agent.registerWithKAoS(); } catch (Exception ex) { ex.printStackTrace(); }
	
		agents.put (name, agent);
		
		senderCmb.addItem (name);
		receiverCmb.addItem (name);
		actorCmb.addItem (name);
		requestorCmb.addItem (name);
		loginCmb.addItem (name);
	}
	
	/**
	 * Finds directory entries whose ontological type names include type. With capability "ANY" it
	 * returns them as they are. Otherwise it queries again and keeps the first result's entries
	 * whose nickname appears in the second result. An entry is added once per nickname match.
	 */
	private List<KAoSAgentDescription> queryForAgents (String type, String capability)
	{
		QueryRegistration query = null;
		try {
			query = CSIFactory.getQueryRegistration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Hashtable searchAttributes = new Hashtable();
		String key = "kaos.core.service.directory.entity-ontological-type.names";
		Vector ontNames = new Vector();
		ontNames.add (type);
		searchAttributes.put (key, ontNames);
		List<KAoSAgentDescription> typeResult = null;
		try {
			typeResult = query.getActorsWithAttributes(searchAttributes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// capability must be non-null, since equals is called on it.
		if (capability.equals ("ANY")) return typeResult;
		
		key = "kaos.core.service.directory.Agent-Capabilities";
		AgentCapability ac = new AgentCapabilityImpl();
		ac.setName (capability);
		ArrayList capabilities = new ArrayList();
		capabilities.add (ac);
		// The table still holds the type key, so the second query filters by type and capability
		// together.
		searchAttributes.put (key, capabilities);
		List<KAoSAgentDescription> capabilityResult = null;
		try {
			capabilityResult = query.getActorsWithAttributes(searchAttributes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		List<KAoSAgentDescription> queryResult = new ArrayList();
		// If either query threw, its result stays null and this loop throws a
		// NullPointerException.
		for (KAoSAgentDescription desc : typeResult)
		{
			for (KAoSAgentDescription desc2 : capabilityResult)
			{
				if (desc2.getAgentNickname().equals (desc.getAgentNickname())) {
					queryResult.add (desc);
				}
			}
		}
		
		return queryResult;
	}
	
	/**
	 * For each policy it picks a priority from 1 to 5, a scope, a subject, one of the four actions
	 * and a property that may be null, then creates a negative authorization. A count below 1
	 * creates nothing.
	 */
	public void generateRandomAuthorizationPolicy (int numberOfPolicies)
	{
		if (numberOfPolicies < 1) { return; }
    	for (int i = 0; i < numberOfPolicies; i++)
    	{
			int policyPriority = generateRandomPriority();
    		String subjectScope = getRandomScope();
    		String subjectID = null;
    		// If no class has any members, the subject is a random class, as for class scope.
    		if (subjectScope != "Actor Class" && !anyClassHasMembers()) { subjectScope = "Actor Class"; }
    		// Agent scope names one member by its entity name; class scope names a class.
    		if (subjectScope != "Actor Class") {
    			KAoSAgentDescription agentDescription = null;
    			// Retries with a new random class until one has members; some class has members
    			// here, so the loop ends.
    			while (agentDescription == null) {
    				String subjectClass = generateRandomSubjectClass();
    				agentDescription = generateRandomInstanceFromClass (subjectClass);
    			}
    			subjectID = agentDescription.getEntityNameAsString();
    		} else {
    			subjectID = generateRandomSubjectClass();
    		}
    		String action = generateRandomAction();
    		String propertyValue = generateRandomProperty();
    		generateAuthorizationPolicy (subjectID, subjectScope, action, propertyValue, policyPriority);
    	}
		
	}
	
	/**
	 * Example: 12 gives 3 per action. For each action, j runs 2, 1, 0, giving priorities 2 and 1
	 * with value_1 and priority 0 with value_2. Every subject is the Actor class with class scope.
	 */
	public void generateEvenlyDistributedAuthorizationPolicies (int numberOfPolicies)
	{
		if (numberOfPolicies < 1) { return; }
		
		if (numberOfPolicies % TEST_ACTION_COUNT == 0) { //must be divisible by custom action count
			int numOfEachAction = numberOfPolicies / TEST_ACTION_COUNT;
			String baseActionName = TestOntologyConcepts.TestAction();
			for (int i = 1; i <= TEST_ACTION_COUNT; i++) {
				String actionName = baseActionName + "_" + i;
				String propValue = TestOntologyConcepts.value_1();
				for (int j = numOfEachAction - 1; j >= 0; j--) {
					if (j == 0) { propValue = TestOntologyConcepts.value_2(); }
					generateAuthorizationPolicy (ActorConcepts.Actor(),
							"Actor Class",
							actionName, 
							propValue,
							j);
				}
			}
			
		} else {
			JOptionPane.showMessageDialog (_frame, "Number of policies must be evenly divisible by number of actions (" + TEST_ACTION_COUNT + ")");
		}
	}
	
	/**
	 * Builds a negative authorization for action by subject. Its control class extends action,
	 * restricts performedBy, and adds hasTestProperty only when propValue is non-null. The OWL is
	 * wrapped in a PolicyMsg, stored and submitted. The counter advances before anything can fail,
	 * so a failed build still uses its number and leaves no Policy_N entry.
	 */
	public void generateAuthorizationPolicy (String subject, String subjectScope, 
			String action, String propValue, int priority)
	{
		try
		{
			policyCounter++;
			System.out.println ("creating policy " + policyCounter);
			String policyName = "Policy_" + policyCounter;
			String policyDescription = "This is the " + policyCounter + " policy ";
			// The generated id also goes into the control class name, tying that class to this
			// policy.
			String policyID = "urn:KAoS#policy-" + UniqueIdentifier.GenerateUID();

			KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl 
			(KAoSPolicyBuilderUtil.generateClassNameForPolicy (action, "Control", policyID));
			controls.setMainSuperClass (action);
			// Only the scope "Agent" restricts performedBy to the single subject instance; any
			// other scope restricts it to the subject class.
			if (subjectScope.equals ("Agent")) {
				controls.addPropertyRangeInstance (ActionConcepts.performedBy(), 
						subject);
			} else {
				controls.setPropertyRangeClass (ActionConcepts.performedBy(), 
						subject);
			}
			if (propValue != null)
			{
				controls.addPropertyRangeInstance (TestOntologyConcepts.hasTestProperty(), 
					propValue);
			}
			
			KAoSPolicyBuilder damlPolicyBuilder = new KAoSPolicyBuilderImpl();
			String modality = PolicyConcepts.NegAuthorizationPolicy();
			damlPolicyBuilder.setPolicyIDAndModalityType (policyID, modality);
			damlPolicyBuilder.setPolicyName (policyName);
			damlPolicyBuilder.setPriority (priority);

			damlPolicyBuilder.setControlActionClass (controls);
			
			// The subject string serves as both subject id and subject name.
			SubjectMsg subjectMsg = new SubjectMsg (subject, subject, subjectScope);
			Vector subjects = new Vector();
			subjects.addElement (subjectMsg);
			
			PolicyMsg policyMsg = new PolicyMsg
			(policyID, policyName, policyDescription, action, "", 
					subjects, true);
			policyMsg.setModality (modality);
			policyMsg.setPriority (priority);
			policyMsg.setOntologyPolicy (damlPolicyBuilder.getOWL());
			
			// Stored before submission, so the entry exists for later change or removal even if
			// addPolicy throws.
			policies.put (policyMsg.getName(), policyMsg);

    		PolicyManagement pm = CSIFactory.getPolicyManagement();
			pm.addPolicy (policyMsg);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * nextInt(5) gives 0 to 4, so the priority is 1 to 5, each equally likely.
	 */
	private int generateRandomPriority()
	{
		int priority = random.nextInt(5);
		priority++;
		return priority;
	}
	
	/**
	 * "Actor Class" and "Agent" are equally likely, and the literals themselves are returned,
	 * which the callers' != checks depend on.
	 */
	private String getRandomScope()
	{
		String subjectScope = "Actor Class";
		boolean classScope = random.nextBoolean();
		if (!classScope) { 
			subjectScope = "Agent"; 
		}
		return subjectScope;
	}
	
	/**
	 * The candidates are each non-policy root domain's members class plus Human and Robot, chosen
	 * uniformly. The list is never empty because two entries are always appended.
	 */
	private String generateRandomSubjectClass()
	{
		List<String> domains = queryForDomains(); 
		domains.add (ActorConcepts.Human());
		domains.add (ActorConcepts.Robot());
		int index = random.nextInt (domains.size());
		return domains.get(index);
	}
	
	/**
	 * Returns on the first candidate class that yields a member. It guards the retry loops in the
	 * random generators, which would otherwise never exit with no members anywhere.
	 */
	private boolean anyClassHasMembers()
	{
		List<String> classes = queryForDomains();
		classes.add (ActorConcepts.Human());
		classes.add (ActorConcepts.Robot());
		for (String c : classes) {
			if (generateRandomInstanceFromClass (c) != null) { return true; }
		}
		return false;
	}
	
	/**
	 * Class names containing KAoSGroup are resolved through group membership, others through
	 * ontological type. The method returns one member chosen uniformly, or null when the query
	 * failed or found none.
	 */
	private KAoSAgentDescription generateRandomInstanceFromClass (String className)
	{
		List<KAoSAgentDescription> agentsOfClass = null;
		if (className.contains ("KAoSGroup")) {
			agentsOfClass = queryForAgentsInDomain (className);
			System.out.println ("no members in domain " + className);
		} else {
			agentsOfClass = queryForAgentsOfType (className);
			System.out.println ("no members found for " + className);
		}
		
		if (agentsOfClass == null || agentsOfClass.size() == 0) {
			return null;
		}
		System.out.println ("found " + agentsOfClass.size() + " " + className);
		int actionID = random.nextInt(agentsOfClass.size());
		return agentsOfClass.get(actionID);
	}
	
	/**
	 * nextInt(4) yields 0 to 3, so each of the four numbered actions has a quarter chance and the
	 * base action assigned first is always replaced.
	 */
	private String generateRandomAction()
	{
		String action = TestOntologyConcepts.TestAction();
		int actionID = random.nextInt (TEST_ACTION_COUNT);
		if (actionID == 0) { action = TestOntologyConcepts.TestAction_1(); }
	    if (actionID == 1) { action = TestOntologyConcepts.TestAction_2(); }
	    if (actionID == 2) { action = TestOntologyConcepts.TestAction_3(); }
	    if (actionID == 3) { action = TestOntologyConcepts.TestAction_4(); }
	    return action;
	}
	
	/**
	 * nextInt(3) gives null for 0, value_1 for 1 and value_2 for 2, each a third.
	 */
	private String generateRandomProperty()
	{
		String property = null;
		int actionID = random.nextInt(3);
		if (actionID == 1) { property = TestOntologyConcepts.value_1(); }
	    if (actionID == 2) { property = TestOntologyConcepts.value_2(); }
	    return property;
	}
	
	/**
	 * Picks subjects the same way as generateRandomAuthorizationPolicy. The trigger action,
	 * trigger property and obligated action are drawn independently, so the two actions can be the
	 * same.
	 */
	public void generateRandomObligation (int numberOfPolicies) 
	{
		if (numberOfPolicies < 1) { return; }
		
		for (int i = 0; i < numberOfPolicies; i++)
		{
			int policyPriority = generateRandomPriority();
    		String subjectScope = getRandomScope();
    		String subjectID = null;
    		if (subjectScope != "Actor Class" && !anyClassHasMembers()) { subjectScope = "Actor Class"; }
			if (subjectScope != "Actor Class") {
	    		KAoSAgentDescription agentDescription = null;
	    		while (agentDescription == null) {
	    			String subjectClass = generateRandomSubjectClass();
	    			agentDescription = generateRandomInstanceFromClass (subjectClass);
	    		}
	    		subjectID = agentDescription.getEntityNameAsString();
    		} else {
    			subjectID = generateRandomSubjectClass();
    		}
    		String triggerAction = generateRandomAction();
    		String triggerPropValue = generateRandomProperty();
    		String obligatedAction = generateRandomAction();
    		generateObligationPolicy (subjectID, subjectScope, triggerAction, 
    				triggerPropValue, obligatedAction, policyPriority);
		}
	}
	
	/**
	 * Returns the group members of domain, or null if either the factory or the query throws; a
	 * failed factory leaves query null, and the second catch prints the resulting exception.
	 */
	private List<KAoSAgentDescription> queryForAgentsInDomain (String domain)
	{
		QueryRegistration query = null;
		try {
			query = CSIFactory.getQueryRegistration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		List<KAoSAgentDescription> domainMembers = null;
		try {
			domainMembers = query.getGroupMembers (domain);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return domainMembers;
	}
	
	/**
	 * Same type lookup as the first step of queryForAgents, returning null on failure.
	 */
	private List<KAoSAgentDescription> queryForAgentsOfType (String type)
	{
		QueryRegistration query = null;
		try {
			query = CSIFactory.getQueryRegistration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Hashtable searchAttributes = new Hashtable();
		String key = "kaos.core.service.directory.entity-ontological-type.names";
		Vector ontNames = new Vector();
		ontNames.add (type);
		searchAttributes.put (key, ontNames);
		List<KAoSAgentDescription> typeResult = null;
		try {
			typeResult = query.getActorsWithAttributes(searchAttributes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return typeResult;
	}
	
	/**
	 * Lists root domains, skipping names containing "Policy", and turns each into a members class
	 * name by replacing every "#". For example, "ns#TeamA" becomes "nsGroup#MembersOfDomainTeamA".
	 * Each call returns a new mutable list, which callers extend with Human and Robot. On failure
	 * it returns whatever was added before the exception.
	 */
	private List<String> queryForDomains()
	{
		List<String> domainClasses = new ArrayList();
		try
		{
			QueryRegistration query = CSIFactory.getQueryRegistration();
			List<String> domains = query.getRootDomains();
			for (String domain : domains)
			{
				if (!domain.contains ("Policy")) {
					String domainClass = domain.replace ("#", "Group#MembersOfDomain");
					domainClasses.add (domainClass);
					System.out.println ("added " + domainClass);
				}
			}
			return domainClasses;
		}
		catch (Exception e) { e.printStackTrace(); }
		return domainClasses;
	}
	
	/**
	 * Numbers the policy like generateAuthorizationPolicy and builds a positive obligation through
	 * createObligationPolicy, with the subject as both id and name, then stores and submits it. If
	 * createObligationPolicy returns null, getName throws inside the try, so nothing is stored or
	 * submitted.
	 */
	public void generateObligationPolicy (String subjectID, String subjectScope, String triggerAction,
			String triggerPropValue, String obligatedAction, int priority)
	{
		policyCounter++;
		System.out.println ("creating policy " + policyCounter);
		String policyName = "Policy_" + policyCounter;
		String policyDescription = "This is the " + policyCounter + " policy ";
		String modality = PolicyConcepts.PosObligationPolicy();
		PolicyMsg policyMsg = createObligationPolicy (policyName, policyDescription, priority,
				subjectScope, subjectID, subjectID, 
				obligatedAction, triggerAction, triggerPropValue, modality);
		try 
		{
			policies.put (policyMsg.getName(), policyMsg);
			PolicyManagement pm = CSIFactory.getPolicyManagement();
			pm.addPolicy (policyMsg);
		} 
		catch (Exception xcp) { xcp.printStackTrace(); }
	}
	
	/**
	 * Builds a control class for the obligated action and a trigger class for the trigger action,
	 * both restricted by performedBy to the subject. The trigger also carries hasTestProperty. A
	 * FinishBeforeRefActionStart obligation constraint is added. The message's action is the
	 * trigger action. Returns null if building throws.
	 */
	public PolicyMsg createObligationPolicy (String policyName, String policyDescription, int policyPriority,
			String subjectScope, String subjectID, String subjectName, String action, 
			String triggerAction, String triggerPropValue, String modality)
	{
		String policyID = "urn:KAoS#policy-" + UniqueIdentifier.GenerateUID();
		
		try
		{
			KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl 
			(KAoSPolicyBuilderUtil.generateClassNameForPolicy (action, "Control", policyID));
			controls.setMainSuperClass (action);
			
			// Here only "Actor Class" means a class restriction, and any other scope treats the
			// subject as an instance. generateAuthorizationPolicy instead tests for "Agent".
			if (subjectScope.equals ("Actor Class")) {
				controls.setPropertyRangeClass (ActionConcepts.performedBy(), subjectID);
			} else {
				controls.addPropertyRangeInstance (ActionConcepts.performedBy(), subjectID);
			}
			
			KAoSPolicyBuilder damlPolicyBuilder = new KAoSPolicyBuilderImpl();
			damlPolicyBuilder.setPolicyIDAndModalityType (policyID, PolicyConcepts.PosObligationPolicy());
			damlPolicyBuilder.setPolicyName (policyName);
			damlPolicyBuilder.setPriority (policyPriority);
		
			KAoSOntClassBuilder trigger = new KAoSOntClassBuilderImpl
			(KAoSPolicyBuilderUtil.generateClassNameForPolicy (triggerAction, "Control", policyID));
			trigger.setMainSuperClass (triggerAction);
			if (subjectScope.equals ("Actor Class")) {
				trigger.setPropertyRangeClass (ActionConcepts.performedBy(), subjectID);
			} else {
				trigger.addPropertyRangeInstance (ActionConcepts.performedBy(), subjectID);
			}
			trigger.addPropertyRangeInstance (TestOntologyConcepts.hasTestProperty(), triggerPropValue);
			damlPolicyBuilder.setTriggerActionClass (trigger);
			
			// The obligation constraint class is named from the base class and this policy's id,
			// so each policy gets its own.
			String baseClass = PolicyConcepts.FinishBeforeRefActionStart();
			String className =
				KAoSPolicyBuilderUtil.generateClassNameForPolicy (baseClass,
						"ObligationConstraint",
						policyID);
			
			ObligationConstraintsBuilderImpl builder = new ObligationConstraintsBuilderImpl (className);								
			// A failure here is printed and the builder is still attached to the policy.
			try {
				builder.setMainSuperClass (baseClass);
			}
			catch (Exception xcp)
			{
				xcp.printStackTrace();
			}
			
			damlPolicyBuilder.setObligationConstraints (builder);
			damlPolicyBuilder.setControlActionClass (controls);
		
			SubjectMsg subjectMsg = new SubjectMsg (subjectID, subjectName, subjectScope);
			Vector subjects = new Vector();
			subjects.addElement (subjectMsg);
			
			PolicyMsg policyMsg =  new PolicyMsg (policyID, policyName, policyDescription,
					triggerAction, "", subjects, true);
			policyMsg.setModality (modality);
			policyMsg.setPriority (policyPriority);
			policyMsg.setOntologyPolicy (damlPolicyBuilder.getOWL());
				
			return policyMsg;
				
		} catch (Exception e) { e.printStackTrace(); }
		return null;
	}
	
	/**
	 * Replaces policy Policy_N with a negative authorization on its stored action, performed by
	 * Robot with destination Human. The control class is named with the policy id, and the subject
	 * is the Robot class. It keeps the old id, name, description, modality and priority and
	 * submits through changePolicy. A missing entry makes getId throw inside the try, which is
	 * printed.
	 */
	public void changeProperty (int policyNumber)
	{
		System.out.println ("changing property of " + policyNumber);
		String policyName = "Policy_" + policyNumber;
		PolicyMsg policyMsg = policies.get (policyName);
		try
		{
			KAoSOntClassBuilder controls = new KAoSOntClassBuilderImpl (policyMsg.getId());
			controls.setMainSuperClass (policyMsg.getType());
			controls.setPropertyRangeClass (ActionConcepts.performedBy(), ActorConcepts.Robot());
			
			KAoSPolicyBuilder damlPolicyBuilder = new KAoSPolicyBuilderImpl();
			damlPolicyBuilder.setPolicyIDAndModalityType (policyMsg.getId(), PolicyConcepts.NegAuthorizationPolicy());
			damlPolicyBuilder.setPolicyName (policyName);
			damlPolicyBuilder.setPriority (policyMsg.getPriority());
			controls.setPropertyRangeClass (ActionConcepts.hasDestination(), ActorConcepts.Human());
			damlPolicyBuilder.setControlActionClass (controls);
		
			SubjectMsg subjectMsg = new SubjectMsg (ActorConcepts.Robot(), 
					ActorConcepts.Robot(), "Actor Class");
			Vector subjects = new Vector();
			subjects.addElement (subjectMsg);
			
			PolicyMsg policyMsg2 =  new PolicyMsg (policyMsg.getId(), 
					policyMsg.getName(), policyMsg.getDescription(),
					policyMsg.getType(), "", subjects, true);
			policyMsg2.setModality (policyMsg.getModality());
			policyMsg2.setPriority (policyMsg.getPriority());
			policyMsg2.setOntologyPolicy (damlPolicyBuilder.getOWL());
				
			PolicyManagement pm = CSIFactory.getPolicyManagement();
			pm.changePolicy (policyMsg2);
			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Removes the policy numbered policyCounter. The counter drops only when removePolicy returns
	 * normally, so a failed removal leaves the same number for the next try. The lookup sits
	 * outside the try, so a missing entry throws to the caller. The map entry is kept after
	 * removal.
	 */
	public void removePolicy()
	{
		System.out.println ("removing policy " + policyCounter);
		String policyName = "Policy_" + policyCounter;
		String policyID = policies.get (policyName).getId();
		try {
			PolicyManagement pm = CSIFactory.getPolicyManagement();
			pm.removePolicy (policyID);
			policyCounter--; 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opening the window is all main does; the Swing frame keeps the program running until it is
	 * closed.
	 */
	public static void main (String[] args) throws Exception
	{
		new DatabasePerformanceTest();
	}
}
