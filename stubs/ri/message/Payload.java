// Stand-in for the message classes (ri.message) of the Java Agent Services reference implementation, which no registry serves.
package ri.message;

import java.io.Serializable;

public class Payload implements javax.agent.Payload, Serializable {
    private static final long serialVersionUID = 1L;
    private final Object message;

    public Payload(Object message) {
        this.message = message;
    }

    public Object getMessage() {
        return message;
    }

    public String toString() {
        return String.valueOf(message);
    }
}
