// Stand-in for the platform's CoABS grid glue (edu.uwf.kaos.coabsgrid), which no registry serves:
// an AgentRep that also names the domain its agent belongs to.
package edu.uwf.kaos.coabsgrid;

import com.globalinfotek.coabsgrid.AgentRep;

public class KAoSAgentRep extends AgentRep {
    private static final long serialVersionUID = 1L;

    private final String _domainName;

    public KAoSAgentRep(String name, String id, int port, String domainName) {
        super(name, id, port);
        _domainName = domainName;
    }

    public String getDomainName() {
        return _domainName;
    }
}
