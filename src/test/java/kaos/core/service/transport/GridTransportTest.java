/*
 * Tests the grid transport. Each Agent loads its own service from kaos-grid.boot, names its local
 * locator, and binds a receiver that feeds a queue. One agent reaches another by a locator that
 * carries only the name. The reply goes to the locator taken from the request, which shows that
 * the sender locator survives the trip. A last test drives the same transport through the CSI
 * TransportSupport, with the boot file chosen by a system property.
 */
package kaos.core.service.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.NotLocatableException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.globalinfotek.coabsgrid.BasicMessage;
import com.globalinfotek.coabsgrid.Message;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.message.GridAcrNode;
import kaos.core.service.util.KAoSGridLocator;
import kaos.core.util.MsgUtils;

/**
 * Two agents with the grid transport of kaos-grid.boot: one finds the other
 * on the grid by its registration name and sends it a message; the answer goes
 * back to the locator the message came from.
 */
public class GridTransportTest {

    /**
     * Runs once before any test, so every grid service in this class uses the same lookup port.
     */
    @BeforeClass
    public static void freeLookupPort() throws Exception {
        // Port 0 lets the system pick a free port on loopback; the port number is kept in the
        // property and the socket is closed, so the grid lookup can bind that port itself.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("coabsgrid.lookup.port", String.valueOf(s.getLocalPort()));
        s.close();
    }

    /**
     * A test agent: its own transport service, a receiver bound to a named local locator, and a
     * queue into which the listener puts every message that arrives.
     */
    private static class Agent implements MessageListener {
        final GridMessageTransportService mts;
        final GridMessageReceiver receiver;
        final BlockingQueue<TransportMessage> inbox = new LinkedBlockingQueue<TransportMessage>();

        Agent(String name) throws Exception {
            mts = (GridMessageTransportService) BootFileTransports.load("kaos-grid.boot", "Grid");
            KAoSGridLocator loc = (KAoSGridLocator) mts.newLocalLocator();
            // The name set here is the one another agent uses to find this agent on the grid.
            loc.setName(name);
            receiver = (GridMessageReceiver) mts.newMessageReceiver();
            receiver.bindToLocalLocator(loc);
            receiver.addMessageListener(this);
        }

        public void receiveMessage(TransportMessage m) {
            inbox.add(m);
        }

        /**
         * Wraps the text in a grid BasicMessage with this agent's rep as the sender rep and "kqml"
         * as language; the sender locator is this agent's own, so a reply can be addressed to it.
         */
        void send(javax.agent.Locator to, String receiverName, String text) throws Exception {
            TransportMessage tm = mts.createTransportMessage();
            ((JasBean) tm.getPayload().getMessage()).set(GridAcrNode.GRID_MSG,
                new BasicMessage(receiverName, receiver.getAgentRep(), "kqml", text));
            tm.setSender(receiver.getLocalLocator());
            tm.setReceiver(to);
            mts.sendMessage(tm);
        }

        /**
         * Waits up to ten seconds for the next message and returns the grid message from its
         * payload.
         */
        Message next() throws Exception {
            TransportMessage m = inbox.poll(10, TimeUnit.SECONDS);
            assertNotNull("no message arrived", m);
            return (Message) ((JasBean) m.getPayload().getMessage()).get(GridAcrNode.GRID_MSG);
        }
    }

    @Test
    public void agentFoundByNameGetsTheMessageAndTheAnswerComesBack() throws Exception {
        Agent a = new Agent("GridAgentA");
        Agent b = new Agent("GridAgentB");

        // A bare locator with only a name, not one taken from a receiver, so the send has to look
        // the agent up on the grid by name.
        KAoSGridLocator toA = new KAoSGridLocator();
        toA.setName("GridAgentA");
        b.send(toA, "GridAgentA", "(ask-one :content (hello))");

        TransportMessage request = a.inbox.poll(10, TimeUnit.SECONDS);
        assertNotNull("no message arrived", request);
        Message got = (Message) ((JasBean) request.getPayload().getMessage()).get(GridAcrNode.GRID_MSG);
        assertEquals("(ask-one :content (hello))", got.getRawText());
        // The sender rep placed in the BasicMessage by send() carries B's registration name.
        assertEquals("GridAgentB", got.getSenderServiceRep().getName());

        // The reply is addressed to the locator that came with the request, not to a new one built
        // by name.
        a.send(request.getSender(), got.getSenderServiceRep().getName(), "(tell :content (hi))");
        assertEquals("(tell :content (hi))", b.next().getRawText());
    }

    @Test(expected = NotLocatableException.class)
    public void unknownAgentNameIsNotLocatable() throws Exception {
        // Only one agent exists, so the name below has no registration and the send is expected to
        // throw NotLocatableException.
        Agent b = new Agent("GridAgentC");
        KAoSGridLocator nobody = new KAoSGridLocator();
        nobody.setName("NoSuchGridAgent");
        b.send(nobody, "NoSuchGridAgent", "(ask-one)");
    }

    /**
     * What SimpleReceiver and SimpleSender do with -transport grid: locators and
     * listeners from the grid service root, and the ACL message of the transport
     * support reaches the receiver over the grid.
     */
    @Test
    public void transportSupportWithTransportGridSendsOverTheGrid() throws Exception {
        // Set before the transport support is obtained, so the grid boot file is the one in effect
        // when it is created.
        System.setProperty("kaos.core.service.boot", "kaos-grid.boot");
        TransportSupport ts = CSIFactory.getTransportSupport();
        final BlockingQueue<TransportMessage> inbox = new LinkedBlockingQueue<TransportMessage>();
        MessageListener listener = new MessageListener() {
            public void receiveMessage(TransportMessage m) {
                inbox.add(m);
            }
        };
        Locator r = ts.createLocator("R", null, "grid");
        // R and S share one listener and one queue, so the assertions below check content and
        // sender name to tell that the message came from S.
        ts.bindMsgListenerToTransport(listener, "R", r, "grid");
        Locator s = ts.createLocator("S", null, "grid");
        ts.bindMsgListenerToTransport(listener, "S", s, "grid");

        // From S to R, with names "S" and "R", the performative "request" and the text as content.
        ts.sendMessageTo(s, r, "S", "R", "request", "Hello World!");

        TransportMessage m = inbox.poll(10, TimeUnit.SECONDS);
        assertNotNull("no message arrived", m);
        assertEquals("Hello World!", MsgUtils.unwrapObjectContent(m));
        assertEquals("S", MsgUtils.getSender(m));
        // The sender locator must stay a grid locator after the trip, not be turned into some
        // other kind.
        assertTrue(m.getSender() instanceof KAoSGridLocator);
    }
}
