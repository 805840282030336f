/*
 * Starts a TestDomainManager behind an RMI domain directory service at a loopback address. It then
 * checks that a KAoSGuard can look the manager up and register as GuardOne. Afterwards the guard
 * must appear in the domain manager as an entity, with exactly one host for the domain.
 */
package kaos.core.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kaos.core.service.directory.RMIDomainDirectoryServiceImpl;
import kaos.core.test.domainManagement.TestDomainManager;

/**
 * The RMI guard finds the domain manager in the RMI registry and registers
 * itself there as a guard of its domain.
 */
public class KAoSGuardTest {

    @Test
    public void guardRegistersWithTheRmiDomainManager() throws Exception {
        // Opens and closes a server socket only to learn a free loopback port for the RMI name.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = s.getLocalPort();
        s.close();
        String dmName = "//127.0.0.1:" + port + "/TestDomainManager";
        TestDomainManager dm = new TestDomainManager("DM", "KAoSDirectoryService");
        // Binds the domain manager under dmName, where the guard looks it up.
        new RMIDomainDirectoryServiceImpl(dm, dmName);

        KAoSGuard guard = new KAoSGuard();
        assertTrue(guard.initDomainManager(dmName));
        assertTrue(guard.register("GuardOne", "alpha"));

        // The guard's id_, set by register, is what the manager is expected to record.
        assertTrue(dm.isEntityInDomain(guard.id_));
        List hosts = Collections.list(dm.getHostsForDomain());
        assertEquals(1, hosts.size());
    }
}
