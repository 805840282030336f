/*
 * Loads one transport service for tests from a boot file on the test classpath. The file is parsed
 * into nested BootProperties, and the three-level path of keys leads to the table of transport
 * entries. The chosen entry is turned into service properties and loaded into a fresh
 * BasicTransportSystem.
 */
package kaos.core.service.transport;

import java.io.InputStreamReader;

import javax.agent.service.transport.MessageTransportService;

import kaos.core.service.boot.BootFileReader;
import kaos.core.service.boot.HashCharConvertorReader;

import ri.service.boot.BootProperties;
import ri.service.transport.BasicTransportSystem;

/**
 * Loads one message-transport-service entry of a boot file of
 * src/main/resources, through its transport-factory-class, as
 * KAoSTransportSystem does for each entry.
 */
final class BootFileTransports {

    static MessageTransportService load(String bootFile, String entry) throws Exception {
        BootProperties all = new BootProperties();
        // A boot file missing from the classpath makes getResourceAsStream return null, and the
        // reader constructor then fails before any parsing.
        all.load(new BootFileReader(new HashCharConvertorReader(new InputStreamReader(
            BootFileTransports.class.getClassLoader().getResourceAsStream(bootFile)))));
        // Each get returns the next nested table, so a key missing at any level ends in a
        // NullPointerException on the next get.
        BootProperties services = (BootProperties) ((BootProperties) ((BootProperties) all
            .get("java-agent-services")).get("message-transport-system")).get("message-transport-service");
        BasicTransportSystem ts = new BasicTransportSystem();
        ts.loadTransportService(entry, KAoSTransportSystem.toServiceProperties((BootProperties) services.get(entry)));
        // The system is new and has had only this entry loaded, so index 0 is expected to be that
        // entry's service.
        return ts.getMessageTransportServices()[0];
    }
}
