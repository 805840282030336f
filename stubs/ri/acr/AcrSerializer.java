// Stand-in for the ACL/ACR message classes (ri.acr) of the Java Agent Services reference implementation, which no registry serves.
package ri.acr;

/** Writes ACR nodes as text; toString gives what was written. */
public class AcrSerializer {
    protected StringBuffer out = new StringBuffer();

    public void serializeObject(AcrObject node) {
        out.append(String.valueOf(node.getObject()));
    }

    public void serializeString(AcrString node) {
        out.append('"').append(node.getString()).append('"');
    }

    public void serializeAgentName(AcrAgentName node) {
        out.append(node.getName());
    }

    public void serializeLocator(AcrLocator node) {
        out.append(node.getAddress());
    }

    public void serializeAclMessage(AclMessage msg) {
        out.append('(').append(msg.getPerformative());
        if (msg.getSender() != null) {
            out.append(" :sender ");
            msg.getSender().acceptSerializer(this);
        }
        AcrAgentName[] receivers = msg.getReceivers();
        for (int i = 0; i < receivers.length; i++) {
            out.append(" :receiver ");
            receivers[i].acceptSerializer(this);
        }
        if (msg.getContent() != null) {
            out.append(" :content ");
            msg.getContent().acceptSerializer(this);
        }
        out.append(')');
    }

    public String toString() {
        return out.toString();
    }
}
