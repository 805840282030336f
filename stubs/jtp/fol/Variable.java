// Stand-in for the JTP reasoner (jtp.fol.Variable): a query variable, named without its '?'.
package jtp.fol;

public class Variable {
    private final String name;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return "?" + name;
    }

    public boolean equals(Object o) {
        return o instanceof Variable && ((Variable) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
