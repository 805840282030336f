// Stand-in for the CoABS Grid library (com.globalinfotek.coabsgrid), which no registry serves: a
// plain text message (receiver name, sender, type of text, text).
package com.globalinfotek.coabsgrid;

public class BasicMessage implements Message {
    private static final long serialVersionUID = 1L;

    private String _receiver;
    private AgentRep _sender;
    private final String _type;
    private final String _rawText;

    public BasicMessage(String receiverName, AgentRep sender, String type, String rawText) {
        _receiver = receiverName;
        _sender = sender;
        _type = type;
        _rawText = rawText;
    }

    public String getRawText() {
        return _rawText;
    }

    public AgentRep getSenderAgentRep() {
        return _sender;
    }

    public ServiceRep getSenderServiceRep() {
        return _sender;
    }

    public void setSender(AgentRep sender) {
        _sender = sender;
    }

    public void setReceiver(String receiverName) {
        _receiver = receiverName;
    }

    public String toString() {
        return "BasicMessage[to: " + _receiver + ", from: "
            + (_sender == null ? null : _sender.getName()) + ", type: " + _type + "]\n" + _rawText;
    }
}
