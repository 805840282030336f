// Stand-in for the JTP reasoner (jtp.fol.Symbol): a named constant in a namespace.
package jtp.fol;

public class Symbol {
    private final String name;
    private final String namespace;

    private Symbol(String name, String namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    public static Symbol newSymbol(String name, String namespace) {
        return new Symbol(name, namespace);
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    /** Renders as |namespace|:name, the form the callers parse back. */
    public String toString() {
        return "|" + namespace + "|:" + name;
    }

    public boolean equals(Object o) {
        return o instanceof Symbol && ((Symbol) o).name.equals(name)
                && ((Symbol) o).namespace.equals(namespace);
    }

    public int hashCode() {
        return name.hashCode() * 31 + namespace.hashCode();
    }
}
