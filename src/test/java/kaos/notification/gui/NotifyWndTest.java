/*
 * Builds a NotifyWnd and fills it through its public methods, then walks the content pane's
 * component tree to find its tables and status label and checks what they show. The test is
 * skipped on a headless JVM.
 */
package kaos.notification.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

/** The notification window lists sent notifications and policies (needs a display, e.g. xvfb-run). */
public class NotifyWndTest {

    /**
     * Depth-first, pre-order: each child is added before its own children, so the first table
     * found is the first one in the containers' order.
     */
    static void collect(Container c, List<Component> out) {
        for (Component child : c.getComponents()) {
            out.add(child);
            if (child instanceof Container)
                collect((Container) child, out);
        }
    }

    @Test
    public void showsNotificationsPoliciesAndStatus() throws Exception {
        assumeFalse("no display", GraphicsEnvironment.isHeadless());
        NotifyWnd wnd = new NotifyWnd();
        try {
            // Two notifications, so the first table should hold two rows in the order they were
            // added.
            wnd.addSentNotification("Email", "recipient@mail.example", "link down");
            wnd.addSentNotification("Instant Messsage", "bob@localhost", "link up");
            wnd.addPolicy("notify the operator when a link goes down");
            wnd.setStatus("ready.");

            List<Component> all = new ArrayList<Component>();
            collect(wnd.getContentPane(), all);
            List<JTable> tables = new ArrayList<JTable>();
            String status = null;
            for (Component c : all) {
                if (c instanceof JTable)
                    tables.add((JTable) c);
                if (c instanceof JLabel && ((JLabel) c).getText() != null && ((JLabel) c).getText().startsWith("Status:"))
                    status = ((JLabel) c).getText();
            }
            // Exactly two tables are expected: the first for sent notifications, the second for
            // policies.
            assertEquals(2, tables.size());
            assertEquals(2, tables.get(0).getModel().getRowCount());
            // Row 1 is the second notification, and its recipient must sit in column 3.
            assertEquals("bob@localhost", tables.get(0).getModel().getValueAt(1, 3));
            assertEquals(1, tables.get(1).getModel().getRowCount());
            // The window puts the text "Status: " in front of whatever setStatus received.
            assertEquals("Status: ready.", status);
        }
        finally {
            // dispose runs even when an assertion fails, so no window stays open.
            wnd.dispose();
        }
    }
}
