// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent;

/** A message as a transport carries it: sender, receiver and payload. */
public interface TransportMessage extends JasBean {
    Locator getSender();
    void setSender(Locator sender);
    Locator getReceiver();
    void setReceiver(Locator receiver);
    Payload getPayload();
    void setPayload(Payload payload);
    Envelope getEnvelope();
}
