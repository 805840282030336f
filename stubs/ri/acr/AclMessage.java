// Stand-in for the ACL/ACR message classes (ri.acr) of the Java Agent Services reference implementation, which no registry serves.
package ri.acr;

import java.util.Vector;

/** An ACL message: performative, sender, receivers and content. */
public class AclMessage extends AcrNode {
    private static final long serialVersionUID = 1L;

    private String performative;
    private AcrAgentName sender;
    private Vector<AcrAgentName> receivers = new Vector<AcrAgentName>();
    private AcrNode content;

    public AclMessage() {
    }

    public AclMessage(String performative) {
        this.performative = performative;
    }

    public void setPerformative(String performative) {
        this.performative = performative;
    }

    public String getPerformative() {
        return performative;
    }

    public void setSender(AcrAgentName sender) {
        this.sender = sender;
    }

    public AcrAgentName getSender() {
        return sender;
    }

    public void addReceiver(AcrAgentName receiver) {
        receivers.addElement(receiver);
    }

    public AcrAgentName[] getReceivers() {
        return receivers.toArray(new AcrAgentName[receivers.size()]);
    }

    public void setContent(String content) {
        this.content = new AcrString(content);
    }

    public void setContent(AcrNode content) {
        this.content = content;
    }

    public AcrNode getContent() {
        return content;
    }

    public void acceptSerializer(AcrSerializer serializer) {
        serializer.serializeAclMessage(this);
    }

    public String toString() {
        return "(" + performative + " :sender " + sender + " :receiver " + receivers + " :content " + content + ")";
    }
}
