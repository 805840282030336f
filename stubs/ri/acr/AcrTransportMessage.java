// Stand-in for the ACL/ACR message classes (ri.acr) of the Java Agent Services reference implementation, which no registry serves.
package ri.acr;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.agent.Envelope;
import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.Payload;
import javax.agent.TransportMessage;

/** The transport message the TCP transport carries (java-serialized). */
public class AcrTransportMessage implements TransportMessage, Serializable {
    private static final long serialVersionUID = 1L;

    private Locator sender;
    private Locator receiver;
    private Payload payload;
    private Hashtable<String, Object> table = new Hashtable<String, Object>();

    public AcrTransportMessage() {
    }

    public Locator getSender() {
        return sender;
    }

    public void setSender(Locator sender) {
        this.sender = sender;
    }

    public Locator getReceiver() {
        return receiver;
    }

    public void setReceiver(Locator receiver) {
        this.receiver = receiver;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public Envelope getEnvelope() {
        ri.message.Envelope envelope = new ri.message.Envelope();
        envelope.setSender(sender);
        envelope.setReceiver(receiver);
        return envelope;
    }

    public void set(String key, Object value) {
        if (key == null || value == null) throw new IllegalArgumentException();
        table.put(key, value);
    }

    public Object get(String key) {
        return table.get(key);
    }

    public boolean containsKey(String key) {
        return table.containsKey(key);
    }

    public Enumeration keys() {
        return table.keys();
    }

    public void setAll(JasBean other) {
        for (Enumeration e = other.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            set(key, other.get(key));
        }
    }

    public String toString() {
        return "AcrTransportMessage[sender=" + (sender == null ? null : sender.getAddress())
            + ", receiver=" + (receiver == null ? null : receiver.getAddress())
            + ", payload=" + payload + "]";
    }
}
