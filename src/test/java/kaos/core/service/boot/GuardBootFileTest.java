/*
 * Points the core and policy boot properties at the kaos-tcp.boot and kaos-guard.boot resources.
 * It then checks the transport name, domains, actor interests and extension components that
 * KAoSGuardBootstrapper's static getters read.
 */
package kaos.core.service.boot;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The guard's settings as KAoSGuardBootstrapper reads them from the policy boot file.
 */
public class GuardBootFileTest {

    @Test
    public void guardSettingsComeFromPolicyBootFile() {
        // Both properties are set before any getter is called, since the getters read the files
        // these properties name.
        System.setProperty("kaos.core.service.boot", "kaos-tcp.boot");
        System.setProperty("kaos.core.policy.service.boot", "kaos-guard.boot");

        assertEquals("tcp", KAoSGuardBootstrapper.getTransportNameForGuard());
        assertEquals(Arrays.asList("urn:KAoS#TestDomain"), KAoSGuardBootstrapper.getDomainNamesForGuard());
        assertEquals(Arrays.asList("http://ontology.ihmc.us/Actor.owl#Actor"),
            KAoSGuardBootstrapper.getActorListPolicyInterest());
        assertEquals(Arrays.asList("stateMonitor-service", "historyMonitor-service"),
            KAoSGuardBootstrapper.getExtensionComponents());
    }
}
