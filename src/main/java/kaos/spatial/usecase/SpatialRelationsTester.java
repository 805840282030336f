/*
 * Interactive console driver for the spatial reasoner. Lines starting with "related" register
 * named physical objects at x, y, z and record their names in order. A "subject" line registers a
 * Robot agent with a location and orientation the first time, and only moves it on later lines.
 * After each subject update, every recorded object is tested against the subject for inFront,
 * behind, toTheLeft and toTheRight, and the results are printed one by one and then as four
 * grouped lists. The inner interpreter sends each line by its first token to one of two UserInput
 * handlers, which call back into the outer instance and share its subject state.
 */
package kaos.spatial.usecase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.registration.Registration;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.EntityConcepts;
import kaos.policy.guard.GuardInstantiationException;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;
import kaos.spatial.SpatialReasoner;
import kaos.spatial.vocabulary.SpatialRelationsConcepts;

/**
 * One instance holds all console state. Related objects must be entered before a subject line for
 * them to be tested against that subject.
 */
public class SpatialRelationsTester {

    private Registration _registration = null;
    private SpatialReasoner _reasoner = null;
    private BufferedReader _reader;
    private boolean _running = true;
    private KAoSAgentDescription _subjectDesc;
    private InputInterpreter _interpreter;
    /**
     * Names of successfully registered related objects, in entry order. A name registered twice
     * appears twice and is tested twice.
     */
    private List _relatedObjects;
    private String _transport;
    private Vector  _domainNames = null;
    /**
     * Recreated on every testRelations call, so these lists hold only the results for the latest
     * subject position.
     */
    private ArrayList _inFrontObjects, _behindObjects, _toTheLeftObjects, _toTheRightObjects;
    /**
     * Becomes true after the subject's first successful registration. From then on,
     * registerSubject modifies the subject instead of registering it, and _subjectDesc is never
     * rebuilt.
     */
    private boolean _registered = false;


    /**
     * domainNames is not checked for null, unlike the other three arguments.
     */
    public SpatialRelationsTester (Registration registration, SpatialReasoner reasoner, String transport, Vector domainNames) throws Exception {
        if (registration == null || reasoner == null || transport == null) {
            throw new Exception (" One of the required args null: registration = " + registration + " reasoner = " + reasoner + " transport = \n " + transport + " \n    Unable to continue!");
        }
        _transport = transport;
        _reasoner = reasoner;
        _registration = registration;
        _reader = new BufferedReader(new InputStreamReader(System.in) );
        _interpreter = new  InputInterpreter();
        _relatedObjects = new ArrayList();
        _domainNames = domainNames;
        _subjectDesc = null;
    }

    public void gatherSpatialRelationsInput() throws Exception {
        System.out.println("\nPlease enter related objects coordinates (you may enter multiple lines for related object) and subject's coordinates as follows:\nrelated name1 5.5 7.8 4.5\nrelated name2 6.6 1.3 4.2\nsubject name 2.3 8.8 9.1 2.3 4.5 6.7");
        while (_running) {
            try {
                process(_reader.readLine());
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

    }
    /**
     * The name is added to _relatedObjects only if registration does not throw, so a failed object
     * is never tested. The object is typed as a PhysicalEntity, and the last two arguments are
     * null.
     */
    public void registerSpatialObject(String name, double x, double y, double z) {
        Location3D location = new Location3D(name, x, y, z);
        Set etype = new HashSet();
        etype.add(EntityConcepts.PhysicalEntity());
        try {
            _registration.registerObjectWithSpatialProperties(name, etype, location, null, null);
            _relatedObjects.add(name);
            System.out.println ("SpatialRelationsTester.registerSpatialObject: _relatedObjects" + _relatedObjects);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first call, this builds the subject description and registers it with a location and
     * orientation. On later calls, initSubjectKAoSAgentDescription returns early, so the new name
     * is ignored and the first subject is moved instead.
     */
    public void registerSubject(String name, double  x, double y, double z, double orX, double orY, double orZ) {
        initSubjectKAoSAgentDescription(name);
        // Location and orientation are keyed by the description's entity name rather than by the
        // raw name argument.
        Location3D location = new Location3D(_subjectDesc.getEntityNameAsString(), x, y, z);
        Orientation3D orientation = new Orientation3D(_subjectDesc.getEntityNameAsString(), orX, orY, orZ);

        if (_registered) {
            try {
                _registration.modifyObjectSpatialProperties(_subjectDesc.getEntityNameAsString(), location, orientation, null);
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // After a move, relations are tested only if the modify call succeeded.
            testRelations();
            return;
        }
        try {
            // If this throws, _registered stays false. Relations are still tested below, and the
            // next subject line builds a fresh description.
            _registration.registerEntityWithSpatialProperties(_subjectDesc, location, orientation, null, true, false);
            System.out.println ("SpatialRelationsTester.registerSubject: _subjectDesc:\n" + _subjectDesc);
            _registered = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        testRelations();

    }

    private void initSubjectKAoSAgentDescription(String name) {
        if (_registered) {
            return;
        }
        // The same name is passed as both of the first two arguments.
        _subjectDesc = _registration.createKAoSAgentDescription (name, name, _domainNames, _transport, null);
        _subjectDesc.setEntityOntologicalType(ActorConcepts.Robot());
    }

    private void process(String line) {
        _interpreter.process(line);
    }

    /**
     * Sends a tokenized line to the handler whose keyword equals its first token. The match is
     * exact and case-sensitive, so "Related" is reported as unrecognized.
     */
    private class  InputInterpreter {
        private Map _inputs = new HashMap();

        public InputInterpreter() {
            addInput(new RelatedObject());
            addInput(new Subject());
        }
        public void addInput(UserInput in) {
            // Keyed by getKeyword, so adding a second handler with the same keyword replaces the
            // first.
            _inputs.put(in.getKeyword(), in);
        }

        public void process(String line) {
            List input = parse(line);
            if (input.size() == 0) return;
            Object keyword = input.get(0);
            UserInput in = (UserInput) _inputs.get(keyword);
            if (in == null) {
                System.out.println("Unrecognized input: " + keyword);
                return;
            }
            try {
                // NumberFormatException is a subclass of IllegalArgumentException, so its clause
                // has to come first to print the quoted bad token; the next clause would otherwise
                // catch it.
                in.process(input);
            }
            catch (NumberFormatException nfe) {
                System.out.println("Number format problem with \"" + nfe.getMessage() + "\".");
            }
            catch (IllegalArgumentException iae) { 
                System.out.println(iae.getMessage());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Input tokens are white space separated

        public List parse (String line) {
            // Uses the same whitespace splitting as StringTokenizer's defaults; the tokens are
            // Strings returned as Objects.
            List result = new ArrayList();
            StringTokenizer tok = new StringTokenizer(line);
            while (tok.hasMoreTokens()) {        
                result.add(tok.nextElement());
            }
            return result;
        }

    }
    /**
     * One console command: getKeyword gives the first token that selects the command, and process
     * receives every token, including that keyword.
     */
    private interface UserInput {
        public String getKeyword();
        public void process(List args);

    }

    /**
     * Rethrows with the bad token as the message; the interpreter prints it in quotes, e.g. Number
     * format problem with "7,8".
     */
    private double parseDouble (Object input) throws NumberFormatException {
        try {
            return Double.parseDouble ((String) input);
        } catch (NumberFormatException e) {
            throw new NumberFormatException ((String) input);
        }
    }

    /**
     * Runs four independent reasoner tests for each recorded object. A failed test prints "Unable
     * to determine" without skipping the remaining ones, so an object can land in several lists or
     * in none. With no related objects entered, only the summary with four empty lists is printed.
     */
    private void testRelations() {
        Iterator _iterator = _relatedObjects.iterator();
        String objectName;
        _inFrontObjects = new ArrayList();
        _behindObjects = new ArrayList();
        _toTheLeftObjects = new ArrayList();
        _toTheRightObjects = new ArrayList();
        while (_iterator.hasNext()) {
            objectName = (String) _iterator.next();
            System.out.println("\n Testing spatial relations between:\n subject: " + _subjectDesc.getEntityNameAsString()
                               + "\n related object: " + objectName + "\n\n");
            String  _testResult;
            try {
                // The subject is passed first and the related object second, so each relation is
                // read relative to the subject.
                boolean result = _reasoner.testSpatialRelationBetween (SpatialRelationsConcepts.inFront(), _subjectDesc.getEntityNameAsString(), objectName);
                _testResult = (new Boolean(result)).toString();
                if (result) {
                    _inFrontObjects.add(objectName);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                _testResult = "Unable to determine";
            }
            System.out.println("\n Test result for " + SpatialRelationsConcepts.inFront() + ": " + _testResult +  "\n\n");
            try {
                boolean result = _reasoner.testSpatialRelationBetween (SpatialRelationsConcepts.behind(), _subjectDesc.getEntityNameAsString(), objectName);
                _testResult = (new Boolean(result)).toString();
                if (result) {
                    _behindObjects.add(objectName);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                _testResult = "Unable to determine";
            }
            System.out.println("\n Test result for " + SpatialRelationsConcepts.behind() + ": " + _testResult +  "\n\n");
            try {
                boolean result = _reasoner.testSpatialRelationBetween (SpatialRelationsConcepts.toTheLeft(), _subjectDesc.getEntityNameAsString(), objectName);
                _testResult = (new Boolean(result)).toString();
                if (result) {
                    _toTheLeftObjects.add(objectName);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                _testResult = "Unable to determine";
            }
            System.out.println("\n Test result for " + SpatialRelationsConcepts.toTheLeft() + ": " + _testResult +  "\n\n");

            try {
                boolean result = _reasoner.testSpatialRelationBetween (SpatialRelationsConcepts.toTheRight(), _subjectDesc.getEntityNameAsString(), objectName);
                _testResult = (new Boolean(result)).toString();
                if (result) {
                    _toTheRightObjects.add(objectName);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                _testResult = "Unable to determine";
            }
            System.out.println("\n Test result for " + SpatialRelationsConcepts.toTheRight() + ": " + _testResult +  "\n\n");

        }
        System.out.println("\n\n Test result for spatial relations relative to the subject: " + _subjectDesc.getEntityNameAsString()
                           + "\n\n Objects in front: " + _inFrontObjects
                           + "\n\n Objects behind: " + _behindObjects
                           + "\n\n Objects to the right: " + _toTheRightObjects
                           + "\n\n Objects to the left: " + _toTheLeftObjects
                           );
    }
    /**
     * Expects "related name x y z", e.g. "related box 5.5 7.8 4.5" registers box at (5.5, 7.8,
     * 4.5). Fewer than five tokens are rejected, and tokens after the fifth are ignored.
     */
    private class RelatedObject implements UserInput {
        public RelatedObject() {
        }
        @Override
        public String getKeyword() {
            return "related";
        }
        @Override
        public void process(List input) {
            System.out.println ("\n  RelatedObject.parse: received list " + input);
            if (input.size() < 5) {
                System.out.println("Input for related object requires 5 args");
                return;
            }
            String name = (String) input.get(1);
            // Parsing stops at the first bad coordinate, so nothing is registered for that line.
            double x = parseDouble(input.get(2));
            double y = parseDouble(input.get(3));
            double z = parseDouble(input.get(4));
            registerSpatialObject(name, x, y, z);
        }
    }

    /**
     * Expects eight tokens: the keyword, a name, three location values and three orientation
     * values. For example, "subject name 2.3 8.8 9.1 2.3 4.5 6.7" places the subject at (2.3, 8.8,
     * 9.1) with orientation (2.3, 4.5, 6.7).
     */
    private class Subject implements UserInput {
        public Subject() {
        }
        @Override
        public String getKeyword() {
            return "subject";
        }
        @Override
        public void process(List input) {
            System.out.println ("\n  Subject.parse: received list " + input);

            if (input.size() < 8) {
                System.out.println("Input for subject requires 8 args");
                return;
            }
            String name = (String) input.get(1);
            double x = parseDouble(input.get(2));
            double y = parseDouble(input.get(3));
            double z = parseDouble(input.get(4));
            double orX = parseDouble(input.get(5));
            double orY = parseDouble(input.get(6));
            double orZ = parseDouble(input.get(7));
            registerSubject(name, x, y, z, orX, orY, orZ);

        }
    }

    /**
     * Same startup sequence as the agent tester, but takes no -name flag, because the subject's
     * name comes from the first subject line typed at the console.
     */
    public static void main (String[] args) throws Exception {
        String tempTransport = null;
        Vector tempDomainNames = null;
        if (args.length > 0) {
            for (int i = 0; i < args.length; i ++) {
                if (args[i].equalsIgnoreCase("-transport")) {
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
                    // i is not advanced here, so the comma list is also compared against the flag
                    // names on the next pass; with no value, the flag is ignored.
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
        if (tempTransport == null) {
            System.out.println ("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
            return;
        }
        // Without -domains, the subject is created in the single domain "TestDomain".
        if (tempDomainNames == null) {
            tempDomainNames = new Vector();
            tempDomainNames.add("TestDomain");
            System.out.println (" <>    Warning: No Domain Names specified with -domains, using default: " + tempDomainNames);
        }


        System.out.println ("\n     <>  Requested transport:        " + tempTransport);
        System.out.println ("\n     <>  Requested domains:          " + tempDomainNames + "\n");

        Registration _registration = null;
        SpatialReasoner _reasoner = null;

        try {
            // The transport is set before the Registration and SpatialReasoner services are
            // fetched.
            CSIFactory.setCurrentTransport(tempTransport);
            _registration = CSIFactory.getRegistration();
            _reasoner = CSIFactory.getSpatialReasoner();
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("  **** Unable to obtain CSI services: Registration, SpatialReasoner. Exiting...");
            return;
        }
        System.out.println("\n Obtained registration " + _registration + "\n\n");
        System.out.println("\n Obtained spatial reasoner " + _reasoner + "\n\n");

        // register domains
        DefaultDomainDescription dd;
        for (Enumeration  e = tempDomainNames.elements(); e.hasMoreElements();) {
            String domainName = (String) e.nextElement();
            dd = new DefaultDomainDescription();
            dd.setDomainName(domainName);
            System.out.println("\n  Will register domain: " + dd + "\n");
            try {
                // An already registered domain is accepted, a DirectoryFailure ends main, and a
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

        try {
            // Fixed five-second pause after domain registration, before console input is accepted.
            Thread.currentThread().sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // and start testing 
        SpatialRelationsTester sra = new SpatialRelationsTester(_registration, _reasoner, tempTransport, tempDomainNames);
        sra.gatherSpatialRelationsInput();

        // Waits on the main thread's own monitor, which blocks main once
        // gatherSpatialRelationsInput returns.
        synchronized(Thread.currentThread()) {
            Thread.currentThread().wait();
        }

    }
}
