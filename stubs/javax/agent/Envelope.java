// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent;

public interface Envelope {
    Locator getSender();
    void setSender(Locator sender);
    Locator getReceiver();
    void setReceiver(Locator receiver);
}
