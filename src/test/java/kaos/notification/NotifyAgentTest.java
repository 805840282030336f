/*
 * Starts one NotifyAgent for the class together with a loopback directory, a GreenMail SMTP server
 * and, when installed, a Prosody XMPP server, all on free loopback ports. System properties set
 * before the agent is built point it at these servers. The ontology instance urn:KAoS#ops holds
 * the recipient's email and instant-message addresses. Each test hands the agent an obligation
 * naming a mode and a recipient, then waits at the receiving end: the GreenMail inbox or bob's
 * Jabber queue. The static handles are shared by all tests and released in stopAll.
 */
package kaos.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import kaos.test.LoopbackDirectory;
import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.policy.ObligationActionDescription;
import kaos.core.csi.policy.ObligationActionDescriptionImpl;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.policy.PolicyDecisionObserver;
import kaos.notification.ontologies.NotifiableHumanConcepts;
import kaos.notification.ontologies.NotificationActionConcepts;
import kaos.notification.ontologies.NotificationEntityInstances;

import kaos.ontology.vocabulary.ActorConcepts;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.echomine.jabber.JabberChatMessage;
import com.echomine.jabber.JabberMessage;
import com.echomine.jabber.JabberMessageEvent;
import com.echomine.jabber.JabberMessageListener;
import com.echomine.jabber.JabberSession;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * NotifyAgent carrying out notification obligations: registered with a TCP directory service,
 * sending mail to GreenMail and instant messages through a Prosody XMPP server (when installed),
 * all on loopback ports. Its window needs a display (e.g. xvfb-run).
 */
public class NotifyAgentTest {

    /**
     * The Prosody process, or null when the binary is missing; bob's session and the
     * instant-message test both depend on it.
     */
    static Process _prosody;
    static GreenMail _mail;
    static NotifyAgent _agent;
    static JabberSession _bob;
    /**
     * Filled on the Jabber listener's thread and drained by the test thread, so the blocking queue
     * gives a timed wait with no extra locking.
     */
    static final LinkedBlockingQueue<JabberMessage> _bobReceived = new LinkedBlockingQueue<JabberMessage>();

    /** Prosody on a loopback port with accounts alice (the agent) and bob; null if not installed. */
    static Process startProsody(int port) throws Exception {
        // Checked at this fixed path only, so a Prosody installed anywhere else counts as absent
        // and the instant-message test is skipped.
        if (!new File("/usr/bin/prosody").canExecute())
            return null;
        File dir = Files.createTempDirectory("xmpp").toFile();
        File data = new File(dir, "data");
        data.mkdir();
        // Opened to all users, so the config and data directories can be used by whatever account
        // prosody and prosodyctl run under.
        for (File d : new File[] { dir, data }) {
            d.setReadable(true, false);
            d.setWritable(true, false);
            d.setExecutable(true, false);
        }
        File cfg = new File(dir, "prosody.cfg.lua");
        FileWriter w = new FileWriter(cfg);
        // Allows plain-text logins without TLS on a single client port bound to loopback, has no
        // server-to-server links, and defines one virtual host, localhost, for the alice and bob
        // accounts.
        w.write("data_path = \"" + data.getPath() + "\"\ninterfaces = { \"127.0.0.1\" }\nc2s_ports = { " + port + " }\n"
                + "s2s_ports = { }\nc2s_require_encryption = false\nallow_unencrypted_plain_auth = true\n"
                + "authentication = \"internal_plain\"\nmodules_enabled = { \"roster\"; \"saslauth\"; \"disco\" }\n"
                + "modules_disabled = { \"s2s\"; \"tls\"; \"posix\" }\n"
                + "log = { info = \"" + new File(dir, "prosody.log").getPath() + "\" }\nVirtualHost \"localhost\"\n");
        w.close();
        // Each account is registered with the password that the agent and bob log in with; output
        // goes to a file, and each registration gets up to 20 seconds.
        for (String user : new String[] { "alice", "bob" })
            new ProcessBuilder("prosodyctl", "--config", cfg.getPath(), "register", user, "localhost", "secret")
                    .redirectErrorStream(true).redirectOutput(new File(dir, "prosodyctl.out")).start().waitFor(20, TimeUnit.SECONDS);
        Process p = new ProcessBuilder("prosody", "-F", "--config", cfg.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(dir, "prosody.out")).start();
        // Polls the port up to 100 times, 100 ms apart (about 10 seconds in all); the process is
        // returned whether or not the port ever opened.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            }
            catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        return p;
    }

    @BeforeClass
    public static void startAgent() throws Exception {
        // Skips the whole class when there is no display, because the agent opens a notification
        // window; stopAll still runs and copes with the null fields.
        assumeFalse("no display for the notification window", GraphicsEnvironment.isHeadless());
        LoopbackDirectory.start();
        System.setProperty("kaos.core.policy.service.boot", "kaos-guard.boot");
        int smtpPort = LoopbackDirectory.freePort();
        _mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        _mail.start();
        // These send the agent's mail to GreenMail on the chosen port; the email tests pass only
        // if the mail arrives there.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(smtpPort));
        int xmppPort = LoopbackDirectory.freePort();
        _prosody = startProsody(xmppPort);
        // The agent logs in as alice, the account registered in startProsody; the port is set even
        // when Prosody is absent.
        System.setProperty("kaos.jabber.user", "alice@localhost");
        System.setProperty("kaos.jabber.password", "secret");
        System.setProperty("kaos.jabber.port", String.valueOf(xmppPort));
        if (_prosody != null) {
            _bob = new JabberSession();
            _bob.addMessageListener(new JabberMessageListener() {
                public void messageReceived(JabberMessageEvent e) {
                    _bobReceived.add(e.getMessage());
                }
            });
            _bob.connect("localhost", "127.0.0.1", xmppPort, "bob", "secret", "test");
        }
        // Joins TestDomain over TCP under the name NotifyAgent, which matches the actor URI used
        // in the obligations below.
        _agent = new NotifyAgent(new String[] { "-name", "NotifyAgent", "-transport", "TCP", "-domains", "TestDomain" });
        _agent.start();
        // the person to notify, with the addresses the agent looks up for each mode
        OntInstanceDescriptionImpl ops = new OntInstanceDescriptionImpl(OPS, ActorConcepts.Human());
        ops.addProperty(NotifiableHumanConcepts.hasEmailAddress(), "ops@localhost");
        ops.addProperty(NotifiableHumanConcepts.hasInstantMessageAddress(), "bob@localhost");
        // Adds the ops instance to the ontology service, so an obligation naming OPS as recipient
        // resolves to its addresses; plainAddressIsKept shows that a raw address is used as given.
        CSIFactory.getOntologyService().addConstructedOntologyStructure(ops.getInstanceOntModel());
    }

    static final String OPS = "urn:KAoS#ops";

    @AfterClass
    public static void stopAll() {
        // Each handle is checked for null because an assumption failure or an error partway
        // through startAgent leaves the later ones unset.
        if (_agent != null) {
            _agent.removeAgent();
            _agent._notifyWnd.dispose();
        }
        if (_bob != null)
            _bob.disconnect();
        if (_mail != null)
            _mail.stop();
        if (_prosody != null)
            _prosody.destroy();
    }

    /**
     * Builds an obligation for the notification action performed by urn:KAoS#NotifyAgent. The mode
     * is a notification entity URI, and the recipient is either an ontology instance URI or a raw
     * address.
     */
    static ObligationActionDescriptionImpl obligation(String id, String mode, String recipient) throws Exception {
        ObligationActionDescriptionImpl notify = new ObligationActionDescriptionImpl(id,
                NotificationActionConcepts.NotificationAction(), "urn:KAoS#NotifyAgent");
        notify.addProperty(NotificationActionConcepts.hasNotificationMode(), mode);
        notify.addProperty(NotificationActionConcepts.hasRecipientRestriction(), recipient);
        return notify;
    }

    static ActionInstanceDescriptionImpl trigger(String id) throws Exception {
        // The trigger is a mobility action by robot1, and the tests expect MobilityAction to
        // appear in the subject of the message sent.
        return new ActionInstanceDescriptionImpl(id, "http://ontology.ihmc.us/Action.owl#MobilityAction", "urn:KAoS#robot1");
    }

    @Test
    public void emailObligationSendsMail() throws Exception {
        _agent.processObligationRequest(obligation("urn:test#notify1", NotificationEntityInstances.Email(), OPS),
                                        trigger("urn:test#move1"));
        // GreenMail counts every message since it started, so the total of one and index 0 hold
        // only while no earlier test has left mail in the inbox.
        assertTrue(_mail.waitForIncomingEmail(10000, 1));
        MimeMessage mail = _mail.getReceivedMessages()[0];
        assertEquals("ops@localhost", mail.getRecipients(Message.RecipientType.TO)[0].toString());
        assertTrue(mail.getSubject(), mail.getSubject().contains("MobilityAction"));
    }

    @Test
    public void plainAddressIsKept() throws Exception {
        // Counts the mail already received, so the wait and the index below look only at this
        // test's message.
        int before = _mail.getReceivedMessages().length;
        _agent.processObligationRequest(obligation("urn:test#notify3", NotificationEntityInstances.Email(), "plain@localhost"),
                                        trigger("urn:test#move3"));
        assertTrue(_mail.waitForIncomingEmail(10000, before + 1));
        assertEquals("plain@localhost", _mail.getReceivedMessages()[before].getRecipients(Message.RecipientType.TO)[0].toString());
        _mail.purgeEmailFromAllMailboxes();
    }

    /** Two obligations on every notify action, each naming one more recipient. */
    @Test(timeout = 60000)
    public void twoModifiersAddingRecipientsGiveOneMailEach() throws Exception {
        PolicyChecking checking = _agent._policyChecking;
        // Swaps in a stub checker whose permission checks do nothing and whose findPolicyDecision
        // returns no obligations. Any notification action triggers two copies, to a and b; any
        // other action triggers one obligation, to c.
        _agent._policyChecking = new PolicyChecking() {
            public void checkPermission(ActionInstanceDescription action, PolicyDecisionObserver obs) {
            }
            public void checkDeepPermission(ActionInstanceDescription action, PolicyDecisionObserver obs) {
            }
            public List<ObligationActionDescription> findPolicyDecision(ActionInstanceDescription action,
                    PolicyDecisionObserver obs) {
                return new Vector<ObligationActionDescription>();
            }
            public List<ObligationActionDescription> getObligationsForTriggerCondition(ActionInstanceDescription action,
                    PolicyDecisionObserver obs) {
                List<ObligationActionDescription> obliged = new Vector<ObligationActionDescription>();
                try {
                    // The trigger move4 yields the obligation to c. The notify action that carries
                    // it out is itself a notification action, so it yields the a and b copies,
                    // giving the three mails counted below.
                    if (action.getActionClassName().equals(NotificationActionConcepts.NotificationAction())) {
                        obliged.add(obligation("urn:test#copyA", NotificationEntityInstances.Email(), "a@localhost"));
                        obliged.add(obligation("urn:test#copyB", NotificationEntityInstances.Email(), "b@localhost"));
                    } else {
                        obliged.add(obligation("urn:test#notify4", NotificationEntityInstances.Email(), "c@localhost"));
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return obliged;
            }
        };
        try {
            int before = _mail.getReceivedMessages().length;
            // Goes through notify and so through the stub checker, instead of passing an
            // obligation straight to processObligationRequest as the other tests do.
            _agent.notify(new NotifyRequest(trigger("urn:test#move4")));
            // Waits for three new mails, then checks that no fourth one had arrived by that time,
            // so a copy sent twice fails the test.
            assertTrue(_mail.waitForIncomingEmail(10000, before + 3));
            assertEquals(before + 3, _mail.getReceivedMessages().length);
        } finally {
            // The real checker is put back even on failure, since _agent is shared by the
            // remaining tests.
            _agent._policyChecking = checking;
            _mail.purgeEmailFromAllMailboxes();
        }
    }

    @Test
    public void instantMessageObligationReachesRecipient() throws Exception {
        assumeTrue("prosody is not installed", _prosody != null);
        _agent.processObligationRequest(obligation("urn:test#notify2", NotificationEntityInstances.InstantMessage(), OPS),
                                        trigger("urn:test#move2"));
        JabberMessage m;
        // Bob's listener queues every message, so anything other than a chat message is skipped;
        // each poll waits up to 10 seconds and fails the test when it times out.
        do {
            m = _bobReceived.poll(10, TimeUnit.SECONDS);
            assertNotNull("no instant message", m);
        } while (!(m instanceof JabberChatMessage));
        // The sender must be the agent's alice account with the resource name that JabberConnect
        // uses.
        assertEquals("alice@localhost/" + kaos.notification.im.JabberConnect.RESOURCE, ((JabberChatMessage) m).getFrom());
        assertTrue(((JabberChatMessage) m).getSubject().contains("MobilityAction"));
    }
}
