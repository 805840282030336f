// Stand-in for the SAFE communication library (safe.comm), which no registry serves: a Cougaar
// message that carries a content object (a KAoS Msg).
package safe.comm;

import org.cougaar.core.mts.Message;
import org.cougaar.core.mts.MessageAddress;

public class SAFEMessage extends Message {
    private static final long serialVersionUID = 1L;

    private final Object _contents;

    public SAFEMessage(MessageAddress originator, MessageAddress target, Object contents) {
        super(originator, target);
        _contents = contents;
    }

    public Object getContents() {
        return _contents;
    }

    public String toString() {
        return "SAFEMessage[" + getOriginator() + " -> " + getTarget() + "] " + _contents;
    }
}
