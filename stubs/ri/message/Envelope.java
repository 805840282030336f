// Stand-in for the message classes (ri.message) of the Java Agent Services reference implementation, which no registry serves.
package ri.message;

import java.io.Serializable;

import javax.agent.Locator;

public class Envelope implements javax.agent.Envelope, Serializable {
    private static final long serialVersionUID = 1L;
    private Locator sender;
    private Locator receiver;

    public Envelope() {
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
}
