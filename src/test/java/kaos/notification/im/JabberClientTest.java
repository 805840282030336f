package kaos.notification.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.echomine.jabber.JabberChatMessage;
import com.echomine.jabber.JabberMessage;
import com.echomine.jabber.JabberMessageEvent;
import com.echomine.jabber.JabberMessageListener;
import com.echomine.jabber.JabberPresenceMessage;
import com.echomine.jabber.JabberSession;
import com.echomine.net.ConnectionFailedException;

/**
 * JabberClient against a Prosody XMPP server (Debian package prosody) started on a loopback port
 * from a configuration written here. Skipped when prosody is not installed.
 */
public class JabberClientTest {

    static Process _prosody;
    static int _port;
    static File _dir;
    static JabberSession _bob;
    /**
     * Filled by bob's message listener and drained by next; a blocking queue lets the test thread
     * wait for messages with a timeout.
     */
    static final LinkedBlockingQueue<JabberMessage> _bobReceived = new LinkedBlockingQueue<JabberMessage>();

    /**
     * Binds port 0 to learn a free port and closes the socket at once so Prosody can bind the same
     * port.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /**
     * Every run writes to the same output file, replacing the previous output; the exit status is
     * not checked, and waitFor returns after 20 seconds even if the process is still running.
     */
    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File(_dir, "prosodyctl.out")).start();
        p.waitFor(20, TimeUnit.SECONDS);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // assumeTrue in a BeforeClass method marks every test of the class as skipped, not failed,
        // when the binary is missing.
        assumeTrue("prosody is not installed", new File("/usr/bin/prosody").canExecute());
        _dir = Files.createTempDirectory("xmpp").toFile();
        _port = freePort();
        File data = new File(_dir, "data");
        data.mkdir();
        // prosodyctl, run as root, writes the accounts as the prosody user
        for (File d : new File[] { _dir, data }) {
            d.setReadable(true, false);
            d.setWritable(true, false);
            d.setExecutable(true, false);
        }
        File cfg = new File(_dir, "prosody.cfg.lua");
        FileWriter w = new FileWriter(cfg);
        // c2s_ports puts the client listener on the free port; with tls disabled, encryption not
        // required and internal_plain authentication, clients can log in with a plain password
        // over an unencrypted stream.
        w.write("data_path = \"" + data.getPath() + "\"\n"
                + "interfaces = { \"127.0.0.1\" }\n"
                + "c2s_ports = { " + _port + " }\n"
                + "s2s_ports = { }\n"
                + "c2s_require_encryption = false\n"
                + "allow_unencrypted_plain_auth = true\n"
                + "authentication = \"internal_plain\"\n"
                + "modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"ping\" }\n"
                + "modules_disabled = { \"s2s\"; \"tls\"; \"posix\" }\n"
                + "log = { info = \"" + new File(_dir, "prosody.log").getPath() + "\" }\n"
                + "VirtualHost \"localhost\"\n");
        w.close();
        // Accounts are registered before the server starts and are written into the data_path
        // given in the configuration.
        run("prosodyctl", "--config", cfg.getPath(), "register", "alice", "localhost", "secret");
        run("prosodyctl", "--config", cfg.getPath(), "register", "bob", "localhost", "secret");
        _prosody = new ProcessBuilder("prosody", "-F", "--config", cfg.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(_dir, "prosody.out")).start();
        // Polls up to 100 times 100 ms, ten seconds; if the port never opens the loop simply ends
        // and the connect below fails instead.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", _port).close();
                break;
            }
            catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        // bob's session is the receiving side for every test; its listener adds each incoming
        // message to _bobReceived.
        _bob = new JabberSession();
        _bob.addMessageListener(new JabberMessageListener() {
            public void messageReceived(JabberMessageEvent e) {
                _bobReceived.add(e.getMessage());
            }
        });
        _bob.connect("localhost", "127.0.0.1", _port, "bob", "secret", "test");
    }

    @AfterClass
    public static void stopServer() {
        // The null checks cover a setup that stopped early, such as when the assumption skipped
        // the class.
        if (_bob != null)
            _bob.disconnect();
        if (_prosody != null)
            _prosody.destroy();
    }

    <T extends JabberMessage> T next(Class<T> type) throws Exception {
        for (;;) {
            JabberMessage m = _bobReceived.poll(10, TimeUnit.SECONDS);
            assertNotNull("nothing received", m);
            if (type.isInstance(m))
                return type.cast(m);
        }
    }

    @Test
    public void messageIsDeliveredThroughServer() throws Exception {
        JabberClient alice = new JabberClient("alice@localhost", "secret", "127.0.0.1", _port);
        try {
            alice.send("bob@localhost", "link notification", "link down", "chat");
            JabberChatMessage got = next(JabberChatMessage.class);
            assertEquals("link down", got.getBody());
            assertEquals("link notification", got.getSubject());
            assertEquals("chat", got.getType());
            // The sender's full address carries the resource JabberConnect uses, which shows the
            // message came from alice's JabberClient session.
            assertEquals("alice@localhost/" + JabberConnect.RESOURCE, got.getFrom());
        }
        finally {
            alice.disconnect();
        }
    }

    @Test
    public void subscribeRequestIsAcceptedAndContactAdded() throws Exception {
        JabberClient alice = new JabberClient("alice@localhost", "secret", "127.0.0.1", _port);
        try {
            // Cleared so a subscribed answer or other message left by an earlier test is not taken
            // as this one's.
            _bobReceived.clear();
            _bob.getPresenceService().requestSubscription("alice@localhost");
            JabberPresenceMessage answer;
            // Presence messages of other types, such as availability, can arrive before the
            // subscribed answer and are skipped.
            do {
                answer = next(JabberPresenceMessage.class);
            } while (!"subscribed".equals(answer.getType()));
            assertEquals("alice@localhost", answer.getFrom());
            // the server's roster push adds the new contact to the local roster
            for (int i = 0; i < 50 && alice._jabberConnection.roster.getContact("bob@localhost", 1).length() == 0; i++)
                Thread.sleep(100);
            // The expected value shows how the roster stores the contact: the at sign is replaced
            // by an underscore.
            assertEquals("bob_localhost", alice._jabberConnection.roster.getContact("bob@localhost", 1));
        }
        finally {
            alice.disconnect();
        }
    }

    @Test
    public void droppedConnectionReconnectsWithLastConnectedAccount() throws Exception {
        JabberClient client = new JabberClient("alice@localhost", "secret", "127.0.0.1", _port);
        try {
            // Reconnects the client as bob, so a later reconnect must use this last account rather
            // than alice from the constructor.
            client.connect("bob@localhost", "127.0.0.1", "secret", _port);
            JabberConnect dropped = client._jabberConnection;
            // The session is closed under the client; the loop then waits up to five seconds until
            // the client has replaced _jabberConnection with a new one whose session is connected.
            dropped._session.disconnect();
            for (int i = 0; i < 50 && (client._jabberConnection == dropped || !client._jabberConnection._session.isConnected()); i++)
                Thread.sleep(100);
            _bobReceived.clear();
            client.send("bob@localhost", "link notification", "link up", "chat");
            // bob sends to himself here, so a From address naming bob shows the reconnect logged
            // in with the last connected account.
            assertEquals("bob@localhost/" + JabberConnect.RESOURCE, next(JabberChatMessage.class).getFrom());
        }
        finally {
            client.disconnect();
        }
    }

    @Test
    public void wrongPasswordFailsToConnect() throws Exception {
        try {
            // The constructor itself logs in, so a wrong password must surface as
            // ConnectionFailedException from it.
            new JabberClient("alice@localhost", "wrong", "127.0.0.1", _port);
            fail("logged in with a wrong password");
        }
        catch (ConnectionFailedException expected) {
        }
    }
}
