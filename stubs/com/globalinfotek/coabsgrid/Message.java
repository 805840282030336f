// Stand-in for the CoABS Grid library (com.globalinfotek.coabsgrid), which no registry serves: a
// message between grid agents.
package com.globalinfotek.coabsgrid;

import java.io.Serializable;

public interface Message extends Serializable {
    String getRawText();

    AgentRep getSenderAgentRep();

    ServiceRep getSenderServiceRep();

    void setSender(AgentRep sender);

    void setReceiver(String receiverName);
}
