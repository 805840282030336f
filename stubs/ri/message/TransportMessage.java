// Stand-in for the message classes (ri.message) of the Java Agent Services reference implementation, which no registry serves.
package ri.message;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.agent.JasBean;
import javax.agent.Locator;

/** A transport message made of an envelope (sender, receiver) and a payload. */
public class TransportMessage implements javax.agent.TransportMessage, Serializable {
    private static final long serialVersionUID = 1L;
    private javax.agent.Envelope envelope;
    private javax.agent.Payload payload;
    private Hashtable<String, Object> table = new Hashtable<String, Object>();

    public TransportMessage(javax.agent.Envelope envelope, javax.agent.Payload payload) {
        this.envelope = envelope == null ? new Envelope() : envelope;
        this.payload = payload;
    }

    public javax.agent.Envelope getEnvelope() {
        return envelope;
    }

    public Locator getSender() {
        return envelope.getSender();
    }

    public void setSender(Locator sender) {
        envelope.setSender(sender);
    }

    public Locator getReceiver() {
        return envelope.getReceiver();
    }

    public void setReceiver(Locator receiver) {
        envelope.setReceiver(receiver);
    }

    public javax.agent.Payload getPayload() {
        return payload;
    }

    public void setPayload(javax.agent.Payload payload) {
        this.payload = payload;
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
}
