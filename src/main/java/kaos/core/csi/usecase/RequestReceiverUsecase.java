/*
 * Receiving side of a request test. main reads -name, -transport and -domains, registers each
 * named domain through the Registration service, then builds a receiver whose initialize registers
 * it as a Robot bound to the transport and policy service. It then parks the main thread. The
 * CommunicationAction overloads differ in taking a property map, a status callback, both or
 * neither. Each prints what arrived and either returns a string or reports accepted and then
 * completed through the callback. MonitorAction returns null.
 */
package kaos.core.csi.usecase;

import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.request.ActionMethodRequestHandler;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.ontology.request.ActionStatusCallback;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.policy.guard.GuardInstantiationException;

/* ----------------------------------------------------------------------------
TEST CASE -- KAoS CSI REQUEST MANAGER CAPABILITIES: RECEIVER.

Testing the receiving side of a CSI request in mutiple possible forms, this
  class is a subclass of ActionMethodRequestHandler.

(the sending side is on class RequestSenderUsecase.java)
---------------------------------------------------------------------------- */
public class RequestReceiverUsecase  extends ActionMethodRequestHandler {


    /**
     * Sets the current transport before fetching Registration, and gives the description the Robot
     * type before binding and registering it. myAgentDescription is an inherited field that this
     * method fills.
     */
    public void initialize(String agentName, Vector domains,String transport) throws Exception {
        CSIFactory.setCurrentTransport(transport);
        Registration reg = CSIFactory.getRegistration();

        myAgentDescription = reg.createKAoSAgentDescription(null,
                agentName, domains, transport, null);
        myAgentDescription.setEntityOntologicalType(ActorConcepts.Robot());

        bindToTransport(myAgentDescription);
        bindToPolicyService(transport);

        reg.registerEntity(myAgentDescription, true, false);

        System.out.println("\n   RequestReceiverUsecase: " +
                           "registered in KAoS using KAoSAgentDescription:\n " +
                           myAgentDescription);

    }



    /**
     * Reads the destination from the hasDestination key and uses "UNKNOWN" when it is absent. With
     * a non-null callback, it calls onAccepted and then onCompleted, each stamped with the current
     * time; with a null callback it only prints.
     */
    public void CommunicationAction(HashMap properties, ActionStatusCallback
                    statusCallback) throws Exception {
        System.out.println("\n   CommunicationAction[HashMap,ActionStatusCallback]:" +
                           " received properties: " + properties +
                           "\n   statusCallback: " + statusCallback);
        String destination = (String) properties.get( ActionConcepts.
                        hasDestination());
        if (destination == null)
            destination = "UNKNOWN";
        System.out.println("\n   CommunicationAction[HashMap,ActionStatusCallback]:" +
                           " will reply via statusCallback.onAccepted:  Accepted CommunicationAction to: " +
                           destination);
        if (statusCallback != null) {
            statusCallback.onAccepted(new GregorianCalendar(),
                                      "Accepted CommunicationAction to: " +
                                      destination);
            statusCallback.onCompleted(new GregorianCalendar(),
                                       "Completed CommunicationAction to: " +
                                       destination);
        }
    }



    /**
     * Callback-only variant: with no properties there is no destination, so both messages are
     * fixed text, sent in order accepted then completed.
     */
    public void CommunicationAction(ActionStatusCallback statusCallback) throws
                    Exception {
        System.out.println("\n   CommunicationAction[ActionStatusCallback]: no properties processed. Will reply via statusCallback.onAccepted:  Accepted CommunicationAction WITH NO PROPERTIES!");
        if (statusCallback != null) {
            statusCallback.onAccepted(new GregorianCalendar(),
                                      "Accepted CommunicationAction WITH NO PROPERTIES!");
            statusCallback.onCompleted(new GregorianCalendar(),
                            "Completed CommunicationAction WITH NO PROPERTIES!");
        }
    }



    /**
     * Returns the destination inside a sentence; for example a map whose hasDestination is
     * "urn#KAoS:usecase-BLOCKING" yields "Will communicate to: urn#KAoS:usecase-BLOCKING", and a
     * missing key yields "Will communicate to: UNKNOWN".
     */
    public String CommunicationAction(HashMap properties) throws Exception {
        System.out.println("\n   CommunicationAction[HashMap]: Received properties: " +
                           " " + properties);
        String destination = (String) properties.get(ActionConcepts.
                        hasDestination());
        if (destination == null)
            destination = "UNKNOWN";
        System.out.println("\n   CommunicationAction[HashMap]: Returning: Will communicate to: " +
                           destination);
        return "Will communicate to: " + destination;
    }

    /**
     * Takes no input and always returns the same fixed sentence.
     */
    public String CommunicationAction() throws Exception {
        System.out.println("\n   CommunicationAction[]: no args version! Will return: " +
                " Will communicate to everyone!");
                return "Will communicate to everyone!";
    }

    /**
     * Always returns null, so a caller receives no result object for this action.
     */
    public String MonitorAction() throws Exception {
        System.out.println("\n   MonitorAction[]: no args version! Will return null!");
        return null;
    }

    /**
     * Example arguments: -name usecase -transport corba
     */
    public static void main(String[] args) throws Exception {
        // All three stay null unless their flags appear; name and transport are required, and
        // domains falls back to a default.
        String agentName = null;
        String transport = null;
        Vector domains = null;
        // Process command line.


        if (args.length > 0) {
            // Flags match case-insensitively and unknown arguments are skipped. -name and
            // -transport consume the next argument through ++a, and if it is missing the program
            // exits with status 0.
            for (int a = 0; a < args.length; a++) {


                if (args[a].equalsIgnoreCase("-name")) {
                    if (a + 1 < args.length) {
                        agentName = args[++a];
                    }
                    else {
                        System.out.println("Must specify Agent Name with -name");
                        System.exit(0);
                    }
                }
                else if (args[a].equalsIgnoreCase("-transport")) {
                    if (a + 1 < args.length) {
                        transport = args[++a];
                    }
                    else {
                        System.out.println("Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
                        System.exit(0);
                    }
                }
                else if (args[a].equalsIgnoreCase("-domains")) {
                    // Reads args[a + 1] without advancing a, so the list is examined again as a
                    // flag on the next pass and ignored unless it happens to match one. A missing
                    // value is silently ignored, and a repeated -domains keeps the last list.
                    // Splitting "A,,B" on commas gives [A, B], because StringTokenizer drops empty
                    // tokens.
                    if (a + 1 < args.length) {
                        String domainNames = args[a + 1];
                        domains = new Vector();
                        StringTokenizer st = new StringTokenizer(domainNames, ",");
                        while (st.hasMoreTokens()) {
                            domains.add(st.nextToken());
                        }
                    }
                }
            }
        }


        // These checks run after parsing, so a missing flag returns from main instead of exiting.
        if (agentName == null) {
            System.out.println("\n     *** Must specify Agent Name with -name\n");
            return;
        }
        if (transport == null) {
            System.out.println("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
            return;
        }
        // Without -domains the agent joins the single domain TestDomain.
        if (domains == null) {
            domains = new Vector();
            domains.add("TestDomain");
            System.out.println(" <>    Warning: No Domain Names specified with -domains, using default: " +
                               domains);
        }
        System.out.println("\n     <>  Name of agent to register:  " +agentName);
        System.out.println("\n     <>  Requested transport:        " +transport);
        System.out.println("\n     <>  Requested domains:          "	+domains +"\n");
        System.out.println("\n Will request RegistrationImpl " +
                " using transport: " +transport);

        // The transport must be set before Registration is fetched; any failure here ends main
        // before any domain is registered.
        Registration reg = null;
        try {
            CSIFactory.setCurrentTransport(transport);
            reg = CSIFactory.getRegistration();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("  **** Unable to obtain CSI services: Registration. Exiting...");
            return;
        }
        System.out.println("\n Obtained registration " + reg + "\n\n");

        // register a domain corresponding to the agent-domainName to be added, if not already
        // present -- this is done through the Registration service

        Enumeration domainEnum = domains.elements();
        // Each domain is registered in turn. A DirectoryFailure stops main before the receiver is
        // created, while an already registered domain only prints a note. A
        // GuardInstantiationException moves on to the next domain with no message.
        while (domainEnum.hasMoreElements()) {
            String domainName = (String) domainEnum.nextElement();
            DefaultDomainDescription domainDesc = new DefaultDomainDescription();
            domainDesc.setDomainName(domainName);
            System.out.println("\n  Will register domain: " +
                               domainDesc + "\n");
            try {
                reg.registerEntity(domainDesc,
                                   false, false);
            }
            catch (DirectoryFailure ex1) {
                System.out.println("\n   Due to Directory Failure unable to register domain: " +
                                   domainName);
                ex1.printStackTrace();
                return;
            }
            catch (AlreadyRegisteredException ex2) {
                System.out.println("    The following domain has already been registered: " +
                                   domainName);
            }
            catch (GuardInstantiationException ex3) {
            }
        }
        // The receiver is created only after every domain has been processed, so its registration
        // can name those domains.
        RequestReceiverUsecase receiverUsecase = new RequestReceiverUsecase();

        try {
            receiverUsecase.initialize(agentName, domains,transport);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Waiting on the current thread's monitor requires holding it, hence the synchronized
        // block; nothing shown calls notify, so main stays blocked and the process stays up to
        // receive requests.
        synchronized (Thread.currentThread()) {
            Thread.currentThread().wait();
        }
    }
}
