/*
 * Starts the grid WeatherAgent under a given name and queries it as a client would. The client
 * registers on the grid as the agent name plus "Client", addresses the agent by name only, and
 * waits for the reply in a queue fed by its listener. The raw reply text is then checked for the
 * fields of the query.
 */
package kaos.core.test.transport.grid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.agent.JasBean;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;

import org.junit.Test;

import com.globalinfotek.coabsgrid.BasicMessage;
import com.globalinfotek.coabsgrid.Message;

import kaos.core.message.GridAcrNode;
import kaos.core.service.transport.GridMessageReceiver;
import kaos.core.service.transport.GridMessageTransportService;
import kaos.core.service.util.KAoSGridLocator;

import ri.DefaultServiceProperties;

/**
 * The grid weather demo: a client registered on the grid asks the
 * WeatherAgent, found by name, for a city's weather and gets the forecast back.
 */
public class WeatherAgentTest {

    /** Asks the agent of the given name, as WeatherAgentClient does, and returns the answer. */
    public static void useFreeLookupPort() throws Exception {
        // If the property is already set, that port is kept, so agents and clients started by
        // different tests find the same lookup.
        if (System.getProperty("coabsgrid.lookup.port") == null) {
            // The system picks a free loopback port; the socket is closed again so the grid lookup
            // can bind that port.
            ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            System.setProperty("coabsgrid.lookup.port", String.valueOf(s.getLocalPort()));
            s.close();
        }
    }

    public static String ask(String agentName, String query) throws Exception {
        DefaultServiceProperties props = new DefaultServiceProperties();
        // The "Client" suffix keeps the client's registration name apart from the agent it asks.
        props.set(GridMessageTransportService.REGISTRATION_NAME, agentName + "Client");
        GridMessageTransportService service = new GridMessageTransportService(props);
        GridMessageReceiver receiver = (GridMessageReceiver) service.newMessageReceiver();
        // The receiver is bound and its listener added before sending, so the reply has somewhere
        // to arrive.
        receiver.bindToLocalLocator(service.newLocalLocator());
        final BlockingQueue<TransportMessage> inbox = new LinkedBlockingQueue<TransportMessage>();
        receiver.addMessageListener(new MessageListener() {
            public void receiveMessage(TransportMessage m) {
                inbox.add(m);
            }
        });
        // The query goes into the payload as a grid BasicMessage, with the client's rep as sender,
        // so the agent can answer it.
        TransportMessage tm = service.createTransportMessage();
        ((JasBean) tm.getPayload().getMessage()).set(GridAcrNode.GRID_MSG,
            new BasicMessage(agentName, receiver.getAgentRep(), "kqml", query));
        // A locator holding only the name, so the transport finds the agent on the grid by that
        // name.
        KAoSGridLocator to = new KAoSGridLocator();
        to.setName(agentName);
        tm.setSender(receiver.getLocalLocator());
        tm.setReceiver(to);
        service.sendMessage(tm);
        // Waits up to ten seconds for the answer; on timeout the assertion below names the agent
        // that did not reply.
        TransportMessage reply = inbox.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer from " + agentName, reply);
        return ((Message) ((JasBean) reply.getPayload().getMessage()).get(GridAcrNode.GRID_MSG)).getRawText();
    }

    @Test
    public void clientGetsTheForecastForItsCity() throws Exception {
        useFreeLookupPort();
        // The agent keeps its grid service id in WeatherID.txt in the working directory.
        java.io.File idFile = new java.io.File("WeatherID.txt");
        // The file is marked for deletion at exit only if the test is about to create it, so a
        // file that was already there is left in place.
        if (!idFile.exists()) {
            idFile.deleteOnExit();
        }
        new WeatherAgent("GridWeather");
        String forecast = ask("GridWeather",
            "(ask-one :sender t :receiver GridWeather :content (query :city Vienna :state VA :country USA ))");
        // The forecast must echo the queried city and state, each in parentheses.
        assertTrue(forecast, forecast.startsWith("(forecast") && forecast.contains(":city (Vienna)")
            && forecast.contains(":state (VA)"));
    }

    @Test
    public void queryEndingInParensGetsItsCountry() throws Exception {
        useFreeLookupPort();
        java.io.File idFile = new java.io.File("WeatherID.txt");
        if (!idFile.exists()) {
            idFile.deleteOnExit();
        }
        // A different name from the other test, so both agents can be registered on the same
        // lookup at once.
        new WeatherAgent("GridWeatherUSA");
        String forecast = ask("GridWeatherUSA",
            "(ask-one :sender t :receiver GridWeatherUSA :content (query :city Vienna :state VA :country USA))");
        // The query ends in "))" with no space; the newline after "(USA)" checks that the country
        // value ends there.
        assertTrue(forecast, forecast.contains(":country (USA)\n"));
    }
}
