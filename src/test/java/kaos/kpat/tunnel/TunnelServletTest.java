/*
 * Starts a directory service and a servlet host on a free port, connects one TunnelClient to it,
 * and checks two things. Calls made through the client must act on that same service, and the
 * service's notifications must come back to observers registered through the client. The service,
 * server and client are static and shared by all tests, so state such as added accounts and
 * registered observers carries from one test to the next. The last test bypasses the client and
 * sends a serialized registerObserver call by HTTP PUT itself. It then counts threads blocked in
 * waitUntilClosed to see that the servlet frees the request thread once that connection is
 * dropped.
 */
package kaos.kpat.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kaos.core.csi.observe.KAoSObserver;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.service.directory.authentication.KAoSAuthenticationObject;
import kaos.core.util.KAoSConstants;
import kaos.core.util.MethodCallRequestMsg;

/**
 * The tunnel the policy administration tool talks through: a TunnelClient's calls reach the
 * directory service of the servlet's JVM over HTTP on loopback, and the service's updates come
 * back to the client's observer.
 */
public class TunnelServletTest {

    private static KAoSDirectoryService _ds;
    private static Server _server;
    private static TunnelClient _client;

    @BeforeClass
    public static void startServlet() throws Exception {
        // Created before the servlet starts; the tests rely on calls through the servlet reaching
        // this instance, and the account added next is the one the login test checks.
        _ds = new KAoSDirectoryService();
        _ds.addAuthenticationObject(new KAoSAuthenticationObject("admin", "secret", new Vector<String>(),
                "Root Administrator", new Vector<String>(), new Vector()));
        // Port 0 asks for any free port; getURL then gives the address the server actually bound.
        _server = LocalServletHost.start(0);
        _client = new TunnelClient();
        _client.connectToDS(LocalServletHost.getURL(_server));
    }

    @AfterClass
    public static void stopServlet() throws Exception {
        _server.stop();
    }

    /** Log in: the account's password is accepted, a wrong one is refused. */
    @Test
    public void loginChecksThePasswordThroughTheTunnel() throws Exception {
        assertTrue(_client.isUsernameRegistered("admin", "secret"));
        // A wrong password and an unknown user must both come back as false, not as an exception.
        assertFalse(_client.isUsernameRegistered("admin", "wrong"));
        assertFalse(_client.isUsernameRegistered("nobody", "secret"));
    }

    /** A user added through the tunnel is stored by the directory service. */
    @Test
    public void userAddedThroughTheTunnelReachesTheDirectoryService() throws Exception {
        _client.addAuthenticationObject(new KAoSAuthenticationObject("operator", "pw", new Vector<String>(),
                "Policy Manager", new Vector<String>(), new Vector()));
        // Checked on the service directly and then through the client, so both the write and a
        // read cross the tunnel.
        assertTrue(_ds.isUsernameRegistered("operator", "pw"));
        assertTrue(_client.getAllAuthenticationObjects().containsKey("operator"));
    }

    /** The observer registered through the tunnel hears the directory service's updates. */
    @Test
    public void updatesReachTheObserverOverTheOpenResponse() throws Exception {
        // The observer may be called on another thread, so updates pass through a thread-safe
        // queue; poll waits up to ten seconds and returns null on timeout, which fails the
        // assertEquals.
        final BlockingQueue<Object> updates = new ArrayBlockingQueue<Object>(10);
        Hashtable filter = new Hashtable();
        // The filter is keyed by update type; only POLICY_UPDATE is asked for here.
        filter.put(KAoSConstants.POLICY_UPDATE, new Hashtable());
        _client.registerObserver(filter, new KAoSObserver() {
            public void update(String observableId, String updateType, Object updateCondition, Object updateValue) {
                updates.add(updateType + ":" + updateValue);
            }

            public String getID() {
                return "test-observer";
            }
        });
        Hashtable condition = new Hashtable();
        condition.put("operation", "add");
        // The update is raised on the service itself, not through the client, so the assertion
        // shows it travelled back over the tunnel to the observer.
        _ds.notify(KAoSConstants.POLICY_UPDATE, condition, "policy-1");
        assertEquals(KAoSConstants.POLICY_UPDATE + ":policy-1", updates.poll(10, TimeUnit.SECONDS));
    }
    /** A domain registered with the directory service shows up at the observer of the tunnel. */
    @Test
    public void registrationReachesTheObserverThroughTheTunnel() throws Exception {
        final BlockingQueue<Object> updates = new ArrayBlockingQueue<Object>(10);
        Hashtable filter = new Hashtable();
        filter.put(KAoSConstants.REGISTRATION_UPDATE, new Hashtable());
        _client.registerObserver(filter, new KAoSObserver() {
            public void update(String observableId, String updateType, Object updateCondition, Object updateValue) {
                // Other values under the same update type are ignored, so only the domain
                // registered below can fill the queue.
                if (updateValue instanceof DefaultDomainDescription)
                    updates.add(updateType + ":" + ((DefaultDomainDescription) updateValue).getDomainName());
            }

            public String getID() {
                return "registration-observer";
            }
        });
        DefaultDomainDescription domain = new DefaultDomainDescription();
        domain.setDomainName("urn:KAoS#TunnelTestDomain");
        _ds.register(domain);
        assertEquals(KAoSConstants.REGISTRATION_UPDATE + ":urn:KAoS#TunnelTestDomain", updates.poll(10, TimeUnit.SECONDS));
    }

    /** A client that goes away while no update comes frees the request thread that served it. */
    @Test
    public void requestThreadEndsWhenTheObservingClientGoesAway() throws Exception {
        // Counted first because observers registered by earlier tests may still hold threads in
        // waitUntilClosed.
        int before = threadsWaitingForUpdates();
        Hashtable filter = new Hashtable();
        filter.put(KAoSConstants.POLICY_UPDATE, new Hashtable());
        Vector args = new Vector();
        args.add(filter);
        // Built by hand instead of through TunnelClient so the test owns the connection and can
        // drop it.
        HttpURLConnection con = (HttpURLConnection) new URL(LocalServletHost.getURL(_server)).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("PUT");
        ObjectOutputStream os = new ObjectOutputStream(con.getOutputStream());
        os.writeObject(new MethodCallRequestMsg("registerObserver", args));
        os.close();
        // After the reply is read the test expects exactly one more waiting thread, polling up to
        // 20 times 100 ms, about two seconds, for it to appear.
        new ObjectInputStream(con.getInputStream()).readObject();
        for (int i = 0; i < 20 && threadsWaitingForUpdates() == before; i++) {
            Thread.sleep(100);
        }
        assertEquals(before + 1, threadsWaitingForUpdates());
        con.disconnect();
        // After disconnect the servlet thread must notice the closed connection and leave
        // waitUntilClosed; it is given up to 60 times 500 ms, thirty seconds.
        for (int i = 0; i < 60 && threadsWaitingForUpdates() > before; i++) {
            Thread.sleep(500);
        }
        assertEquals(before, threadsWaitingForUpdates());
    }

    /**
     * Counts threads, not frames: the break after the first matching frame keeps a thread with the
     * method several times in its stack counted once.
     */
    private static int threadsWaitingForUpdates() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals("waitUntilClosed")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }
}
