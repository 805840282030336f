// Stand-in for the ACL/ACR message classes (ri.acr) of the Java Agent Services reference implementation, which no registry serves.
package ri.acr;

import javax.agent.Payload;

/** The payload of a transport message: one ACR node, normally an AclMessage. */
public class AcrPayload extends AcrNode implements Payload {
    private static final long serialVersionUID = 1L;
    private AcrNode message;

    public AcrPayload() {
    }

    public AcrPayload(AcrNode message) {
        this.message = message;
    }

    public void setMessage(AclMessage message) {
        this.message = message;
    }

    public AcrNode getMessage() {
        return message;
    }

    public void acceptSerializer(AcrSerializer serializer) {
        if (message != null) message.acceptSerializer(serializer);
    }

    public String toString() {
        return String.valueOf(message);
    }
}
