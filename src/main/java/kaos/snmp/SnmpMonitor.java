package kaos.snmp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.agent.service.ServiceProperties;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.extension.state.StateInterestListener;
import kaos.core.csi.extension.state.StateManager;
import kaos.core.csi.extension.state.StateManagerImpl;
import kaos.core.csi.extension.state.StateSensor;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

import org.snmp4j.PDU;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

/**
 * Sensor that can be used to monitor the status of hosts on the underlying network
 * using SNMP trap/poll mechanisms. It registers the states of interest with the
 * state manager and lets the link status be set through a small GUI.
 * 
 * The following properties in the state description can be optionally
 * used to tell which host the SNMP sensor should monitor: - host - specifies the hostname
 * or IP address that the SNMP sensor should monitor - snmpOpType - specifies either "get"
 * for polling or "trap" for listening
 */
public class SnmpMonitor extends KAoSExtensionComponentImpl
        implements StateSensor, StateInterestListener {

    /**
     * SUBJECT_PROP- Situation ontology #hasSubject property DOWN_PROP - NetworkEntity
     * ontology #isDown property PACKET_LOSS_PROP - NetworkEntity ontology
     * #hasCurrentPacketLoss property
     */
    public final static String SUBJECT_PROP = "http://ontology.ihmc.us/Situation.owl#hasSubject";

    public final static String DOWN_PROP = "http://ontology.ihmc.us/Computing/Network/NetworkEntity.owl#isDown";

    public final static String PACKET_LOSS_PROP = "http://ontology.ihmc.us/Computing/Network/NetworkEntity.owl#hasCurrentPacketLoss";

    public static final String DEFAULT_SAT_INSTANCE = "http://ontology.ihmc.us/CERDEC/Demo2011.owl#SatelliteCommunicationLinkDefault";

    public static final String DEFAULT_WIFI_INSTANCE = "http://ontology.ihmc.us/CERDEC/Demo2011.owl#DirectCommunicationLinkDefault";

    public static final String DEFAULT_PLANE_INSTANCE = "http://ontology.ihmc.us/CERDEC/Demo2011.owl#PlaneCommunicationLinkDefault";

    public static final String COMMUNICATION_LINK_STATE = "http://ontology.ihmc.us/Computing/Network/NetworkEntity.owl#CommunicationLinkState";

    public static final String DEFAULT_SAT_CLASS = "http://ontology.ihmc.us/CERDEC/Demo2011.owl#SatelliteCommunicationLink";

    public static final String DEFAULT_WIFI_CLASS = "http://ontology.ihmc.us/CERDEC/Demo2011.owl#DirectCommunicationLink";

    public static final String DEFAULT_PLANE_CLASS = "http://ontology.ihmc.us/CERDEC/Demo2011.owl#PlaneCommunicationLink";

    public static final HashMap<String,String> mapLinksToStates = new HashMap<String,String>();

    /**
     * HOST_PROP - property naming the actual host to be monitored
     * SNMP_OP_TYPE_PROP - value can be "get" for polling or "trap" for listening
     */
    public final static String HOST_PROP = "host";

    public final static String SNMP_OP_TYPE_PROP = "snmpOpType";

    public final static String SNMP_OP_NAME = "operationName";

    public final static String SNMP_GET = "get";

    public final static String SNMP_TRAP = "trap";

    private long _pollInterval = 500L;

    private String name = "SnmpMonitor";

    private String _defaultHost = "localhost";

    // A (monotonic) list of the ontological attributes
    // that this adaptor provides
    private ArrayList<String> ontologicalAttributes;

    private boolean ENABLED = true;

    protected static final Logger _logger = Logger.getLogger(SnmpMonitor.class);

    protected StateManager _stateManager = StateManagerImpl.getInstance();

    protected JCheckBox _wifiBox;

    protected JCheckBox _satBox;

    protected JCheckBox _planeBox;

    private JPanel _gui = null;

    private HashSet<String> _mySubjects = new HashSet<String>();

    /**
     * Maps state ID to its poll timer; Hashtable synchronizes access from the calling thread and
     * the timer threads.
     */
    private Hashtable<String,Timer> _pollTimers = new Hashtable<String,Timer>();

    /**
     * The three default link instances are the only subjects this sensor serves, and
     * COMMUNICATION_LINK_STATE is the one attribute it starts with.
     */
    public SnmpMonitor() {
        ontologicalAttributes = new ArrayList<String>();
        addOntologicalAttribute(COMMUNICATION_LINK_STATE);
        _mySubjects.add(DEFAULT_PLANE_INSTANCE);
        _mySubjects.add(DEFAULT_SAT_INSTANCE);
        _mySubjects.add(DEFAULT_WIFI_INSTANCE);
    }

    @Override
    public void registerInterest(OntClassDescription theDescription) {
        _logger.logMessage("SMNP registering interest for\n" + theDescription, 4);
        String host = _defaultHost;
        Set theProps = theDescription.getPropertyNames();
        try {
            if (theProps.contains(HOST_PROP)) {
                // Only the first value of a multi-valued property is used. HOST_PROP is given as a
                // host name or IP address, and SNMP_OP_TYPE_PROP as "get" or "trap".
                host = theDescription.getInstancesForProperty(HOST_PROP).iterator().next();
            }
            // Polling is the default when no operation type is given; any value other than "get"
            // or "trap" sets up neither.
            String type = SNMP_GET;
            if (theProps.contains(SNMP_OP_TYPE_PROP)) {
                type = theDescription.getInstancesForProperty(SNMP_OP_TYPE_PROP).iterator().next();
            }
            Set subjects;
            String cls = null;
            // Without a subject property, the state is created for each of the three default link
            // instances.
            if (!theDescription.isPropertyPresent(SUBJECT_PROP)) {
                // If no subject is specified, then set up to watch
                // all entities
                subjects = _mySubjects;
            }
            else {
                subjects = (theDescription.getInstancesForProperty(SUBJECT_PROP));
                cls = (theDescription.getProperty(SUBJECT_PROP)).getRangeName();
                // Retain only those subjects that need this adapter
                subjects.retainAll(_mySubjects);
            }

            // Get the full name of the state class for the state of interest,
            // for example, NetworkError332
            String superClass = theDescription.getMainSuperClassName();
            String superClassShort = KAoSPolicyBuilderUtil.getShortName(superClass);
            for (Iterator i = subjects.iterator(); i.hasNext();) {
                String nextSubjectName = (String) i.next();
                String nextSubjectShort = KAoSPolicyBuilderUtil.getShortName(nextSubjectName);
                // Build the state ID that will be used in the state manager
                // The state ID uniquely identifies the subject and the
                // class of the state, for example
                // NetworkError332_for_nrsmA (see naming conventions in NamespaceValidator)
                String stateID = NamespaceValidator.validateURI(superClassShort + "_for_" + nextSubjectShort);
                // If no class for the subject was given, look it up
                // by using the fact that we have the instance name, and name that instance uses by default.
                String subjectCls = cls;
                if (subjectCls == null) {
                    if (nextSubjectName.equals(DEFAULT_WIFI_INSTANCE))
                        subjectCls = DEFAULT_WIFI_CLASS;
                    else if (nextSubjectName.equals(DEFAULT_PLANE_INSTANCE))
                        subjectCls = DEFAULT_PLANE_CLASS;
                    else if (nextSubjectName.equals(DEFAULT_SAT_INSTANCE))
                        subjectCls = DEFAULT_SAT_CLASS;
                }

                registerStateOfInterest(theDescription,
                                        stateID,
                                        superClass,
                                        nextSubjectName,
                                        subjectCls);
                // This map is static and keyed by subject instance, so the newest state ID
                // registered for a link replaces any earlier one. The checkbox listener reads it
                // to find which state a box controls.
                mapLinksToStates.put(nextSubjectName, stateID);
                // Set up to receive the traps or SNMP gets that will be used to
                // update the state information
                configureSMPbased(theDescription,
                                  stateID,
                                  nextSubjectName,
                                  type,
                                  host);
            }
        }
        catch (Exception e) {
            // One failing subject aborts the loop, so subjects after it in the set are left
            // unregistered.
            _logger.logMessage("Error parsing state condition", e, 2);
        }
    }

    public void registerStateOfInterest(
            OntClassDescription theDescription,
            String theStateID,
            String theClassName,
            String theSubjectName,
            String theClass) {

        // only register states that are not registered yet
        if (_stateManager.getStateInstance(theStateID) == null) {
            try {
                OntInstanceDescriptionImpl theInstance = new OntInstanceDescriptionImpl(theStateID,
                                                                                 theClassName);
                // Get all the RDF types of the state
                Set descriptionTypes = theDescription.getClassTypes();
                for (Iterator i = descriptionTypes.iterator(); i.hasNext();) {
                    theInstance.addType((String) i.next());
                }
                // Set up the subject the state is about
                theInstance.addProperty(SUBJECT_PROP,
                                        theSubjectName,
                                        new OntInstanceDescriptionImpl(theSubjectName,
                                                                theClass));
                // The state manager only updates properties a state already has, so the state
                // starts with isDown (the link counts as down until told otherwise).
                theInstance.addProperty(DOWN_PROP, "true");
                // Tell the state manager about the state of interest
                _stateManager.registerState(theInstance);
                _logger.logMessage("SNMP registering state\n" + theInstance, 2);
                // initially mark the link as down
                OntPropertyDescription isDown = new OntPropertyDescriptionImpl(DOWN_PROP);
                isDown.setValue("true");
                _stateManager.updateStateProperty(theStateID, isDown);
            }
            catch (Exception e) {
                _logger.logMessage("Error registering state of interest", e, 2);
            }
        }
        else {
            _logger.logMessage("Already registered state of interest: " + theStateID, 4);
        }
    }

    public void configureSMPbased(OntClassDescription theDescription,
                                     String theStateID,
                                     String theTarget,
                                     String theType,
                                     String theHost) {

        OidInfo oidInfo = getOidFromProperties(theDescription, theTarget);
        String operationOid = oidInfo.operationOid;
        String ontologyPropName = oidInfo.propertyName;
        
        // Without an OID there is nothing to poll or match traps against, so neither a timer nor a
        // listener is created.
        if (operationOid == null) {
            _logger.logMessage("No corresponding OID could be found for state " + theDescription.getClassName() + ", not sending SNMP request", 3);
            return;
        }

        if (theType.equals(SNMP_GET)) {
            // use a delayed SNMP get
            Timer timer = new Timer(theStateID, true);
            GetSnmpTask getTask = new GetSnmpTask(theHost, operationOid, ontologyPropName, theStateID);
            // This polls every _pollInterval (500 ms), starting _pollInterval later. The
            // timer thread is named after the state ID.
            timer.schedule(getTask, _pollInterval, _pollInterval);
            // The timer is stored under the state ID so stopMonitoringState can cancel it. A
            // second get for the same ID replaces the entry, and the earlier timer is cancelled.
            Timer oldTimer = _pollTimers.put(theStateID, timer);
            if (oldTimer != null) {
                oldTimer.cancel();
            }
        }
        else if (theType.equals(SNMP_TRAP)) {
            // use SNMP trap listener
            MyTrapListener trapListener = new MyTrapListener(operationOid, ontologyPropName, theHost, theStateID);
            // The listener is added before listening starts, so traps arriving as soon as the
            // socket opens already reach it. Listening is started at most once and shared by all
            // listeners.
            SnmpHelper.addTrapListener(trapListener);
            if (!SnmpHelper.isListeningForTraps()) {
                try {
                    SnmpHelper.listenForTraps();
                }
                catch (IOException e) {
                    _logger.logMessage("Error configuring SNMP for interest", e, 2);
                }
            }
        }
    }

    public OidInfo getOidFromProperties(OntClassDescription theDescription, String name) {
        OidInfo ret = new OidInfo();
        // The SNMP object to poll or match is named by the operationName property (a MIB object
        // name such as ifOperStatus.2, or a dotted OID); its value goes to the link's isDown property.
        if (theDescription.getPropertyNames().contains(SNMP_OP_NAME)) {
            String opName = theDescription.getInstancesForProperty(SNMP_OP_NAME).iterator().next();
            ret.operationOid = getOidFromProperty(opName);
            ret.propertyName = DOWN_PROP;
        }
        return ret;
    }

    @Override
    public void deregisterInterest(OntClassDescription theDescription) {
        // The class name is used as the key into _pollTimers, so only a timer stored under that
        // exact string is cancelled.
        stopMonitoringState(theDescription.getClassName());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setEnabledStatus(boolean enabled) {
        ENABLED = enabled;
    }

    @Override
    public boolean getEnabledStatus() {
        return ENABLED;
    }

    @Override
    public void addOntologicalAttribute(String attribute) {
        ontologicalAttributes.add(attribute);
        super.addOntologicalAttribute(attribute);
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setProperties(ServiceProperties properties) {
        // Ignore for now
    }

    private class GetSnmpTask extends TimerTask {

        private String _host;

        private String _operationOid;

        private String _ontologyPropName;

        private String _stateId;

        public GetSnmpTask(String host, String operationOid, String ontologyPropName, String stateId) {
            _host = host;
            _operationOid = operationOid;
            _ontologyPropName = ontologyPropName;
            _stateId = stateId;
        }

        @Override
        public void run() {
            try {
                String value = SnmpHelper.get(_host, _operationOid);
                OntPropertyDescription prop = new OntPropertyDescriptionImpl(_ontologyPropName);
                prop.setValue(value);
                _stateManager.updateStateProperty(_stateId, prop);
            }
            catch (Exception e) {
                _logger.logMessage("Problem getting snmp value for " + _ontologyPropName, e, 3);
            }
        }
    }

    private class MyTrapListener implements SnmpHelper.TrapListener {
        
        private String _oid;
        private String _ontologyPropName;
        private String _host;
        private String _stateId;

        public MyTrapListener(String oid, String ontologyPropName, String host, String stateId) {
            _oid = oid;
            _ontologyPropName = ontologyPropName;
            _host = host;
            _stateId = stateId;
        }

        @Override
        public void trapReceived(PDU trap, Address address) {
            // The sender's host name comes from a reverse lookup of its address. Address types
            // other than TCP and UDP get no host name.
            String trapHost = "";
            if (address instanceof TcpAddress) 
                trapHost = ((TcpAddress)address).getInetAddress().getHostName();
            else if (address instanceof UdpAddress) 
                trapHost = ((UdpAddress)address).getInetAddress().getHostName();

            // The comparison is exact string equality, so _host must be written the same way the
            // lookup reports the sender.
            if (!trapHost.equals(_host)) {
                // Ignore - I don't care about this host
                return;
            }

            // Only the first variable binding of the trap is compared with the watched OID.
            VariableBinding vb = trap.get(0);
            if (vb.getOid().equals(new OID(_oid))) {
                try {
                    OntPropertyDescription prop = new OntPropertyDescriptionImpl(_ontologyPropName);
                    prop.setValue(vb.getVariable().toString());
                    _stateManager.updateStateProperty(_stateId, prop);
                }
                catch (Exception e) {
                    _logger.logMessage("Problem updating state from trap " + _oid, e, 3);
                }
            }
        }
    }

    @Override
    public void initialize(ArrayList<String> configurationParameters) {
        // Only the first parameter is used, as the default host for states whose description names
        // none. Extra parameters are ignored.
        if (!configurationParameters.isEmpty()) {
            // The first optional parameter specifies the host for polling mode
            _defaultHost = configurationParameters.get(0);
        };
    }

    public void stopMonitoringState(String condition) {
        // Removing the entry before cancelling means a second call for the same key finds nothing
        // and does nothing.
        Timer timer = _pollTimers.remove(condition);
        if (timer != null) {
            timer.cancel();
        }
    }

    public void showStateDialog() {
        String userName = "DefaultUnit";
        // The unit name only changes the dialog title and comes from the myUnitName system
        // property.
        if (System.getProperty("myUnitName") != null) {
            userName = System.getProperty("myUnitName");
        }
        JFrame frame = new JFrame("SNMP Link State");
        JDialog stateDialog = new JDialog(frame, userName + " Link Status Control");                
        // getGui builds the panel once and then reuses it, so each dialog shows the same
        // checkboxes and the same state.
        _gui = (JPanel) this.getGui();
        stateDialog.add(_gui);
        stateDialog.pack();
        stateDialog.setLocation(300, 300);
        java.awt.Dimension size = stateDialog.getPreferredSize();
        // The dialog is widened by 50 pixels beyond its preferred size; the height is unchanged.
        size = new java.awt.Dimension(size.width + 50, size.height);
        stateDialog.setSize(size);
        stateDialog.setVisible(true);
    }

    @Override
    public java.awt.Component getGui() {
        if (_gui == null) {
            _gui = (JPanel) _buildGui();
        }
        return _gui;
    }

    private java.awt.Component _buildGui() {

        JPanel panel = new JPanel();

        _wifiBox = new JCheckBox("Wifi");
        _wifiBox.setHorizontalTextPosition(SwingConstants.CENTER);
        _wifiBox.setVerticalTextPosition(SwingConstants.TOP);
        _wifiBox.setFocusable(false);

        _satBox = new JCheckBox("Satellite");
        _satBox.setHorizontalTextPosition(SwingConstants.CENTER);
        _satBox.setVerticalTextPosition(SwingConstants.TOP);
        _satBox.setFocusable(false);

        _planeBox = new JCheckBox("Plane");
        _planeBox.setHorizontalTextPosition(SwingConstants.CENTER);
        _planeBox.setVerticalTextPosition(SwingConstants.TOP);
        _planeBox.setFocusable(false);

        // Marks the link of the toggled box as up (checked) or down (unchecked)
        ItemListener itemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean isChecked = true;
                String colName = "";
                if (e.getSource() == _wifiBox) {
                    colName = SnmpMonitor.DEFAULT_WIFI_INSTANCE;
                }
                else if (e.getSource() == _satBox) {
                    colName = SnmpMonitor.DEFAULT_SAT_INSTANCE;
                }
                else if (e.getSource() == _planeBox) {
                    colName = SnmpMonitor.DEFAULT_PLANE_INSTANCE;
                }
                // This is null when the link was never registered through registerInterest. The
                // update then fails, and the failure is logged below.
                String targetCol = SnmpMonitor.mapLinksToStates.get(colName);
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    isChecked = true;
                }
                else {
                    isChecked = false;
                }
                try {

                    OntPropertyDescription isDown = new OntPropertyDescriptionImpl(SnmpMonitor.DOWN_PROP);
                    // A checked box means the link is up, so isDown is the inverse: checked gives
                    // "false" and unchecked gives "true".
                    isDown.setValue(String.valueOf(!isChecked));
                    _stateManager.updateStateProperty(targetCol, isDown);
                    
                }
                catch (Exception ex) {
                    _logger.logMessage("problem updating state for " + colName + " because stateID = " + targetCol + "\n" + ex.getMessage(), 2);
                }
            }
        };
        panel.setLayout(new GridBagLayout());
        panel.setBorder(new TitledBorder("Check to set link status as UP"));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(10, 10, 10, 10);

        c.gridx = 0;
        panel.add(_wifiBox, c);
        // Columns are wifi at 0, satellite at 1 and plane at 2. The gridx increment must follow
        // each add so that the next box moves right.
        c.gridx++;
        // The same listener serves all three boxes and tells them apart by the event source.
        _wifiBox.addItemListener(itemListener);

        panel.add(_satBox, c);
        c.gridx++;
        _satBox.addItemListener(itemListener);
        panel.add(_planeBox, c);
        _planeBox.addItemListener(itemListener);

        return panel;
    }

    /**
     * Maps an SNMP operation name to its OID: a dotted OID is kept as it is; a MIB object name,
     * optionally followed by an instance suffix (sysName.0, ifOperStatus.2), is looked up in
     * kaos/snmp/SnmpOids.properties or in the file named by -Dkaos.snmp.oidMap. Null if unknown.
     */
    public static String getOidFromProperty(String opName) {
        if (opName.matches("[0-9]+(\\.[0-9]+)+")) {
            return opName;
        }
        int dot = opName.indexOf('.');
        String symbol = (dot < 0) ? opName : opName.substring(0, dot);
        String oid = getOidMap().getProperty(symbol);
        if (oid == null) {
            return null;
        }
        return (dot < 0) ? oid : oid + opName.substring(dot);
    }

    private static java.util.Properties _oidMap;

    private static synchronized java.util.Properties getOidMap() {
        if (_oidMap == null) {
            _oidMap = new java.util.Properties();
            try {
                java.io.InputStream in = SnmpMonitor.class.getResourceAsStream("SnmpOids.properties");
                if (in != null) {
                    _oidMap.load(in);
                    in.close();
                }
                String file = System.getProperty("kaos.snmp.oidMap");
                if (file != null) {
                    in = new java.io.FileInputStream(file);
                    _oidMap.load(in);
                    in.close();
                }
            }
            catch (IOException e) {
                _logger.logMessage("Error reading the SNMP OID map", e, 2);
            }
        }
        return _oidMap;
    }

    public static void main(String[] args) {
        SnmpMonitor sm = new SnmpMonitor();
        sm.initialize(new ArrayList<String>());
    }
    
    public static class OidInfo {
        public String operationOid;
        public String propertyName;
    }

}
