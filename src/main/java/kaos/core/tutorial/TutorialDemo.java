/*
 * Builds a Swing window that creates tutorial agents, registers them with KAoS and lets the user
 * drive them through messages, actions, login and state changes, showing each outcome by button
 * colour. createAnAgent builds a SimpleAgentHuman or SimpleAgentRobot, registers it, stores it in
 * the agents map under its name and appends that name to the agent list and to the sender,
 * receiver, performer, requestor and login combo boxes. The action buttons read a name from one of
 * those combos and look the agent up in the map, so an agent must be created before it can act.
 * queryForAgents asks the KAoS query registration for actors by ontological type and, unless the
 * capability choice is "ANY", intersects that result with a capability query by nickname. Closing
 * the window exits the process.
 */
package kaos.core.tutorial;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import kaos.core.csi.AgentCapability;
import kaos.core.csi.AgentCapabilityImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.EntityConcepts;

/**
 * Demonstrates the KAoS tutorial application.
 */
public class TutorialDemo {

    private boolean DEBUG = false;
    /**
     * The list fields and their models are assigned in buildAgentsPanel and buildQueryPanel, which
     * buildGUI calls, so they are usable only after the window is built.
     */
    private JList agentList;
    private DefaultListModel agentListModel;
    private JList queryResultList;
    private DefaultListModel queryResultListModel;
    /**
     * Filled by createAnAgent with each agent name; the selected name is the key into agents for
     * the sender of a message or communication action.
     */
    private final JComboBox senderCmb = new JComboBox();
    private final JComboBox receiverCmb = new JComboBox();
    /**
     * The performer is the agent that moves; only the requestor's name string is passed to Move.
     */
    private final JComboBox performerCmb = new JComboBox();
    private final JComboBox requestorCmb = new JComboBox();
    /**
     * Read with Double.parseDouble when Move is pressed, so text such as "abc" throws inside the
     * handler and is caught there.
     */
    private final JTextField distanceTF = new JTextField("1.0");
    /**
     * Selects the agent for both the Login and the Update State buttons.
     */
    private final JComboBox loginCmb = new JComboBox();
    private final JComboBox newStateCmb = new JComboBox();

    /**
     * Maps agent name to SimpleAgent; creating a second agent with the same name replaces the map
     * entry while the name is appended again to the lists and combos.
     */
    private HashMap agents = new HashMap();

    /**
     * Starts the GUI.
     */
    public TutorialDemo() {
        // Building the GUI also packs and shows the frame, so constructing the object opens the
        // window.
        buildGUI();
    }

    /**
     * Lays out one row per action in a GridBagLayout, each row starting at gridx 0 with gridy
     * advanced, then adds the agents and query result panels on a final row.
     */
    private void buildGUI() {
        // Set up the GUI.
        JPanel p = new JPanel();
        // One constraints object is reused for every add; GridBagLayout copies the constraints
        // when a component is added, so later changes to c do not affect earlier components.
        GridBagConstraints c = new GridBagConstraints();

        p.setLayout(new GridBagLayout());
        p.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        p.setPreferredSize(new Dimension(1200, 300));

        // Add the buttons.
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 0;

        c.gridwidth = 2;
        // gridwidth ends at 1, so every control in the action rows occupies a single column.
        c.gridwidth = 1;

        // -- create an agent panel
        final JComboBox typeCmb = new JComboBox();
        typeCmb.addItem(AGENT_TYPES.HUMAN);
        typeCmb.addItem(AGENT_TYPES.ROBOT);

        final JTextField agentNameTF = new JTextField("joe");
        final JTextField agentDomainTF = new JTextField("TeamA");

        final JButton createAgentBtn = new JButton("Create an agent");
        createAgentBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // The selected item is cast back to AGENT_TYPES, which works because typeCmb
                    // only contains enum values.
                    createAnAgent((AGENT_TYPES) typeCmb.getSelectedItem(),
                            agentNameTF.getText(),
                            agentDomainTF.getText());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        c.gridx = 0;
        c.gridy++;
        p.add(createAgentBtn, c);

        c.gridx++;
        p.add(typeCmb, c);

        c.gridx++;
        JLabel lbl = new JLabel("name: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        // Labels get half the horizontal weight of the fields so extra width goes mostly to
        // inputs; weightx is restored to 1.0 right after.
        c.weightx = .5;
        p.add(lbl, c);
        c.weightx = 1.0;

        c.gridx++;
        p.add(agentNameTF, c);

        c.gridx++;
        lbl = new JLabel("domain: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        c.weightx = .5;
        p.add(lbl, c);
        c.weightx = 1.0;

        c.gridx++;
        p.add(agentDomainTF, c);

        final JButton createTeamBtn = new JButton("Create a team");
        createTeamBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Creates six fixed agents, one human and one robot in each of TeamA, TeamB
                    // and TeamC; a failure part way stops the remaining creations.
                    createAnAgent(AGENT_TYPES.HUMAN, "bob", "TeamA");
                    createAnAgent(AGENT_TYPES.ROBOT, "r1", "TeamA");

                    createAnAgent(AGENT_TYPES.HUMAN, "larry", "TeamB");
                    createAnAgent(AGENT_TYPES.ROBOT, "r2", "TeamB");

                    createAnAgent(AGENT_TYPES.HUMAN, "sam", "TeamC");
                    createAnAgent(AGENT_TYPES.ROBOT, "r3", "TeamC");
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        c.gridx = 0;
        c.gridy++;
        p.add(createTeamBtn, c);


        // -- query panel
        final JComboBox ontTypeCmb = new JComboBox();
        // The ontology concepts are added as Strings, which the query listener relies on when it
        // casts the selection.
        ontTypeCmb.addItem(ActorConcepts.Actor());
        ontTypeCmb.addItem(ActorConcepts.Human());
        ontTypeCmb.addItem(ActorConcepts.Robot());

        final JComboBox capabilityCmb = new JComboBox();
        // "ANY" is a sentinel that queryForAgents compares against to skip the capability filter.
        capabilityCmb.addItem("ANY");
        capabilityCmb.addItem(EntityConcepts.Entity());

        final JButton queryBtn = new JButton("Query for agents");
        queryBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Clearing first makes each query replace the previous results instead of
                // appending.
                queryResultListModel.clear();

                List ags = queryForAgents((String) ontTypeCmb.getSelectedItem(),
                        (String) capabilityCmb.getSelectedItem());

                for (Iterator iterator = ags.iterator(); iterator.hasNext();) {
                    KAoSAgentDescription agentDescription = (KAoSAgentDescription) iterator.next();
                    String nickname = agentDescription.getAgentNickname();

                    // An agent matched more than once by the intersection appears once per match.
                    queryResultListModel.addElement(nickname);
                }
            }
        });
        c.gridx = 0;
        c.gridy++;
        p.add(queryBtn, c);

        c.gridx++;
        p.add(ontTypeCmb, c);

        c.gridx++;
        // Two increments leave an empty column so the capability combo lines up with the name and
        // domain fields above.
        c.gridx++;
        p.add(capabilityCmb, c);

        // -- talk panel
        final JTextField messageTF = new JTextField("hello");
        final JButton sendMessageBtn = new JButton("Send message");
        sendMessageBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The selected sender name must belong to an agent created earlier, since it is
                // looked up in the agents map.
                SimpleAgent a = (SimpleAgent) agents.get(senderCmb.getSelectedItem());

                try {
                    a.sendMessage(messageTF.getText(),
                            (String) receiverCmb.getSelectedItem());
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        c.gridx = 0;
        c.gridy++;
        p.add(sendMessageBtn, c);

        c.gridx++;
        c.weightx = 1;
        p.add(messageTF, c);

        c.gridx++;
        lbl = new JLabel("from: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        c.weightx = .5;
        p.add(lbl, c);
        c.weightx = 1.0;

        c.gridx++;
        p.add(senderCmb, c);

        c.gridx++;
        lbl = new JLabel("to: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        c.weightx = .5;
        p.add(lbl, c);
        c.weightx = 1.0;

        c.gridx++;
        p.add(receiverCmb, c);


        // -- communication action
        final JButton performBtn = new JButton("Perform Communication Action");
        // Green means the agent performed the communication action; red means a
        // KAoSSecurityException was thrown; any other exception is printed and the colour is left
        // as it was.
        performBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                SimpleAgent a = (SimpleAgent) agents.get(senderCmb.getSelectedItem());

                try {
                    a.CommunicationAction(messageTF.getText(),
                            (String) receiverCmb.getSelectedItem());

                    performBtn.setBackground(Color.green);
                }
                catch (Exception ex) {
                    if (ex instanceof KAoSSecurityException) {
                        performBtn.setBackground(Color.red);
                    }
                    else {
                        ex.printStackTrace();
                    }
                }
            }
        });
        c.gridx = 0;
        c.gridy++;
        p.add(performBtn, c);

        // -- move action
        final JButton moveBtn = new JButton("Perform Move Action");
        // Moves the performer agent on behalf of the named requestor by the parsed distance, with
        // the same green or red outcome colouring.
        moveBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                SimpleAgent a = (SimpleAgent) agents.get(performerCmb.getSelectedItem());

                try {
                    a.Move((String) requestorCmb.getSelectedItem(),
                            Double.parseDouble(distanceTF.getText()));

                    moveBtn.setBackground(Color.green);
                }
                catch (Exception ex) {
                    // Other exceptions, including a NumberFormatException from the distance text,
                    // leave the colour unchanged and print nothing.
                    if (ex instanceof KAoSSecurityException) {
                        moveBtn.setBackground(Color.red);
                    }
                }
            }
        });
        c.gridx = 0;
        c.gridy++;
        p.add(moveBtn, c);

        c.gridx++;
        p.add(performerCmb, c);

        c.gridx++;
        lbl = new JLabel("requestor: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        c.weightx = .5;
        p.add(lbl, c);
        c.weightx = 1.0;

        c.gridx++;
        p.add(requestorCmb, c);

        // distance
        lbl = new JLabel("distance: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        c.weightx = 1;

        c.gridx++;
        p.add(lbl, c);
        c.weightx = 1.0;

        c.gridx++;
        p.add(distanceTF, c);

        // Login
        final JTextField passwordTF = new JTextField("bob");
        final JButton resultBtn = new JButton("Result");
        // Disabled so it acts only as a status display whose colour and text the Login handler
        // sets.
        resultBtn.setEnabled(false);

        final JButton loginBtn = new JButton("Login");
        // Green on a successful login, red on a KAoSSecurityException, yellow for any other
        // exception.
        loginBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                SimpleAgent a = (SimpleAgent) agents.get(loginCmb.getSelectedItem());

                try {
                    a.LoginAction(passwordTF.getText());
                    resultBtn.setBackground(Color.GREEN);
                    resultBtn.setText("Successfully Logged In");
                }
                catch (Exception ex) {
                    if (ex instanceof KAoSSecurityException) {
                       resultBtn.setBackground(Color.RED);
                       resultBtn.setText("Not Authorized");
                    }
                    else {
                        resultBtn.setBackground(Color.yellow);
                        // The exception message is shown after the '#' so the failure reason is
                        // visible without the console.
                        resultBtn.setText("Invalid Password #" + ex.getMessage());
                    }
                }
            }
        });
        c.gridx = 0;
        c.gridy++;
        p.add(loginBtn, c);

        c.gridx++;
        c.weightx = .5;
        p.add(loginCmb, c);

        c.weightx = .5;

        c.gridx++;
        lbl = new JLabel("pwd: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        c.weightx = 1;
        p.add(lbl, c);
        c.weightx = 1.0;

        c.gridx++;
        p.add(passwordTF, c);

        c.gridx++;
        p.add(resultBtn, c);


        // State
        try {
            // Offers a single state property URI; its toString is passed to ChangeStateAction.
            newStateCmb.addItem("http://ontology.ihmc.us/Computing/ComputingEntity.owl#memTotalFree");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Its text is both the new state value sent to the agent and, on success, the label of
        // curStateBtn.
        final JTextField stateValue = new JTextField("0");
        final JButton curStateBtn = new JButton("State");
        curStateBtn.setEnabled(false);

        final JButton stateBtn = new JButton("Update State");
        stateBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Uses the agent chosen in the login combo, and the call below always passes "joe"
                // as the second argument.
                SimpleAgent a = (SimpleAgent) agents.get(loginCmb.getSelectedItem());

                try {

                    a.ChangeStateAction(newStateCmb.getSelectedItem().toString(), "joe", stateValue.getText());

                    curStateBtn.setBackground(Color.GREEN);
                    curStateBtn.setText(stateValue.getText());
                }
                catch (Exception ex) {
                    if (ex instanceof KAoSSecurityException) {
                        curStateBtn.setBackground(Color.RED);
                        // The message mentions hasPlace whatever property was selected in
                        // newStateCmb.
                        System.out.println(a.getName() + " is not authorized to change the value of hasPlace for the current State.");
                    }
                    else {
                        curStateBtn.setBackground(Color.yellow);
                        ex.printStackTrace();
                    }
                }
            }
        });
        c.gridx = 0;
        c.gridy++;
        p.add(stateBtn, c);

        c.gridx++;
        c.weightx = .5;
        p.add(newStateCmb, c);

        c.gridx++;
        c.weightx = .5;
        p.add(stateValue, c);

        c.weightx = .5;
        c.gridx++;

        c.gridx++;
        // Three increments without adds skip columns so curStateBtn sits under the Login result
        // button.
        c.gridx++;
        p.add(curStateBtn, c);

        // agent list
        c.gridx = 0;
        c.gridy++;
        // The agents panel spans two columns and weighty 1 lets this last row take all extra
        // vertical space.
        c.gridwidth = 2;
        c.weighty = 1;
        p.add(buildAgentsPanel(), c);

        // query results
        c.gridx += 2;
        c.gridwidth = 6;
        p.add(buildQueryPanel(), c);

        // Set up the main Frame.
        JFrame frame = new JFrame("KAoS Tutorial");
        frame.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                // Closing the frame ends the whole JVM, including any running agents.
                System.exit(0);
            }
        });

        // The scroll pane wraps the 1200 by 300 preferred size panel so it stays reachable in a
        // smaller window.
        JScrollPane scrollPane = new JScrollPane(p);
        frame.getContentPane().add(scrollPane, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Must run before any agent is created, because it assigns agentListModel which createAnAgent
     * appends to.
     */
    private JPanel buildAgentsPanel() {
        JPanel p = new JPanel();
        GridBagConstraints c = new GridBagConstraints();

        p.setLayout(new GridBagLayout());
        TitledBorder tb = new TitledBorder(new BevelBorder(
                BevelBorder.RAISED),
                "Agents",
                TitledBorder.LEFT,
                TitledBorder.TOP);
        p.setBorder(tb);

        JPanel lp = new JPanel();
        lp.setLayout(new BoxLayout(lp, BoxLayout.Y_AXIS));
        lp.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        agentListModel = new DefaultListModel();

        agentList = new JList(agentListModel);
        // Six visible rows; more agents scroll inside the JScrollPane.
        agentList.setVisibleRowCount(6);
        lp.add(new JScrollPane(agentList));

        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1;

        c.gridx = 0;
        c.gridy++;
        p.add(lp, c);

        return p;
    }

    /**
     * Assigns queryResultListModel, which the query button clears and fills.
     */
    private JPanel buildQueryPanel() {
        JPanel p = new JPanel();
        GridBagConstraints c = new GridBagConstraints();

        p.setLayout(new GridBagLayout());
        TitledBorder tb = new TitledBorder(new BevelBorder(
                BevelBorder.RAISED),
                "Query Results",
                TitledBorder.LEFT,
                TitledBorder.TOP);
        p.setBorder(tb);

        JPanel lp = new JPanel();
        lp.setLayout(new BoxLayout(lp, BoxLayout.Y_AXIS));
        lp.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        // list of query results
        queryResultListModel = new DefaultListModel();

        queryResultList = new JList(queryResultListModel);
        queryResultList.setVisibleRowCount(6);
        lp.add(new JScrollPane(queryResultList));

        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1;

        c.gridx = 0;
        c.gridy++;
        p.add(lp, c);

        c.gridx = 0;
        c.gridy++;
        p.add(lp, c);

        return p;
    }

    /**
     * Only HUMAN and ROBOT produce an agent; the agent is registered before its name is published
     * to the map, list and combos.
     */
    private void createAnAgent(AGENT_TYPES type,
                               String agentName,
                               String domain) {
        Vector domains = new Vector();
        // The agent constructors take a collection of domains, so the single domain is wrapped in
        // a one-element Vector.
        domains.add(domain);
        SimpleAgent a = null;

        try {
            // DOCTOR, the only other enum value, reaches the else branch, which prints an error
            // and returns before anything is stored.
            if (type == AGENT_TYPES.HUMAN) {
                a = new SimpleAgentHuman(agentName, domains);
            }
            else if (type == AGENT_TYPES.ROBOT) {
                a = new SimpleAgentRobot(agentName, domains);
            }
            else {
                System.err.println("type not valid: " + type);
                // cannot continue 
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            // A registration failure is printed and creation continues, so the agent is still
            // stored and listed.
            a.registerWithKAoS();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // store the agent
        agents.put(agentName, a);

        // The name is added to every selector whether or not registration succeeded.
        agentListModel.addElement(agentName);

        // update other GUI components
        senderCmb.addItem(agentName);
        receiverCmb.addItem(agentName);

        // Performer and requestor both list every agent, so an agent can request a move of itself.
        performerCmb.addItem(agentName);
        requestorCmb.addItem(agentName);

        // Adding here also makes the agent selectable for Update State, which reads loginCmb.
        loginCmb.addItem(agentName);
    }

    /**
     * Returns actor descriptions whose ontological type matches ontTypeConcept, narrowed to those
     * also returned for the named capability unless agentCapability is "ANY".
     */
    private List<KAoSAgentDescription> queryForAgents(String ontTypeConcept,
                                                      String agentCapability) {

        QueryRegistration qr = null;

        try {
            // Failure to obtain the query registration is printed and the queries below go ahead.
            qr = CSIFactory.getQueryRegistration();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // query for agents based on the type of agent
        Hashtable attribs = new Hashtable();
        // Each attribute name maps to a list of accepted values; here the list holds just the
        // chosen type concept.
        String attName = "kaos.core.service.directory.entity-ontological-type.names";
        java.util.List values = new Vector();
        values.add(ontTypeConcept);
        attribs.put(attName, values);

        // get all the agents
        java.util.List agents = null;
        try {
            agents = qr.getActorsWithAttributes(attribs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With "ANY" the type query result is returned as is, without a capability query.
        if (agentCapability.equals("ANY")) {
            return agents;
        }

        // query for agents based on which ones know about a particular capability
        attName = "kaos.core.service.directory.Agent-Capabilities";
        // The capability is identified only by its name, set from the combo selection.
        AgentCapability capability = new AgentCapabilityImpl();
        capability.setName(agentCapability);

        java.util.List av = new ArrayList();
        av.add(capability);
        // attribs still holds the type entry, so the second query carries both the type and the
        // capability attributes.
        attribs.put(attName, av);

        // get all the agents that know about that capability
        java.util.List agentsWithCapability = null;
        try {
            agentsWithCapability = qr.getActorsWithAttributes(attribs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get the intersection of two queries
        java.util.List result = new ArrayList();

        // Intersects by nickname with a nested loop; for 3 type results and 2 capability results
        // that is 6 comparisons, and each type result is added once for every capability result
        // with the same nickname.
        for (Iterator iterator = agents.iterator(); iterator.hasNext();) {
            KAoSAgentDescription a = (KAoSAgentDescription) iterator.next();

            for (Iterator iterator1 = agentsWithCapability.iterator();
                 iterator1.hasNext();) {
                KAoSAgentDescription b = (KAoSAgentDescription)
                        iterator1.next();

                if (b.getAgentNickname().equals(a.getAgentNickname())) {
                    result.add(a);
                }
            }
        }

        return result;
    }

    /**
     * Entry point.
     */
    public static void main(String args[]) throws Exception {
        // Constructing the demo builds and shows the window; main then returns while the Swing
        // thread keeps the program alive.
        new TutorialDemo();
    }

    /**
     * typeCmb offers only HUMAN and ROBOT, and createAnAgent has no branch for DOCTOR.
     */
    private enum AGENT_TYPES {HUMAN, DOCTOR, ROBOT}
}
