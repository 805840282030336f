// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble.snmp;

import java.util.ArrayList;

import net.percederberg.mibble.MibValue;

/** TRAP-TYPE: an SNMPv1 trap of an enterprise and the variables it carries. */
public class SnmpTrapType extends SnmpType {

    private final MibValue enterprise;
    private final ArrayList<MibValue> variables;

    public SnmpTrapType(MibValue enterprise, ArrayList<MibValue> variables, String description, String reference) {
        super("TRAP-TYPE", description, reference);
        this.enterprise = enterprise;
        this.variables = variables;
    }

    public MibValue getEnterprise() {
        return enterprise;
    }

    public ArrayList<MibValue> getVariables() {
        return variables;
    }
}
