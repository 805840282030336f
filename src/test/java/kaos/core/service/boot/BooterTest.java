package kaos.core.service.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.agent.service.ServiceRoot;

import kaos.core.service.directory.tcp.TCPAgentDirectoryServiceProxy;
import kaos.core.service.naming.KAoSAgentNamingService;
import kaos.core.service.transport.tcp.TCPTransportSystem;

import org.junit.Before;
import org.junit.Test;

import ri.service.DefaultServiceRoot;
import ri.service.boot.BootProperties;

/**
 * The older booters read the platform boot file from the classpath and build the services it names.
 */
public class BooterTest {

    @Before
    public void emptyRoot() {
        System.setProperty("kaos.core.service.boot", "kaos-tcp.boot");
        DefaultServiceRoot.setService(SystemBooter.ANS_TYPE, null);
        DefaultServiceRoot.setService(SystemBooter.ADS_TYPE, null);
        DefaultServiceRoot.setService(SystemBooter.MTS_TYPE, null);
    }

    @Test
    public void booterBuildsNamingDirectoryProxyAndTransport() throws Exception {
        ServiceRoot root = Booter.getServiceRoot();
        assertTrue(root.getAgentNamingService() instanceof KAoSAgentNamingService);
        assertTrue(root.getAgentDirectoryService() instanceof TCPAgentDirectoryServiceProxy);
        assertTrue(root.getTransportSystem() instanceof TCPTransportSystem);
    }

    @Test
    public void dmBooterBuildsNamingAndTransport() throws Exception {
        ServiceRoot root = DMBooter.getServiceRoot();
        assertTrue(root.getAgentNamingService() instanceof KAoSAgentNamingService);
        assertTrue(root.getTransportSystem() instanceof TCPTransportSystem);
        BootProperties locators = (BootProperties) root.getTransportSystem()
            .getMessageTransportServices()[0].getServiceProperties().get("locators");
        assertEquals("7001", ((BootProperties) locators.get("KAoSDirectoryService")).get("port"));
    }

    @Test
    public void servletBooterBuildsTransportOnly() throws Exception {
        ServiceRoot root = ServletBooter.getServiceRoot();
        assertTrue(root.getTransportSystem() instanceof TCPTransportSystem);
        assertNull(root.getAgentNamingService());
    }
}
