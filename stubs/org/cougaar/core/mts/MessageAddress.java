// Stand-in for the Cougaar agent architecture (org.cougaar), which no registry serves: the address
// of an agent on the Cougaar message transport.
package org.cougaar.core.mts;

import java.io.Serializable;

public class MessageAddress implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _address;

    public MessageAddress(String address) {
        _address = address;
    }

    public String toAddress() {
        return _address;
    }

    public boolean equals(Object o) {
        return o instanceof MessageAddress && ((MessageAddress) o)._address.equals(_address);
    }

    public int hashCode() {
        return _address.hashCode();
    }

    public String toString() {
        return _address;
    }
}
