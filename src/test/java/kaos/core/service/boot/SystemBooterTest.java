/*
 * Checks that booting from the kaos-tcp.boot boot file gives a KAoSAgentNamingService and a
 * TCPTransportSystem with exactly one TCP message transport service on 127.0.0.1. It also checks
 * that properties of a section are read back with that section's key prefix put in front of each
 * key.
 */
package kaos.core.service.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.service.naming.KAoSAgentNamingService;
import kaos.core.service.transport.tcp.TCPMessageTransportService;
import kaos.core.service.transport.tcp.TCPTransportSystem;

import org.junit.Before;
import org.junit.Test;

import ri.service.DefaultServiceRoot;

/**
 * SystemBooter with the platform boot file: each service comes from the factory its section names.
 */
public class SystemBooterTest {

    /**
     * Clears the naming and transport services held by DefaultServiceRoot, so services set by an
     * earlier test cannot be returned in place of freshly booted ones.
     */
    @Before
    public void emptyRoot() {
        System.setProperty("kaos.core.service.boot", "kaos-tcp.boot");
        DefaultServiceRoot.setService(SystemBooter.ANS_TYPE, null);
        DefaultServiceRoot.setService(SystemBooter.MTS_TYPE, null);
    }

    @Test
    public void bootsNamingAndTransportFromBootFile() throws Exception {
        ServiceRoot root = SystemBooter.getDSServiceRoot();

        assertTrue(root.getAgentNamingService() instanceof KAoSAgentNamingService);
        assertTrue(root.getTransportSystem() instanceof TCPTransportSystem);
        MessageTransportService[] mts = root.getTransportSystem().getMessageTransportServices();
        assertEquals(1, mts.length);
        assertTrue(mts[0] instanceof TCPMessageTransportService);
        assertEquals("127.0.0.1", mts[0].getServiceProperties().get("transport-service-host"));

        // key-prefix of the section is put before each key
        ServiceProperties ads = SystemBooter.getProperties("agent-directory-service");
        // With key-prefix javax.agent.service, the section's directory-service-locator entry is
        // read as javax.agent.service.directory-service-locator.
        assertEquals("KAoSDirectoryService", ads.get("javax.agent.service.directory-service-locator"));
    }
}
