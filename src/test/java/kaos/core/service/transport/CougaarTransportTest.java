/*
 * Tests the Cougaar transport. Each test loads its own service from kaos-cougaar.boot. A KAoS Msg
 * is wrapped in the transport message's KAoSAcrNode payload, and Cougaar locators carry the agent
 * ids. Delivery reaches the test through a MessageListener that fills a blocking queue. The test
 * then reads the text symbol and the sender's UIC back from what arrived.
 */
package kaos.core.service.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.NotLocatableException;

import org.junit.Test;

import kaos.core.message.KAoSAcrNode;
import kaos.core.service.util.CougaarLocator;
import kaos.core.util.Msg;

/**
 * Two agents with the Cougaar transport of kaos-cougaar.boot: a KAoS Msg sent
 * to an agent's UIC reaches that agent with its sender's address.
 */
public class CougaarTransportTest {

    private static Msg msg(String text) {
        Msg m = new Msg();
        m.addSymbol("text", text);
        return m;
    }

    /**
     * Builds a message from the service's own factory, so the payload is already a KAoSAcrNode;
     * the Msg goes under KAOS_MSG, and both ends are addressed by UIC alone.
     */
    private static TransportMessage message(CougaarMessageTransportService mts, String from, String to, Msg body) {
        TransportMessage tm = mts.createTransportMessage();
        ((KAoSAcrNode) tm.getPayload().getMessage()).set(KAoSAcrNode.KAOS_MSG, body);
        tm.setSender(new CougaarLocator(from));
        tm.setReceiver(new CougaarLocator(to));
        return tm;
    }

    @Test
    public void msgReachesTheAgentAtItsAddress() throws Exception {
        CougaarMessageTransportService mts = (CougaarMessageTransportService)
            BootFileTransports.load("kaos-cougaar.boot", "Cougaar");
        final BlockingQueue<TransportMessage> inbox = new LinkedBlockingQueue<TransportMessage>();
        MessageReceiver agentA = mts.newMessageReceiver();
        // The receiver is bound before anything is sent, so that "CougaarAgentA" can be located
        // when the message goes out.
        agentA.bindToLocalLocator(new CougaarLocator("CougaarAgentA"));
        agentA.addMessageListener(new MessageListener() {
            public void receiveMessage(TransportMessage m) {
                inbox.add(m);
            }
        });

        // The message is sent through a MessageSender from the service rather than through the
        // service directly, which the second test uses.
        mts.newMessageSender().sendMessage(message(mts, "CougaarAgentB", "CougaarAgentA", msg("hello")));

        // Delivery reaches the listener on its own schedule, so the test waits up to ten seconds;
        // poll returns null on timeout, and the assertion then fails with a clear message.
        TransportMessage got = inbox.poll(10, TimeUnit.SECONDS);
        assertNotNull("no message arrived", got);
        assertEquals("hello", ((KAoSAcrNode) got.getPayload().getMessage()).getMsg().getSymbol("text"));
        // The sender locator set in message() must survive the trip, so the receiver can see who
        // wrote.
        assertEquals("CougaarAgentB", ((CougaarLocator) got.getSender()).getUIC());
    }

    @Test(expected = NotLocatableException.class)
    public void unknownAddressIsNotLocatable() throws Exception {
        CougaarMessageTransportService mts = (CougaarMessageTransportService)
            BootFileTransports.load("kaos-cougaar.boot", "Cougaar");
        // No receiver is bound for this UIC in this service, so sendMessage is expected to throw
        // NotLocatableException instead of dropping the message.
        mts.sendMessage(message(mts, "CougaarAgentB", "NoSuchCougaarAgent", msg("hello")));
    }
}
