// Stand-in for the message classes (ri.message) of the Java Agent Services reference implementation, which no registry serves.
package ri.message;

import java.util.Enumeration;

import javax.agent.JasBean;
import javax.agent.message.AcrLocator;
import javax.agent.message.AcrNode;
import javax.agent.message.AcrSerializer;

/** Writes JAS ACR nodes as "(key value ...)" text; toString gives what was written. */
public class JasAcrDefaultSerializer implements AcrSerializer {
    private final StringBuffer out = new StringBuffer();

    public void serializeLocator(AcrLocator locator) {
        out.append("(locator ").append(locator.getAddress()).append(')');
    }

    public void serialize(AcrNode node) {
        out.append('(');
        write(node);
        out.append(')');
    }

    private void write(JasBean bean) {
        for (Enumeration e = bean.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            Object value = bean.get(key);
            out.append(" (").append(key).append(' ');
            if (value instanceof AcrNode) ((AcrNode) value).acceptSerializer(this);
            else if (value instanceof JasBean) write((JasBean) value);
            else out.append(value);
            out.append(')');
        }
    }

    public String toString() {
        return out.toString();
    }
}
