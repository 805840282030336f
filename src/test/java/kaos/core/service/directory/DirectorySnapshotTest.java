/*
 * Checks that a directory snapshot saved by one KAoSDirectoryService is read back by another one.
 * The snapshot property is pointed at a temporary path. The first service registers a domain and
 * an agent in it and then saves. The second service has them only after loadSnapshot. The property
 * and the static local directory service are restored afterwards so later tests in the JVM start
 * as before.
 */
package kaos.core.service.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.util.KAoSConfigurationParameters;

import org.junit.Test;

/**
 * Snapshots: what the configuration tab saves through saveSnapshot is restored by the next
 * directory service that starts with the same snapshot file.
 */
public class DirectorySnapshotTest {

    @Test
    public void savedRegistrationsAreRestored() throws Exception {
        File file = File.createTempFile("directory", ".snapshot");
        // Only the path is wanted, so the file is deleted. The first service thus starts with no
        // snapshot file, and isSnapshotLoaded is still expected to be true.
        file.delete();
        String old = System.getProperty(KAoSConfigurationParameters.DIRECTORY_SNAPSHOT);
        System.setProperty(KAoSConfigurationParameters.DIRECTORY_SNAPSHOT, file.getPath());
        try {
            KAoSDirectoryService first = new KAoSDirectoryService();
            assertTrue(first.isSnapshotLoaded());
            DefaultDomainDescription domain = new DefaultDomainDescription();
            domain.setDomainName("urn:KAoS#SnapshotDomain");
            first.register(domain);
            DefaultKAoSAgentDescription agent = KAoSDirectoryServiceTest.agent("urn:KAoS#SnapshotAgent");
            // Replaces the list holding the test domain that agent() adds, so this agent belongs
            // only to the snapshot domain.
            agent.setDomainNames(new ArrayList<String>());
            agent.addDomainName("urn:KAoS#SnapshotDomain");
            first.register(agent);
            first.saveSnapshot("test configuration", new ArrayList<ActionInstanceDescription>());
            assertTrue(file.isFile());

            KAoSDirectoryService second = new KAoSDirectoryService();
            // A new service does not pick up the snapshot by itself. The agent becomes searchable
            // only after loadSnapshot.
            assertEquals(0, second.search(KAoSDirectoryServiceTest.byName("urn:KAoS#SnapshotAgent")).length);
            second.loadSnapshot();
            assertNotNull(second.getDomainDescription("urn:KAoS#SnapshotDomain"));
            assertEquals(1, second.search(KAoSDirectoryServiceTest.byName("urn:KAoS#SnapshotAgent")).length);
            assertTrue(second.isEntityInDomain("urn:KAoS#SnapshotAgent", "urn:KAoS#SnapshotDomain"));
        } finally {
            if (old == null)
                System.clearProperty(KAoSConfigurationParameters.DIRECTORY_SNAPSHOT);
            else
                System.setProperty(KAoSConfigurationParameters.DIRECTORY_SNAPSHOT, old);
            file.delete();
            // Clears the static local directory service so a service created here is not left
            // behind for later tests.
            KAoSDirectoryService._localDirectoryService = null;
        }
    }
}
