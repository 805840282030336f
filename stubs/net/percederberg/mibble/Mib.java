// Stand-in for the Mibble MIB parser (net.percederberg.mibble), which no registry serves: only the
// members the services tool calls, over a small SMI parser (MibParser) that reads the MIB text.
package net.percederberg.mibble;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/** A loaded MIB module: its symbols in declaration order and its imports. */
public class Mib {

    final String name;
    final File file;
    final MibLoader loader;
    final LinkedHashMap<String, MibSymbol> symbols = new LinkedHashMap<String, MibSymbol>();
    final ArrayList<MibImport> imports = new ArrayList<MibImport>();

    Mib(String name, File file, MibLoader loader) {
        this.name = name;
        this.file = file;
        this.loader = loader;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public MibLoader getLoader() {
        return loader;
    }

    public Collection getAllSymbols() {
        return symbols.values();
    }

    public Collection getAllImports() {
        return imports;
    }

    public MibSymbol getSymbol(String name) {
        return symbols.get(name);
    }

    public String toString() {
        return name;
    }
}
