// Stand-in for the platform's CoABS grid glue (edu.uwf.kaos.coabsgrid), which no registry serves:
// registers a grid agent with a KAoSAgentRep that names its domain (the first name in the system
// property kaos.core.domainNames, else "KAoSDomain"). The secure form is given the directory and
// name of the agent's key; this stand-in keeps them but signs nothing.
package edu.uwf.kaos.coabsgrid;

import java.io.IOException;

import com.globalinfotek.coabsgrid.AgentRegistrationHelper;
import com.globalinfotek.coabsgrid.AgentRep;

public class KAoSAgentRegistrationHelper extends AgentRegistrationHelper {
    private String _keyFileParentDirectory;
    private String _keyName;

    public KAoSAgentRegistrationHelper(String name) throws IOException {
        super(name);
    }

    public KAoSAgentRegistrationHelper(String name, String keyFileParentDirectory, String keyName) throws IOException {
        super(name);
        _keyFileParentDirectory = keyFileParentDirectory;
        _keyName = keyName;
    }

    protected AgentRep createAgentRep(String name, String id, int port) {
        String domains = System.getProperty("kaos.core.domainNames", "KAoSDomain");
        return new KAoSAgentRep(name, id, port, domains.split(",")[0].trim());
    }

    public void registerAgent() throws IOException {
        registerAgent(getName());
    }
}
