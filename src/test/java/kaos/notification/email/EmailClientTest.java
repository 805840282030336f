/*
 * Exercises EmailClient against an in-process GreenMail server bound to 127.0.0.1. Before each
 * test it picks fresh SMTP and IMAP ports, creates one mailbox account, and sets system properties
 * that point outgoing and incoming mail at those ports. One test counts the mails main delivers
 * and checks their recipients and headers. Another sends a plain mail to the account and checks
 * the inbox twice. The last stops the server first and checks how send reports the failure.
 */
package kaos.notification.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** EmailClient against GreenMail's SMTP and IMAP servers on loopback ports. */
public class EmailClientTest {

    GreenMail _mail;
    int _smtpPort;
    int _imapPort;

    /**
     * Binding port 0 makes the operating system choose an unused port; its number is read and the
     * socket released so GreenMail can bind that number next.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @Before
    public void startMailServer() throws Exception {
        _smtpPort = freePort();
        _imapPort = freePort();
        // Both servers listen only on loopback, one per protocol, on the two ports just picked.
        _mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(_smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(_imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
        _mail.start();
        // The account must exist after start, because the client's inbox check logs in with this
        // user name and password.
        _mail.setUser("mailuser@company.example", "mailuser", "secret");
        // mail.smtp.host and mail.smtp.port are the standard JavaMail names for the outgoing
        // server; the kaos.mail properties carry the IMAP host, port and the password given to
        // setUser.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(_smtpPort));
        System.setProperty("kaos.mail.host", "127.0.0.1");
        System.setProperty("kaos.mail.port", String.valueOf(_imapPort));
        System.setProperty("kaos.mail.password", "secret");
    }

    /**
     * Runs after every test, including the one that has already stopped the server itself.
     */
    @After
    public void stopMailServer() {
        _mail.stop();
    }

    @Test
    public void mainSendsTwoMails() throws Exception {
        // With no arguments, main is expected to send exactly two mails, and to send them in the
        // order the assertions index them.
        EmailClient.main(new String[0]);
        MimeMessage[] got = _mail.getReceivedMessages();
        assertEquals(2, got.length);
        assertEquals("recipient1@company.example", got[0].getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("nobody1234@other.example", got[1].getRecipients(Message.RecipientType.TO)[0].toString());
        // The first mail must carry the client's own mailer header value and ask for a disposition
        // notification to the account address, written in angle brackets.
        assertEquals(EmailClient.HDRVAL_KAOSEMAIL, got[0].getHeader(EmailClient.HDR_MAILER)[0]);
        assertEquals("<mailuser@company.example>", got[0].getHeader(EmailClient.HDR_DISPOSITION_NOTIFY_TO)[0]);
    }

    @Test
    public void inboxIsCheckedAndUnrecognizedMailRemoved() throws Exception {
        EmailClient client = new EmailClient();
        // a plain mail to the client's own mailbox is no receipt or acknowledgement
        client.send("mailuser@company.example", "other@company.example", "hello", "not a receipt", false);
        // A null argument checks the whole inbox; the result holds the messages seen, and the
        // second check below expects null rather than an empty array once nothing is left.
        Message[] seen = client.checkMessages(null);
        assertNotNull(seen);
        assertEquals(1, seen.length);
        // the unrecognized message was expunged, so the next check finds an empty inbox
        assertNull(client.checkMessages(null));
    }

    @Test
    public void sendWithServerDownKeepsRunning() throws Exception {
        _mail.stop();
        EmailClient client = new EmailClient();
        // the failure reaches the caller and the message is kept with its (failed) status
        try {
            client.send("recipient1@company.example", "subject", "body", true);
            fail("send reported success with the server down");
        }
        catch (MessagingException expected) {
        }
        // _messages still holds the one message even though send threw.
        assertEquals(1, client._messages.size());
    }
}
