// Stand-in for the ACL/ACR message classes (ri.acr) of the Java Agent Services reference implementation, which no registry serves.
package ri.acr;

public class AcrString extends AcrNode {
    private static final long serialVersionUID = 1L;
    private final String value;

    public AcrString(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }

    public void acceptSerializer(AcrSerializer serializer) {
        serializer.serializeString(this);
    }

    public boolean equals(Object o) {
        return super.equals(o) && java.util.Objects.equals(value, ((AcrString) o).value);
    }

    public int hashCode() {
        return super.hashCode() ^ java.util.Objects.hashCode(value);
    }

    public String toString() {
        return value;
    }
}
