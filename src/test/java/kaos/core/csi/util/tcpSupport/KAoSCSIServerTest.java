/*
 * Starts a KAoSCSIServer on a free port and connects to it over loopback. It sends a timing run:
 * START-TEST, three registration documents as XML text, one command given by its resource URL, and
 * END---TEST. The test passes when the first reply line is ENDED-TEST.
 */
package kaos.core.csi.util.tcpSupport;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import kaos.core.csi.util.xmlSupport.XMLToCSITranslator;

import org.junit.Test;

/**
 * Timing mode on loopback: the server only parses what it is sent between START-TEST and
 * END---TEST, then answers ENDED-TEST.
 */
public class KAoSCSIServerTest {

	@Test(timeout = 20000)
	public void parseOnlyTestModeAnswersEndedTest() throws Exception {
		// Port 0 lets the system choose a free port; the socket below reads back the port chosen.
		KAoSCSIServer server = new KAoSCSIServer(0);
		Socket s = new Socket("127.0.0.1", server._serverSocket.getLocalPort());
		try {
			PrintStream out = new PrintStream(s.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String xml = XMLToCSITranslator.getXMLFileAsString(
					getClass().getResource("/kaos/core/csi/xml/register.xml").toString());
			out.println("START-TEST");
			// Type 1 transmissions carry the XML text itself.
			for (int i = 0; i < 3; i++)
				out.println("XML-TRANSMISSION-1\n" + xml);
			// Type 0 carries a location instead: the command file's resource URL.
			out.println("XML-TRANSMISSION-0\n" + getClass().getResource("/kaos/core/csi/xml/command.xml"));
			out.println("END---TEST");
			assertEquals("ENDED-TEST", in.readLine());
		} finally {
			s.close();
			// Closes the server's listening socket so the port is released after the test.
			server._serverSocket.close();
		}
	}
}
