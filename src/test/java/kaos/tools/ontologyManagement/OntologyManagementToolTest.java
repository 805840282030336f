/*
 * Checks the ontology management tool's local server and its snapshot dialog. The server test
 * picks a free port and starts the tool's proxy on it. It then resets one client connection and
 * expects a second client to still get an HTML answer. The snapshot test presses Done with one
 * ontology preselected and expects an empty status area.
 */
package kaos.tools.ontologyManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.DefaultListModel;

import kaos.test.DatabasePerformanceTestTest;

import org.junit.Test;

/** The tool's local ontology server and its snapshot dialog. */
public class OntologyManagementToolTest {

    @Test
    public void aResetClientDoesNotStopTheServer() throws Exception {
        // Binding port 0 lets the OS choose a free port, which is released again for the proxy to
        // take.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        OntologyManagementTool tool = new OntologyManagementTool();
        tool._ontProvListModel = new DefaultListModel();
        tool._snapTable = new Hashtable();
        tool.startProxy(port);
        try {
            Socket first = connect(port);
            // Linger with a zero timeout makes close send a reset instead of an orderly shutdown.
            first.setSoLinger(true, 0);
            first.close();
            try (Socket second = connect(port)) {
                second.setSoTimeout(10000);
                OutputStream out = second.getOutputStream();
                // Requests a path the server does not have; the first line of the reply is
                // expected to start an HTML document.
                out.write("GET /missing HTTP/1.0\r\n".getBytes("US-ASCII"));
                out.flush();
                String line = new BufferedReader(new InputStreamReader(second.getInputStream())).readLine();
                assertTrue(line, line != null && line.startsWith("<!DOCTYPE"));
            }
        } finally {
            // Closes the server socket even when an assertion fails, so the port is released.
            tool._servSock.close();
        }
    }

    @Test
    public void snapshotDialogTakesThePreselectedOntology() {
        SnapshotEditorFrame frame = new SnapshotEditorFrame(new Hashtable<String, String>(),
                Arrays.asList("http://ontology.ihmc.us/Action.owl"), null);
        DatabasePerformanceTestTest.button(frame.getContentPane(), "Done").doClick();
        assertEquals("", frame._createStatusArea.getText());
    }

    private static Socket connect(int port) throws Exception {
        // Makes up to 51 attempts 100 ms apart, about five seconds, because the proxy may not be
        // listening yet; the last failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }
}
