/*
 * Shows a set of query or action panels as tabs in a dialog owned by its own new frame titled
 * "Test Enforcement".
 */
package kaos.policy.testAgent;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class TestDialog extends JDialog {

    public TestDialog() {
        super(new JFrame("Test Enforcement"));
        setTitle("Test Enforcement");
    }

    public void setComponents(Hashtable actionHash) {

        getContentPane().removeAll();
        JTabbedPane tabbedPane = new JTabbedPane();
        Set actionNameSet = actionHash.keySet();
        Iterator actionNameIterator = actionNameSet.iterator();

        // Add all the components, one for each type of action or query
        while (actionNameIterator.hasNext()) {
            String actionName = (String) actionNameIterator.next();
            // Tab order follows the Hashtable's key iteration, which is unspecified.
            tabbedPane.add(actionName, (Component) actionHash.get(actionName));
        }
        getContentPane().add(tabbedPane);
        pack();
        setSize(getPreferredSize());
    }

    public void setVisible(boolean b) {
        // Showing or hiding the dialog does the same to its owner frame first.
        getParent().setVisible(b);
        super.setVisible(b);
    }
}
