// Stand-in for the ACL/ACR message classes (ri.acr) of the Java Agent Services reference implementation, which no registry serves.
package ri.acr;

/** An ACL node wrapping any serializable object; it can carry tags through set/get. */
public class AcrObject extends AcrNode {
    private static final long serialVersionUID = 1L;
    private final Object object;

    public AcrObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void acceptSerializer(AcrSerializer serializer) {
        serializer.serializeObject(this);
    }

    public String toString() {
        return "AcrObject(" + object + ")" + super.toString();
    }
}
