// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble;

import java.io.PrintStream;
import java.util.ArrayList;

/** The errors met while loading MIB files. */
public class MibLoaderLog {

    private final ArrayList<String> entries = new ArrayList<String>();

    public void addError(String message) {
        entries.add(message);
    }

    public int errorCount() {
        return entries.size();
    }

    public void printTo(PrintStream out) {
        for (String e : entries)
            out.println("Error: " + e);
        out.flush();
    }
}
