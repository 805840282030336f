// Stand-in for the Cougaar agent architecture (org.cougaar), which no registry serves: an agent
// that takes messages from the Cougaar message transport at its address.
package org.cougaar.core.mts;

public interface MessageTransportClient {
    void receiveMessage(Message message);

    MessageAddress getMessageAddress();
}
