/*
 * Registers an agent with KAoS and then checks, for each x/y pair typed at the console, whether
 * that agent may move to the point. main reads the -name, -transport and -domains flags and sets
 * the transport on CSIFactory before fetching the Registration and PolicyChecking services. It
 * then registers each domain, registers the agent as a Robot and waits five seconds. After that it
 * passes the agent's registered name to a tester instance. That instance's loop reads a line,
 * splits it on whitespace and builds a mobility action whose movingTo target is a Point with an
 * XYZ coordinate address, then hands the action to checkPermission.
 */
package kaos.spatial.usecase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.registration.Registration;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PlaceConcepts;
import kaos.policy.guard.GuardInstantiationException;
import kaos.spatial.vocabulary.PhysicalAddressConcepts;
import kaos.spatial.vocabulary.PhysicalPlaceConcepts;

/* This class is for testing KAoS policies about restriction of agent actions
 * in geographical areas.
 * 
 * User is prompted for location of agent
 */

public class RestrictedAreaTester {

    /**
     * Policy service queried once for every accepted input line; the constructor rejects null, so
     * process can call it without checking.
     */
    private PolicyChecking _policy;
    /**
     * One reader over standard input, created in the constructor and reused by every iteration of
     * the read loop.
     */
    BufferedReader _reader;
    /**
     * Condition of the read loop in testRestrictedAreaPermission.
     */
    boolean _running = true;

    public RestrictedAreaTester(PolicyChecking policy) throws Exception {
        if (policy == null) {
            throw new Exception(" Receive null PolicyChecking. Unable to continue!");
        }
        _policy = policy;
        _reader = new BufferedReader(new InputStreamReader(System.in));
    }

    /**
     * Each iteration blocks on one console line and passes it with agentName to process; an
     * IOException is printed and the loop moves on to the next line.
     */
    public void testRestrictedAreaPermission(String agentName, String x, String y) throws Exception {
        System.out.println("\nPlease enter x coordinate followed by y coordinate:  ");
        while (_running) {
            try {
                process(_reader.readLine(), agentName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns one console line into one permission check. A blank line is skipped silently, a single
     * token is rejected with a message, and tokens after the second are ignored, so "4.4 7.7
     * extra" is checked as x 4.4, y 7.7.
     */
    private void process(String line, String agentName) {

        double x = 0.0, y = 0.0;
        List input = parse(line);
        // An empty token list means the line was blank or held only whitespace.
        if (input.size() == 0) return;
        if (input.size() < 2) {
            System.out.println("2 args required!");
            return;
        }
        else {
            System.out.println("\n\n    parsed input: "  + input);
            // A NumberFormatException from parseDouble is unchecked; it is caught here and the
            // line is rejected.
            ActionInstanceDescriptionImpl aid;
            try {
                // Both coordinates are parsed before any description is built, so a bad second
                // token such as "4.4 abc" builds nothing and prints "Invalid coordinate: abc".
                aid = createAIDForLocation(agentName, parseDouble(input.get(0)), parseDouble(input.get(1)));
            } catch (NumberFormatException e) {
                System.out.println("Invalid coordinate: " + e.getMessage());
                return;
            }
            // Check whether the action is permitted
            try {
                // The second argument is passed as null; any exception from the check is printed
                // and does not end the read loop.
                _policy.checkPermission(aid, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rethrows with the offending token as the whole message, so process can print the bad text
     * itself. For example, "1,5" is reported as "Invalid coordinate: 1,5".
     */
    private double parseDouble (Object input) throws NumberFormatException {
        try {
            return Double.parseDouble ((String) input);
        } catch (NumberFormatException e) {
            throw new NumberFormatException ((String) input);
        }
    }

    // Input tokens are white space separated

    private List parse (String line) {
        List result = new ArrayList();
        // StringTokenizer's default delimiters are space, tab, newline, carriage return and form
        // feed; nextElement returns each token as an Object that is a String.
        StringTokenizer tok = new StringTokenizer(line);
        while (tok.hasMoreTokens()) {        
            result.add(tok.nextElement());
        }
        return result;
    }
    /**
     * Builds a nested description: a MobilityAction with id "myId" performed by agentName, with
     * movingTo set to "TargetPoint". TargetPoint is a Point whose hasAddress value is
     * "TargetPointAddress", which is an XYZCoordinateAddress holding only X and Y coordinates.
     */
    private ActionInstanceDescriptionImpl createAIDForLocation(String agentName, double x, double y) {
        ActionInstanceDescriptionImpl aid = null;
        try {    
            aid = new ActionInstanceDescriptionImpl ("myId", ActionConcepts.MobilityAction(), agentName);
            // address
            OntInstanceDescriptionImpl address = new OntInstanceDescriptionImpl(PhysicalAddressConcepts.XYZCoordinateAddress(), "TargetPointAddress");
            // xCoordinate
            OntPropertyDescription xCoordinate = new OntPropertyDescriptionImpl (PhysicalAddressConcepts.XCoordinate());
            // Double.toString gives the stored text, e.g. 4.4 becomes "4.4" and 10000000.0 becomes
            // "1.0E7".
            xCoordinate.addValue((new Double(x)).toString());
            address.addProperty(xCoordinate);
            // yCoordinate
            OntPropertyDescription yCoordinate = new OntPropertyDescriptionImpl (PhysicalAddressConcepts.YCoordinate());
            yCoordinate.addValue((new Double(y)).toString());
            address.addProperty(yCoordinate);


            // hasAddressProperty
            OntPropertyDescription hasAddress = new OntPropertyDescriptionImpl (PlaceConcepts.hasAddress());
            hasAddress.addValue("TargetPointAddress");
            // The value name passed here must match the one added on the line above so that the
            // full address description is attached to that value.
            hasAddress.setValueDescForValue("TargetPointAddress", address);
            // target point
            OntInstanceDescriptionImpl targetPoint = new OntInstanceDescriptionImpl ("TargetPoint", PhysicalPlaceConcepts.Point());
            targetPoint.addProperty(hasAddress);

            // movingTo property
            OntPropertyDescriptionImpl moveToProperty = new OntPropertyDescriptionImpl (ActionConcepts.movingTo());
            moveToProperty.addValue("TargetPoint");
            // Same pairing as for hasAddress: the value "TargetPoint" is linked to the targetPoint
            // description built above.
            moveToProperty.setValueDescForValue("TargetPoint", targetPoint);

            // AID for mobility
            aid.addProperty(moveToProperty);
        } catch (URISyntaxException e) {
            // If the constructor itself threw, aid is still null; if a later step threw, aid is
            // returned partly built.
            e.printStackTrace();
        }
        System.out.println("\n  RestrictedAreaTester.createAIDForLocation: returning aid: " + aid);
        return aid;

    }
    /**
     * Flags are matched case-insensitively, in any order. -name and -transport are required;
     * -domains is optional.
     */
    public static void main (String[] args) throws Exception {
        String agentName = null;
        String tempTransport = null;
        Vector tempDomainNames = null;
        if (args.length > 0) {
            for (int i = 0; i < args.length; i ++) {
                if (args[i].equalsIgnoreCase("-name")) {
                    if (i+1 < args.length) {
                        agentName = args[i+1];
                        // Skips the value just consumed, so it is not examined as a flag.
                        i++;
                    }
                    else {
                        System.out.println("Must specify Agent Name with -name");
                        // Exits with status 0 even though the value is missing.
                        System.exit(0);
                    }
                }
                else if (args[i].equalsIgnoreCase("-transport")) {
                    if (i+1 < args.length) {
                        tempTransport = args[i+1];
                        i++;
                    }
                    else {
                        System.out.println("Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
                        System.exit(0);
                    }
                }
                else if (args[i].equalsIgnoreCase("-domains")) {
                    // Unlike the other flags, this branch does not advance i, so the comma list is
                    // also compared against the flag names on the next pass. With no value after
                    // it, the flag is ignored.
                    if (i+1 < args.length) {
                        String domainString = args[i+1];
                        tempDomainNames = new Vector();
                        StringTokenizer st = new StringTokenizer(domainString, ",");
                        while (st.hasMoreTokens()) {
                            tempDomainNames.add(st.nextToken());
                        }
                    }
                }
            }

        }
        if (agentName == null) {
            System.out.println ("\n     *** Must specify Agent Name with -name\n");
            return;
        }
        if (tempTransport == null) {
            System.out.println ("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
            return;
        }
        // Without -domains, the agent is placed in the single domain "TestDomain".
        if (tempDomainNames == null) {
            tempDomainNames = new Vector();
            tempDomainNames.add("TestDomain");
            System.out.println (" <>    Warning: No Domain Names specified with -domains, using default: " + tempDomainNames);
        }

        System.out.println ("\n     <>  Name of agent to register:  " + agentName);
        System.out.println ("\n     <>  Requested transport:        " + tempTransport);
        System.out.println ("\n     <>  Requested domains:          " + tempDomainNames + "\n");

        Registration _registration = null;
        PolicyChecking _policyChecking = null;

        try {
            // The transport must be set first, because the service getters below run after it.
            CSIFactory.setCurrentTransport(tempTransport);
            _registration = CSIFactory.getRegistration();
            _policyChecking = CSIFactory.getPolicyChecking();
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("  **** Unable to obtain CSI services: Registration, PolicyChecking. Exiting...");
            return;
        }
        System.out.println("\n Obtained registration " + _registration + "\n\n");
        System.out.println("\n Obtained policyChecking " + _policyChecking + "\n\n");

        // register domains
        DefaultDomainDescription dd;
        for (Enumeration  e = tempDomainNames.elements(); e.hasMoreElements();) {
            String domainName = (String) e.nextElement();
            dd = new DefaultDomainDescription();
            dd.setDomainName(domainName);
            System.out.println("\n  Will register domain: " + dd + "\n");
            try {
                // An already registered domain is reported and accepted, so the program can be
                // rerun against the same directory. A DirectoryFailure ends main, and a
                // GuardInstantiationException is dropped silently.
                _registration.registerEntity(dd, false, false);
            }
            catch (DirectoryFailure df) {
                System.out.println ("\n   Due to Directory Failure unable to register domain: " + domainName);
                df.printStackTrace();
                return;
            }
            catch (AlreadyRegisteredException are) {
                System.out.println("    The following domain has already been registered: " + domainName);

            }
            catch (GuardInstantiationException gie) {
            }

        }


        // Register agent
        KAoSAgentDescription agentDescription = _registration.createKAoSAgentDescription(null, agentName, tempDomainNames, tempTransport, null);
        // The ontological type is set before registration so that the agent is registered as a
        // Robot.
        agentDescription.setEntityOntologicalType(ActorConcepts.Robot());

        try {
            // A registration failure is printed, but main still goes on to testing with this
            // description.
            _registration.registerEntity(agentDescription, true, false);
            System.out.println ("\n   RestrictedAreaTester: registered in KAoS using KAoSAgentDescription:\n " + agentDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Fixed five-second pause between registration and the first policy check; sleep is
            // static, so calling it through currentThread only pauses the calling thread.
            Thread.currentThread().sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        agentDescription.getEntityNameAsString();

        // and start testing 
        RestrictedAreaTester rat = new RestrictedAreaTester(_policyChecking);
        // Uses the name from the registered description rather than the raw -name argument.
        rat.testRestrictedAreaPermission(agentDescription.getEntityNameAsString(), "4.4", "7.7");

        // Waits on the main thread's own monitor, which blocks main once the testing call returns.
        synchronized(Thread.currentThread()) {
            Thread.currentThread().wait();
        }

    }
}
