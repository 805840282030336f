// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.transport;

import javax.agent.TransportMessage;

public interface MessageListener {
    void receiveMessage(TransportMessage message);
}
