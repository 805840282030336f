/*
 * Boots a TCP directory service and a guard in this JVM from a copy of the TCP boot file whose two
 * fixed ports are replaced by free ones, with Derby storing its files under a fresh temporary
 * directory. The guard is asked to permit an action while no policy exists and must throw. The
 * authorization failure it logs is then read twice, once from the guard directly and once through
 * a local servlet host and TunnelClient, and both reads must be equal.
 */
package kaos.policy.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.service.directory.tcp.TCPDirectoryService;
import kaos.core.service.transport.tcp.TCPKAoSServiceRootImpl;
import kaos.kpat.tunnel.LocalServletHost;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

/**
 * A guard booted from the guard boot file joins a directory service on loopback and logs the
 * authorization it decided; the log query returns it.
 */
public class GuardDecisionLogTest {

	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@Test
	public void decisionIsLoggedAndQueried() throws Exception {
		// A new directory per run keeps Derby databases from earlier runs out of the test.
		File dir = Files.createTempDirectory("guardlog").toFile();
		System.setProperty("derby.system.home", dir.getPath());
		// Each replace matches only the exact text "(port 7001)" or "(port 7002)"; if the boot
		// file lacks one, the copy keeps that fixed port.
		String boot = new String(Files.readAllBytes(new File(
				GuardDecisionLogTest.class.getResource("/kaos-tcp.boot").toURI()).toPath()), StandardCharsets.UTF_8)
				.replace("(port 7001)", "(port " + freePort() + ")")
				.replace("(port 7002)", "(port " + freePort() + ")");
		File bootFile = new File(dir, "test-tcp.boot");
		Files.write(bootFile.toPath(), boot.getBytes(StandardCharsets.UTF_8));
		// The boot copy is read through this property, while the guard boot file below is named as
		// it stands.
		System.setProperty("kaos.core.service.boot", bootFile.getPath());
		System.setProperty("kaos.core.policy.service.boot", "kaos-guard.boot");

		// The directory service is initialized before GuardRetriever is called, so the guard has a
		// directory to join when it is created.
		new TCPDirectoryService().initialize(new TCPKAoSServiceRootImpl(), "KAoSDirectoryService", true, "test");
		KAoSGuardImpl guard = (KAoSGuardImpl) GuardRetriever.getGuard();
		assertNotNull(guard);
		assertNotNull(guard.getID());

		ActionInstanceDescription aid = new ActionInstanceDescriptionImpl("urn:KAoS#send-log-1",
				ActionConcepts.CommunicationAction(), "urn:KAoS#alice");
		try {
			// The exception is expected; what the test needs is the failure record the guard
			// writes while throwing.
			guard.checkPermission(aid, null);
			fail("no policy and a negative default");
		} catch (KAoSSecurityException e) {
			// logged below
		}
		List<ActionInstanceDescription> logs = guard.getLogsforActionType(PolicyActionConcepts.AuthorizationFailureAction());
		assertEquals(1, logs.size());
		// The log entry names the guard itself as actor, and its onAction property holds the
		// identifier of the action that was checked.
		assertEquals(guard.getID(), logs.get(0).getActor());
		assertEquals("urn:KAoS#send-log-1", logs.get(0).getProperty(PolicyActionConcepts.onAction()).getFirstValue());

		// The policy administration tool's "Get Events" (all events, no filter) reaches the guard
		// through the tunnel and the directory service.
		Server server = LocalServletHost.start(0);
		try {
			TunnelClient client = new TunnelClient();
			client.connectToDS(LocalServletHost.getURL(server));
			// Equality with logs means the tunnel returns the same entries, in the same order, as
			// the direct query.
			assertEquals(logs, client.getSpecifiedLogs("", "", "", "", false, guard.getID()));
		} finally {
			// The servlet host is stopped even if the remote query fails.
			server.stop();
		}
	}
}
