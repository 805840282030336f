// Stand-in for the Cougaar agent architecture (org.cougaar), which no registry serves: a message
// on the Cougaar message transport, from its originator to its target.
package org.cougaar.core.mts;

import java.io.Serializable;

public abstract class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    private final MessageAddress _originator;
    private final MessageAddress _target;

    protected Message(MessageAddress originator, MessageAddress target) {
        _originator = originator;
        _target = target;
    }

    public MessageAddress getOriginator() {
        return _originator;
    }

    public MessageAddress getTarget() {
        return _target;
    }
}
