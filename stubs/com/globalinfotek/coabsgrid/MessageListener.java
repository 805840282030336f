// Stand-in for the CoABS Grid library (com.globalinfotek.coabsgrid), which no registry serves: the
// callback an agent gets each message added to its queue through.
package com.globalinfotek.coabsgrid;

public interface MessageListener {
    void messageAdded(Message message);
}
