/*
 * Runs a console login simulation in which each attempt is checked against KAoS policy before the
 * password is compared. main registers this actor in one domain over TCP, then lists every Human
 * instance from the query service with a generated password. It then loops without end, reading a
 * name and a password and building a login action description that carries the username and
 * password as properties. It asks policy checking for a decision, and on a wrong password counts
 * the failure and looks up triggered obligations. The three maps keyed by short login name, the
 * logged flag and the action counter carry state from one pass of the loop to the next.
 */
package kaos.core.csi.usecase;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.Transport;
import kaos.core.csi.TransportImpl;
import kaos.core.csi.extension.history.EventHistoryComponent;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.ViolatedObligationDescription;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.computing.ComputingActionConcepts;

/**
 * an agent that simulates a login interface whose login attempts
 * are checked against KAoS policies
 */

public class LoginSimulationAgent extends KAoSActorImpl {

    /**
     * Passes everything to the actor base class, then sets the factory's current transport by the
     * transport's name, before main asks CSIFactory for the query, policy and history services.
     */
    public LoginSimulationAgent(String agentName, String nickname,
            List<String> domains, Transport transport)
    throws Exception {
        super(agentName, nickname, domains, transport);
        kaos.core.csi.CSIFactory.setCurrentTransport(transport.getName());
    }


    /**
     * reads login names and passwords from standard input, checks each login
     * attempt against policy and prints the login history
     */
    public static void main(String[] args) throws Exception {
        // The same string serves as both agent name and nickname, and the transport is fixed to
        // TCP rather than read from args.
        final String agentName = "LoginSimulationAgent";
        final String transport = "TCP";
        // Only one domain is given, so the agent is registered in LoginSystemDomain alone.
        final List domains = new Vector();
        domains.add("LoginSystemDomain");
        Transport transport_desc = new TransportImpl();
        transport_desc.setName(transport);
        LoginSimulationAgent secUser = new LoginSimulationAgent(agentName,
                agentName, domains, transport_desc);
        // The SoftwareAgent type is added before registerWithKAoS is called.
        secUser.addOntologicalType(ActorConcepts.SoftwareAgent(), null);
        secUser.registerWithKAoS();
        // FINE is zero and is used three ways: as the starting failure count, the starting action
        // number and the exit status when no humans exist.
        final int FINE = 0;
        kaos.core.csi.query.QueryState query = kaos.core.csi.CSIFactory.
        getQueryState();
        kaos.core.csi.policy.PolicyChecking policyChecking =
        CSIFactory.getPolicyChecking();
        EventHistoryComponent historyManager = CSIFactory.getHistoryMonitor();
        // The set holds full ontology names of Human instances; a null set exits, while an empty
        // set only prints the header, after which every typed name is unknown.
        Set logins = query.getInstancesOf(ActorConcepts.Human());
        Map instances = new Hashtable();
        Map passwords = new Hashtable();
        Map invalidLoginCount = new Hashtable();
        if (logins != null) {
            System.out.println("\nAvailable logins: [name, password]\n");
            int n = 0;
            for (Iterator itr = logins.iterator(); itr.hasNext();) {
                String ontLoginInstance = (String) itr.next();
                // Keeps the text after the first '#'; for example "ns#alice" becomes "alice", and
                // a name with no '#' is kept whole because indexOf gives -1 and -1 + 1 is 0.
                String loginInstance = ontLoginInstance.substring(ontLoginInstance.indexOf(
                "#") + 1);
                System.out.println("\n " + loginInstance + " pwd" + n);
                // Short name maps to the full ontology name, which later becomes the action's
                // actor and the hasUsername value.
                instances.put(loginInstance, ontLoginInstance);
                // Passwords follow the set's iteration order: the first name listed gets "pwd0",
                // the second "pwd1", and so on.
                passwords.put(loginInstance, "pwd" + n);
                invalidLoginCount.put(loginInstance, new Integer(FINE));
                n++;
            }
        }
        else {
            System.out.println("\nNo humans found\n");
            // Exits with status 0, the value of FINE.
            System.exit(FINE);
        }
        boolean logged = false;
        InputStreamReader inputReader = new InputStreamReader(System.in);
        LineNumberReader lineReader = new LineNumberReader(inputReader);
        // actionID only advances when a login action is built
        for (int actionID = FINE;;) {
            // While logged in, any line other than exactly "logout" loops back to this prompt;
            // "logout" falls through to a fresh login prompt in the same pass.
            if (logged) {
                System.out.println("\nPlease enter 'logout' to log out.\n ");
                String sCommand = lineReader.readLine();
                if (sCommand.equals("logout")) {
                    logged = false;
                }
                else {
                    continue;
                }
            }
            System.out.println("\nEnter login name: \n");
            System.out.flush();
            String sLogin = lineReader.readLine();
            // Names are trimmed and then looked up as exact, case-sensitive keys.
            sLogin = sLogin.trim();
            String sExpectedPasswd = (String) passwords.get(sLogin);
            // An unknown name builds no action, does not advance actionID and skips the history
            // printout.
            if (sExpectedPasswd == null) {
                System.out.println("\nGiven username is not known!");
                continue;
            }
            System.out.println("\nEnter password: \n");
            System.out.flush();
            String sPasswd = lineReader.readLine();
            sPasswd = sPasswd.trim();
            // The action id is "logginAID" plus the counter, so the first built action is
            // logginAID0 and the next logginAID1.
            ActionInstanceDescription loginAction =
            new ActionInstanceDescriptionImpl("logginAID" +
                    actionID, ComputingActionConcepts.LoginAction(),
                    (String) instances.get(sLogin));
            // The counter advances as soon as the action is built, so even attempts that policy
            // later rejects use up an id.
            ++actionID;
            OntPropertyDescription loginTypeProperty =
            new OntPropertyDescriptionImpl((ComputingActionConcepts.
                    hasUsername()));
            // The username property holds the full ontology name, while the password property
            // holds the typed text as entered after trimming.
            loginTypeProperty.addValue((String) instances.get(sLogin));
            loginAction.addProperty(loginTypeProperty);
            OntPropertyDescription passwordProperty =
            new OntPropertyDescriptionImpl((ComputingActionConcepts.
                    hasPassword()));
            passwordProperty.addValue(sPasswd);
            loginAction.addProperty(passwordProperty);
            try {
                // Policy is consulted before the password is compared, so a forbidden login is
                // reported even with the right password and does not add to the failure count; the
                // returned decision is ignored.
                policyChecking.findPolicyDecision(loginAction,null);
            }
            catch (KAoSSecurityException pe) {
                System.out.println("\nPolicy forbids this login action!");
                continue;
            }
            catch (ObligationViolationException oblEx) {
                // A null violation list prints nothing; the continue below sits outside this if,
                // so any obligation violation skips the password check and the history printout.
                if (oblEx.getViolatedObligations() != null)
                    for (Iterator itr = oblEx.getViolatedObligations().iterator();
                                    itr.hasNext(); ) {
                            ViolatedObligationDescription vod =
                            (ViolatedObligationDescription) itr.next();
                            System.out.println("\nViolated obligation:\n\t" + vod);
                            System.out.println("\nReason for violation:\n\t" +
                                               vod.getReasonForViolation());
                    }
                    continue;
            }
            // Reached only when policy raised neither exception.
            if (sPasswd.equals(sExpectedPasswd)) {
                System.out.println("\nLogged in to the system");
                logged = true;
            }
            else {
                System.out.println("\nIncorrect password - login failed!");
                try {
                    // Only violations thrown here are reported; the returned obligations are
                    // ignored.
                    policyChecking.getObligationsForTriggerCondition(loginAction,null);
                }
                catch (ObligationViolationException oblEx) {
                    if (oblEx.getViolatedObligations() != null)
                            for (Iterator itr = oblEx.getViolatedObligations().
                                            iterator();
                            itr.hasNext(); ) {
                                    ViolatedObligationDescription vod =
                                    (ViolatedObligationDescription) itr.next();
                                    System.out.println("\nViolated obligation:\n\t" + vod);
                                    System.out.println("\nReason for violation:\n\t" +
                                                       vod.getReasonForViolation());
                            }
                }
                // Every known name got an entry during setup, so this lookup is never null for a
                // name that passed the password map check.
                int fail = ( (Integer) invalidLoginCount.get(sLogin)).intValue();
                fail++;
                System.out.println("\nNumber of failed login attempts so far for this username: " +
                                   fail);
                // The post-increment stores fail before bumping it, so the stored value equals the
                // printed one; for example a count of 0 prints 1 and stores 1.
                invalidLoginCount.put(sLogin, new Integer(fail++));
            }
            System.out.println("\n----------- So far history has:\n");
            // History is printed only after a successful login or a wrong password, never after an
            // unknown name, a policy refusal or an obligation violation.
            List actionList =
            historyManager.getLogsforActionType(ComputingActionConcepts.
                    LoginAction());
            Iterator historyIter = actionList.iterator();
            while (historyIter.hasNext()) {
                ActionInstanceDescription logEntry = (ActionInstanceDescription) historyIter.
                next();
                System.out.println("\n-------------------------\n" +
                                   logEntry.toString());
            }
            System.out.println("\n----------- End of History List \n");
        }
    }
}
