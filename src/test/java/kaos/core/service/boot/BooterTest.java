/*
 * Checks which services Booter, DMBooter and ServletBooter put into a ServiceRoot built from the
 * kaos-tcp.boot resource. Before each test, the naming, directory and transport entries of
 * DefaultServiceRoot are cleared. One test builds a boot table by hand in which the naming service
 * has no section. There it is named only through a flat service-factory key.
 */
package kaos.core.service.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;

import javax.agent.service.ServiceRoot;

import kaos.core.service.directory.tcp.TCPAgentDirectoryServiceProxy;
import kaos.core.service.naming.KAoSAgentNamingService;
import kaos.core.service.transport.tcp.TCPTransportSystem;

import org.junit.Before;
import org.junit.Test;

import ri.service.DefaultServiceRoot;
import ri.service.boot.BootProperties;
import ri.util.KVTReader;

/**
 * The older booters read the platform boot file from the classpath and build the services it names.
 */
public class BooterTest {

    @Before
    public void emptyRoot() {
        // Clearing the three service slots makes every test build its services rather than reuse
        // those of an earlier test.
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
    public void serviceWithoutItsSectionComesFromTheFlatKeys() throws Exception {
        BootProperties file = new BootProperties();
        // KVTReader reads the same file directly into BootProperties.
        file.load(new KVTReader(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("kaos-tcp.boot"))));
        BootProperties sections = (BootProperties) file.get("java-agent-services");
        // Copies only the directory and transport sections, so the naming service has no section
        // of its own.
        BootProperties withoutNaming = new BootProperties();
        withoutNaming.put(SystemBooter.ADS_TYPE, sections.get(SystemBooter.ADS_TYPE));
        withoutNaming.put(SystemBooter.MTS_TYPE, sections.get(SystemBooter.MTS_TYPE));
        BootProperties bp = new BootProperties();
        bp.put("java-agent-services", withoutNaming);
        // The flat key is the service type followed by .javax.agent.service.service-factory, and
        // its value names the factory class.
        bp.put(SystemBooter.ANS_TYPE + ".javax.agent.service.service-factory",
            "kaos.core.service.naming.tcp.TCPAgentNamingServiceFactory");

        // The naming service is still built, this time from that flat key.
        ServiceRoot root = Booter.getServiceRoot(bp);
        assertTrue(root.getAgentNamingService() instanceof KAoSAgentNamingService);
        assertTrue(root.getTransportSystem() instanceof TCPTransportSystem);
    }

    @Test
    public void dmBooterBuildsNamingAndTransport() throws Exception {
        ServiceRoot root = DMBooter.getServiceRoot();
        assertTrue(root.getAgentNamingService() instanceof KAoSAgentNamingService);
        assertTrue(root.getTransportSystem() instanceof TCPTransportSystem);
        BootProperties locators = (BootProperties) root.getTransportSystem()
            .getMessageTransportServices()[0].getServiceProperties().get("locators");
        // DMBooter's transport carries a directory service locator with port 7001.
        assertEquals("7001", ((BootProperties) locators.get("KAoSDirectoryService")).get("port"));
    }

    @Test
    public void servletBooterBuildsTransportOnly() throws Exception {
        ServiceRoot root = ServletBooter.getServiceRoot();
        assertTrue(root.getTransportSystem() instanceof TCPTransportSystem);
        // ServletBooter sets up no naming service.
        assertNull(root.getAgentNamingService());
    }
}
