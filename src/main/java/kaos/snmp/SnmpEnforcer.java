/*
 * Enforces link-management and SNMP set actions and shows the resulting policy decisions in a
 * small Swing grid. performAction first handles enable and disable link actions by colouring the
 * button for that link and packet type. Then, only for the SNMP set action, it reads the host,
 * operation name and value from the action's properties and sends a SET through SnmpHelper. The
 * text and video buttons are fields shared between performAction and every panel that
 * buildPolicyStatePanel creates, so colour changes show wherever those buttons are placed.
 */
package kaos.snmp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.agent.service.ServiceProperties;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.util.Logger;
import kaos.policy.builder.KAoSPolicyBuilderUtil;
import kaos.policy.enforcement.ActionEnforcer;

import org.snmp4j.PDU;

/**
 * Extension component that the enforcement layer calls through ActionEnforcer; its enabled state
 * and name are fixed, and the matching setters ignore their arguments.
 */
public class SnmpEnforcer extends KAoSExtensionComponentImpl implements ActionEnforcer
{

    private static final Logger _logger = Logger
            .getLogger(SnmpEnforcer.class);

    /**
     * Compared for exact equality with the action class name, so an SNMP set action must carry
     * this plain name rather than an ontology URI.
     */
    private static final String SNMP_SET_ACTION = "snmpSetAction";

    private static final String SNMP_PARAM_VALUE = "snmpSetValue";

    // buttons reflecting GUI info
    private final JButton wifiStatusBtn = new JButton("?");
    /**
     * The text and video buttons for each link start as "?" and change only when a matching enable
     * or disable action arrives.
     */
    private final JButton wifiTextBtn = new JButton("?");
    private final JButton wifiVideoBtn = new JButton("?");

    private final JButton satelliteStatusBtn = new JButton("?");
    private final JButton satelliteTextBtn = new JButton("?");
    private final JButton satelliteVideoBtn = new JButton("?");

    private final JButton planeStatusBtn = new JButton("?");
    private final JButton planeTextBtn = new JButton("?");
    private final JButton planeVideoBtn = new JButton("?");

    /**
     * Panel built on the first getGUI call and returned on every later one.
     */
    private JPanel _gui = null;

    public static final String LINK_MGMT_ACTION = "http://ontology.ihmc.us/Computing/Network/NetworkAction.owl#LinkManagementAction";

    public static final String DISABLE_LINK_ACTION = "http://ontology.ihmc.us/Computing/Network/NetworkAction.owl#DisableLinkAction";

    public static final String ENABLE_LINK_ACTION = "http://ontology.ihmc.us/Computing/Network/NetworkAction.owl#EnableLinkAction";

    /**
     * The first values of this property and of PACKET_PROP name the link and the packet type,
     * which together pick the button to colour.
     */
    public static final String LINK_PROP = "http://ontology.ihmc.us/Computing/Network/NetworkAction.owl#hasLink";

    private static final String CommLinkState = "http://ontology.ihmc.us/Computing/Network/NetworkEntity.owl#CommunicationLinkState";

    // chat packets
    private static final String chatPacket = "http://ontology.ihmc.us/Computing/Network/NetworkEntity.owl#ChatPacket";

    // video packets
    private static final String videoPacket = "urn:KAoSGeneratedClass#VideoPacket";

    private static final String PACKET_PROP = "http://ontology.ihmc.us/Computing/Network/NetworkAction.owl#forPacketType";

    public SnmpEnforcer()
    {
        super();
        // Registers the link-management action class through the inherited call; the SNMP set
        // action name is not added here.
        this.addOntologicalAttribute(LINK_MGMT_ACTION);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * kaos.policy.enforcement.ActionEnforcer#performAction(kaos.core.csi.ActionInstanceDescription)
     */
    public boolean performAction(ActionInstanceDescription actionToPerform)
            throws UnsupportedAction
    {
        String actionClassName = actionToPerform.getActionClassName();

        // to display policy state
        if (actionClassName.equals(DISABLE_LINK_ACTION)
                || actionClassName.equals(ENABLE_LINK_ACTION))
        {
            // True for enable, false for disable; only these two classes reach this branch.
            boolean enableAction = actionClassName.equals(ENABLE_LINK_ACTION);
            String linkName = actionToPerform.getProperty(LINK_PROP)
                    .getFirstValue();
            String channelName = actionToPerform.getProperty(PACKET_PROP)
                    .getFirstValue();

            System.out
                    .println("performAction for: "
                            + KAoSPolicyBuilderUtil.getShortName(linkName)
                            + ": "
                            + KAoSPolicyBuilderUtil.getShortName(channelName)
                            + " = " + enableAction);

            JButton gui = null;
            // Each known link picks one row and the packet type picks its column; any other link
            // or packet type leaves gui null, so no button changes.
            if (linkName
                    .equals("http://ontology.ihmc.us/CERDEC/Demo2011.owl#PlaneCommunicationLinkDefault"))
            {
                if (channelName.equals(chatPacket))
                    gui = planeTextBtn;
                else if (channelName.equals(videoPacket))
                    gui = planeVideoBtn;
            }
            else if (linkName
                    .equals("http://ontology.ihmc.us/CERDEC/Demo2011.owl#SatelliteCommunicationLinkDefault"))
            {
                if (channelName.equals(chatPacket))
                    gui = satelliteTextBtn;
                else if (channelName.equals(videoPacket))
                    gui = satelliteVideoBtn;
            }
            else if (linkName
                    .equals("http://ontology.ihmc.us/CERDEC/Demo2011.owl#DirectCommunicationLinkDefault"))
            {
                if (channelName.equals(chatPacket))
                    gui = wifiTextBtn;
                else if (channelName.equals(videoPacket))
                    gui = wifiVideoBtn;
            }
            if (gui != null)
            {
                // Example: an enable action for the satellite link and chat packets turns
                // satelliteTextBtn green with the text green; a later disable turns it red.
                if(enableAction)
                {
                    gui.setText("green");
                    gui.setBackground(Color.GREEN);
                }
                else
                {
                    gui.setText("red");
                    gui.setBackground(Color.RED);
                }
            }
         }

        // for actual enforcement of SNMP actions
        if(!actionClassName.equals(SNMP_SET_ACTION)){
            // Link display actions also end here with false, because their class names differ from
            // SNMP_SET_ACTION; any other unhandled action gets false too.
            return false;
        }
        Map<String, OntPropertyDescription> props = actionToPerform
                .getPropertiesMap();
        String host = "localhost";
        if (props.containsKey("host"))
            host = props.get("host").getFirstValue();
        // The operation name and the value are both required; the host is optional and defaults to
        // localhost.
        if (!props.containsKey("operationName"))
        {
            _logger
                    .logMessage("Missing property operationName", 2);
            return false;
        }
        OntPropertyDescription opNameProp = props
                .get("operationName");
        // SnmpMonitor translates the operation name into the OID that the SET writes to.
        String oid = SnmpMonitor.getOidFromProperty(opNameProp
                .getFirstValue());

        if (!props.containsKey(SNMP_PARAM_VALUE))
        {
            _logger.logMessage("Missing property " + SNMP_PARAM_VALUE, 2);
            return false;
        }
        OntPropertyDescription cmdArgValProp = props
                .get(SNMP_PARAM_VALUE);
        // Only the first value is used; SnmpHelper.set appends it to the OID with the {s} marker
        // and sends it over v2c with community public.
        String value = cmdArgValProp.getFirstValue();

        // perform the actual set operation
        try
        {
            // An error status in the agent's answer, like an exception, makes this method return
            // false.
            if (SnmpHelper.set(host, oid, value) != PDU.noError)
                return false;
        }
        catch (Exception cause)
        {
            // A failed request is logged at level 2 and, like an error status from the agent,
            // yields false; true means the agent reported no error.
            _logger.logMessage("Error when performing SNMP set " + oid, cause,
                    2);
            return false;
        }

        return true;

     }

    /*
     * (non-Javadoc)
     *
     * @see kaos.policy.enforcement.ActionEnforcer#getEnabledStatus()
     */
    public boolean getEnabledStatus()
    {
        // Always true; setEnabledStatus ignores its argument, so this value cannot be switched
        // off.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see kaos.policy.enforcement.ActionEnforcer#getName()
     */
    public String getName()
    {
        // Fixed name; setName discards whatever it is given.
        return "SnmpEnforcer";
    }

    /*
     * (non-Javadoc)
     *
     * @see kaos.policy.enforcement.ActionEnforcer#setEnabledStatus(boolean)
     */
    public void setEnabledStatus(boolean isEnabled)
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see kaos.policy.enforcement.ActionEnforcer#setName(java.lang.String)
     */
    public void setName(String name)
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see kaos.policy.enforcement.ActionEnforcer#setProperties(javax.agent.service.ServiceProperties)
     */
    public void setProperties(ServiceProperties properties)
    {
    }

    // GUI stuff

    public Component getGUI()
    {
        // Built lazily, so the panel is created only when first requested; every later call
        // returns the same panel.
        if (_gui == null)
        {
            _gui = buildPolicyStatePanel();
        }
        return _gui;
    }

    /**
     * Displays a dialog containing the allowed links.
     */
    public void showAllowedLinksDialog()
    {
        // The title comes from the myUnitName system property, or DefaultUnit when it is unset.
        String myUnitName = "DefaultUnit";
        if (System.getProperty("myUnitName") != null)
        {
            myUnitName = System.getProperty("myUnitName");
        }
        // The frame only owns the dialog and is never shown.
        JFrame frame = new JFrame(myUnitName + " Allowed Links");
        final JDialog dialog = new JDialog(frame, myUnitName + " Allowed Links");

        // A fresh panel is built here rather than reusing the cached one from getGUI, but it holds
        // the same button fields.
        JPanel policyStateComponent = buildPolicyStatePanel();
        dialog.add(policyStateComponent);
        dialog.pack();
        dialog.setLocation(600, 300);

        // set the size of the window
        Dimension origSize = dialog.getPreferredSize();
        // Widens the packed dialog by 50 pixels and keeps its height, so a preferred size of 300
        // by 120 becomes 350 by 120.
        dialog.setSize(new Dimension(origSize.width + 50, origSize.height));
        dialog.setVisible(true);
    }

    /**
     * Lays out four rows: row 0 has the text and video headers in columns 1 and 2, and rows 1 to 3
     * have the wifi, plane and satellite labels with their buttons.
     */
    private JPanel buildPolicyStatePanel()
    {
        JPanel statePanel = new JPanel();
        GridBagConstraints gbc = new GridBagConstraints();
        statePanel.setLayout(new GridBagLayout());

        statePanel.setBorder(BorderFactory.createTitledBorder("Policy Decision Status"));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        // Advancing before the first header leaves cell 0,0 empty as the corner above the row
        // labels.
        gbc.gridx++;
        JLabel lbl = new JLabel("text");
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        statePanel.add(lbl, gbc);
        gbc.gridx++;
        lbl = new JLabel("video");
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        statePanel.add(lbl, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        lbl = new JLabel("wifi status: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        statePanel.add(lbl, gbc);
        gbc.gridx++;
        // Disabled buttons accept no clicks, so they only display the state that performAction
        // sets.
        wifiTextBtn.setEnabled(false);
        statePanel.add(wifiTextBtn, gbc);
        gbc.gridx++;
        wifiVideoBtn.setEnabled(false);
        statePanel.add(wifiVideoBtn, gbc);

        gbc.gridx = 0;
        gbc.gridy ++;
        lbl = new JLabel("plane status: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        statePanel.add(lbl, gbc);
        gbc.gridx++;
        planeTextBtn.setEnabled(false);
        statePanel.add(planeTextBtn, gbc);
        gbc.gridx++;
        planeVideoBtn.setEnabled(false);
        statePanel.add(planeVideoBtn, gbc);

        gbc.gridx = 0;
        gbc.gridy ++;
        lbl = new JLabel("satellite status: ");
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        statePanel.add(lbl, gbc);
        gbc.gridx++;
        satelliteTextBtn.setEnabled(false);
        statePanel.add(satelliteTextBtn, gbc);
        gbc.gridx++;
        satelliteVideoBtn.setEnabled(false);
        statePanel.add(satelliteVideoBtn, gbc);

        return statePanel;
    }

    /**
     * Shows the dialog on its own; no actions arrive, so every button keeps its "?" text.
     */
    public static void main(String[] args)
    {
        SnmpEnforcer snmpEnforcer = new SnmpEnforcer();
        snmpEnforcer.showAllowedLinksDialog();
    }
}
