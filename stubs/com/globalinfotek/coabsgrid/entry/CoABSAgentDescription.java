// Stand-in for the CoABS Grid library (com.globalinfotek.coabsgrid), which no registry serves: the
// Jini lookup attribute that names and describes a grid agent.
package com.globalinfotek.coabsgrid.entry;

import net.jini.entry.AbstractEntry;

public class CoABSAgentDescription extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    /** The agent's name; null in a template matches any name. */
    public String name;

    /** The agent's description; null in a template matches any description. */
    public String description;

    public CoABSAgentDescription() {
    }

    public CoABSAgentDescription(String name) {
        this.name = name;
    }
}
