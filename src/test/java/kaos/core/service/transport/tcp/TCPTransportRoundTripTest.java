/*
 * Tests the TCP transport over loopback at two levels. TCPCommClient and TCPCommServer pass raw
 * byte arrays to a MessageAccept queue. TCPMessageTransportService and a bound TCPMessageReceiver
 * carry wrapped string and Msg content between named ends. The compressed case switches on global
 * Msg compression for the test and puts the old setting back afterwards.
 */
package kaos.core.service.transport.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.agent.TransportMessage;

import kaos.core.service.transport.MessageAccept;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

import org.junit.Test;

import ri.service.ServicePropertiesImpl;

/**
 * The TCP transport over loopback, on ports the system picks.
 */
public class TCPTransportRoundTripTest {

    /** Binds a receiver on 127.0.0.1 (free port) and returns it with its locator. */
    private static TCPMessageReceiver bindReceiver(TCPMessageTransportService mts) throws Exception {
        // The locator gets a name and a host but no port; the port is left for binding to fill in,
        // and the bound locator is later read back with getLocalLocator.
        TCPMessageReceiver receiver = (TCPMessageReceiver) mts.newMessageReceiver();
        TCPLocator local = new TCPLocator();
        local.setName("recvr");
        local.setHost("127.0.0.1");
        receiver.bindToLocalLocator(local);
        return receiver;
    }

    /**
     * Only a name and host for the sender end; nothing is bound at port 1, and the tests read the
     * sender name but never reply.
     */
    private static TCPLocator senderLocator() {
        TCPLocator from = new TCPLocator();
        from.setName("sender");
        from.setHost("127.0.0.1");
        from.setPort("1");
        return from;
    }

    @Test
    public void commClientObjectsArriveAtCommServer() throws Exception {
        final LinkedBlockingQueue<byte[]> arrived = new LinkedBlockingQueue<byte[]>();
        TCPCommServer server = new TCPCommServer(new MessageAccept() {
            public void acceptMessage(byte[] message) { arrived.add(message); }
            public String getServiceProperty(String key) { return null; }
        });
        // Port 0 leaves the choice of port to the system; getPort then gives the port that was
        // actually bound.
        server.init("127.0.0.1", 0);
        TCPCommClient client = new TCPCommClient();
        try {
            client.init("127.0.0.1", server.getPort());
            client.SendObject(new byte[] {1});
            client.SendObject(new byte[] {2, 2});
            // Arrays.equals compares content, since a received array is a new object and never the
            // same reference as the one sent.
            assertTrue(Arrays.equals(new byte[] {1}, arrived.poll(5, TimeUnit.SECONDS)));
            assertTrue(Arrays.equals(new byte[] {2, 2}, arrived.poll(5, TimeUnit.SECONDS)));
        } finally {
            client.close();
            server.close();
        }
    }

    @Test
    public void stringMessageArrivesAtReceiver() throws Exception {
        // Empty service properties, so the service runs on its defaults.
        TCPMessageTransportService mts = new TCPMessageTransportService(new ServicePropertiesImpl());
        TCPMessageReceiver receiver = bindReceiver(mts);
        try {
            // Sender and receiver names, the "inform" performative and the string content go in
            // one wrapped message addressed to the receiver's bound locator.
            TransportMessage tm = MsgUtils.wrapObject(senderLocator(), receiver.getLocalLocator(),
                "sender", "recvr", "inform", "Hello from the sender");
            mts.sendMessage(tm);
            // A bounded wait, so a lost message ends in a null and the assertNotNull fails,
            // instead of hanging the test.
            TransportMessage got = receiver.getMessage(5000);
            assertNotNull(got);
            assertEquals("Hello from the sender", MsgUtils.unwrapStringContent(got));
            assertEquals("sender", MsgUtils.getSender(got));
        } finally {
            receiver.close();
        }
    }

    @Test
    public void compressedMsgArrivesWhole() throws Exception {
        // Compression is a setting shared by the whole JVM; the old value is kept so the finally
        // block can restore it for other tests.
        boolean before = MsgUtils.isMsgCompressionEnabled();
        MsgUtils.enableMsgCompression(true);
        TCPMessageTransportService mts = new TCPMessageTransportService(new ServicePropertiesImpl());
        TCPMessageReceiver receiver = bindReceiver(mts);
        try {
            Msg msg = new Msg();
            msg.addSymbol("MsgType", "Test");
            msg.addSymbol("greeting", "hello");
            mts.sendMessage(MsgUtils.wrapObject(senderLocator(), receiver.getLocalLocator(),
                "sender", "recvr", "inform", msg));
            TransportMessage got = receiver.getMessage(5000);
            assertNotNull(got);
            // Reading a named field back from the unwrapped Msg shows that the compressed body
            // came through whole and decodes.
            assertEquals("hello", MsgUtils.unwrapMsgContent(got).getNamedString("greeting"));
        } finally {
            receiver.close();
            MsgUtils.enableMsgCompression(before);
        }
    }
}
