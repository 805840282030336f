/*
 * Runs the directory self-test's main with System.out sent to a buffer, then looks in the printed
 * text for its answers about the agents, VM and container it registered.
 */
package kaos.core.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The in-process directory self-test answers its own questions about what it registered. */
public class TestPureKAoSDirectoryServiceTest {

    @Test
    public void queriesFindWhatTheSelfTestRegistered() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush makes each println reach the buffer at once; the finally block puts back the
        // real stream even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            TestPureKAoSDirectoryService.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = buf.toString();
        // println ends lines with the platform separator, so the expected text is built with it
        // rather than with a fixed newline.
        String nl = System.lineSeparator();
        // The container's line must be followed directly by the line naming its unguarded agent.
        assertTrue(text.contains("Unguarded Agents for container: urn:KAoS#C_1" + nl + "urn:KAoS#AUNG_4" + nl));
        assertTrue(text.contains("is AG_52 in domain : true"));
        assertTrue(text.contains("is VM_3 in domain : true"));
        // A name that was never registered must be reported as outside the domain.
        assertTrue(text.contains("is hazel in domain : false"));
    }
}
