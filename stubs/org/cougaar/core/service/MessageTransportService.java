// Stand-in for the Cougaar agent architecture (org.cougaar), which no registry serves: the
// message transport service a Cougaar node gives its agents.
package org.cougaar.core.service;

import org.cougaar.core.mts.Message;
import org.cougaar.core.mts.MessageAddress;
import org.cougaar.core.mts.MessageTransportClient;

public interface MessageTransportService {
    void registerClient(MessageTransportClient client);

    void unregisterClient(MessageTransportClient client);

    boolean addressKnown(MessageAddress address);

    void sendMessage(Message message);
}
