package kaos.notification.email;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * This class provides an example of using JAVA to send
 * email using the Internet Mail SMTP (Simple Mail Transfer Protocol)
 * class.  It also provides a simple means of periodically checking
 * an IMAP inbox for new messages.
 */

public class EmailClient {

  // Public constants
  public static final String STATUS_SENT             = "Sent";
  public static final String STATUS_SEND_FAIL        = "Send_Failed";
  public static final String STATUS_DELIVERED        = "Delivered";
  public static final String STATUS_DELIVER_FAIL     = "Deliver_Failed";
  public static final String STATUS_READ             = "Read";
  public static final String STATUS_NOT_READ         = "Not_Read";
  public static final String STATUS_ACK              = "Ack";
  public static final String STATUS_ESCALATED        = "Escalated";

  public static final String PROP_MAIL_HOST = "mail.host";
  public static final String INBOX          = "INBOX";

  public static final String HDR_MSG_ID             = "Message-ID";
  public static final String HDR_ORIG_MSG_ID        = "Original-Message-Id";
  public static final String HDR_IN_REPLY_TO        = "In-Reply-To";
  public static final String HDR_RECEIPT_TO         = "Return-Receipt-To";
  public static final String HDR_DELIVERY_NOTIFY_TO = "Delivery-Notification-To";
  public static final String HDR_DISPOSITION_NOTIFY_TO = "Disposition-Notification-To";
  public static final String HDR_MAILER             = "X-Mailer";
  public static final String HDRVAL_KAOSEMAIL       = "KAoSEmail";

  public static final String HDR_PRIORITY           = "X-Priority";
  public static final String HDRVAL_PRIORITY_1      = "1";
  public static final String HDR_MS_PRIORITY        = "X-MSMail-Priority";
  public static final String HDR_IMPORTANCE         = "Importance";
  public static final String HDRVAL_PRIORITY_HIGH   = "High";

  public static final String SUBJ_READ              = "Read:";
  public static final String SUBJ_NOT_READ          = "Not read:";
  public static final String SUBJ_DELIVERED         = "Delivery report:";
  public static final String SUBJ_UNDELIVERABLE     = "Undeliverable mail:";

  public static final String MIME_MULTI_REPORT      = "multipart/report";
  public static final String MIME_TEXT_HEADERS      = "text/rfc822-headers";

  // Member variables
  protected Hashtable _messages = null;

  // The mail server (also the SMTP host unless mail.smtp.host is set) and the mailbox polled for
  // receipts are settings: -Dkaos.mail.host, .port, .user, .address, .password, .protocol
  protected String _host     = System.getProperty("kaos.mail.host", "127.0.0.1");
  protected String _user     = System.getProperty("kaos.mail.user", "mailuser");
  protected String _userAddr = System.getProperty("kaos.mail.address", "mailuser@company.example");
  protected String _pw       = System.getProperty("kaos.mail.password", "PASSWORD_PLACEHOLDER");

  protected int    _port     = Integer.getInteger("kaos.mail.port", 8100);
  protected String _protocol = System.getProperty("kaos.mail.protocol", "imap");

  protected Session _session   = null;

  protected MailChecker _mailChecker = null;

  protected static Hashtable _statusOrdering = null;

  static String indentStr = "                                               ";
  static int level = 0;


  public static void main(String args[]) {
      EmailClient ec = new EmailClient();
      try {
    	  ec.send("recipient1@company.example",ec._userAddr,"test subject","test body", false);
    	  ec.send("nobody1234@other.example",ec._userAddr,"test subject", "test body", false);
      }
      catch (MessagingException e) { e.printStackTrace(); }
  }

  /**
   * Creates a new EmailClient using the default host, user and password.
   */
  public EmailClient() {

    _messages = new Hashtable();

    initSession( );
  }


  /** Constructor */
  public EmailClient(String host, int port, String protocol, String name, String password) {
    this._messages = new Hashtable();
    this._host = host;
    this._user = name;
    this._userAddr = name + "@" + host.substring( host.indexOf('.')+1 );
    this._port = port;
    this._pw   = password;
    this._protocol = protocol;
    initSession( );
  }


  /** Sets up the Java Mail Session */
  public void initSession( ) {

    Properties props = System.getProperties();
    // Writes mail.host into the JVM-wide system properties. getDefaultInstance returns the one
    // shared default session, so properties given on later calls do not replace the first
    // session's.
    props.put(PROP_MAIL_HOST, _host);
    _session = Session.getDefaultInstance(props, null);

    // Every initSession call creates and starts another polling thread for this client.
    _mailChecker = new MailChecker(this);

    // The ordering is static, so the first client to initialize builds it and all instances share
    // it.
    if(_statusOrdering == null) {
      _statusOrdering = new Hashtable();
      _statusOrdering.put( STATUS_SEND_FAIL,    new Integer(10));
      _statusOrdering.put( STATUS_SENT,         new Integer(10));
      _statusOrdering.put( STATUS_DELIVER_FAIL, new Integer(30));
      _statusOrdering.put( STATUS_DELIVERED,    new Integer(40));
      _statusOrdering.put( STATUS_NOT_READ,     new Integer(50));
      _statusOrdering.put( STATUS_READ,         new Integer(60));
      _statusOrdering.put( STATUS_ACK,          new Integer(70));
      _statusOrdering.put( STATUS_ESCALATED,    new Integer(80));
    }

    // check for new messages every 30 seconds
    _mailChecker.start();
  }


  // cover version that uses default from address
  public void send(String to, String subj, String msg, boolean flagIt)
    throws MessagingException {

    send(to, _userAddr, subj, msg, flagIt);
  }


  /**
   * Sends a message to a given server.
   *
   * @param to Recipient address
   * @param from Sender address
   * @param subj Subject to use
   * @param msg Message body
   * @param flagIt Whether to mark the message as high priority
   * @exception MessagingException Thrown if anything should go wrong
   * during send.
   */
  public void send(String to, String from, String subj,
                   String msg, boolean flagIt)
    throws MessagingException {

    //Create a Message
    Message message = new MimeMessage(_session);

    try {
        //Set the from address
        message.setFrom(new InternetAddress(from));

        //Set the to address
        message.setRecipients(Message.RecipientType.TO,
                              InternetAddress.parse(to, false));

        //Set the subject
        message.setSubject(subj);

        //Set the content
        message.setText(msg);

        // set flag to mark msg as one we've sent so we can tell it in quick scan at times
        // NOTE: would be better if we could always check message headers but Java mail appears to be
        // lazy in that it does not always return headers... *GRRRR*
        message.setHeader(HDR_MAILER, HDRVAL_KAOSEMAIL);
        message.setSentDate(new Date());
        // All three notification requests go to _userAddr, not to the from address. Only reports
        // arriving in this account's inbox can update status.
        message.setHeader(HDR_RECEIPT_TO, "<" + _userAddr + ">");
        message.setHeader(HDR_DISPOSITION_NOTIFY_TO, "<" + _userAddr + ">");
        message.setHeader(HDR_DELIVERY_NOTIFY_TO, "<" + _userAddr + ">");

        // optionally set priority flags
        if(flagIt) {
          message.setHeader(HDR_PRIORITY, HDRVAL_PRIORITY_1);
          message.setHeader(HDR_MS_PRIORITY, HDRVAL_PRIORITY_HIGH);
          message.setHeader(HDR_IMPORTANCE, HDRVAL_PRIORITY_HIGH);
        }

        // sending the email.
        Transport.send(message);

        // if we get this far, no exception was thrown, so keep a ref to this message
        String[] mid = message.getHeader(HDR_MSG_ID);
        if(mid != null && mid.length > 0) {
          EmailMessage em = new EmailMessage(message);
          em.setStatus(STATUS_SENT, message);
          _messages.put(mid[0], em);
        }

        System.out.println("Message sent OK.");
        dumpEnvelope(message);
    }
    catch(Exception e) {
      // add failure to list of status updates
      String[] mid = message.getHeader(HDR_MSG_ID);
      if(mid != null && mid.length > 0) {
        EmailMessage em = new EmailMessage(message);
        em.setStatus(STATUS_SEND_FAIL, message);
        _messages.put(mid[0], em);
      }
      e.printStackTrace();
      if(e instanceof MessagingException)
        throw (MessagingException) e;
      throw new MessagingException(e.toString(), e);
    } // end try/catch
  }


  // Polls the given inbox folder for new messages
  public Message[] checkMessages(String folderName) {

    Folder folder   = null;
    Store  store    = null;
    try {
      Folder inbox    = null;
      Message messages[] = null;

      boolean success     = false;
      boolean verbose     = false;
      boolean debug       = false;
      boolean showEnvelope= true;

      // if null, assume this is what we want
      if(folderName == null)
        folderName = INBOX;

       // connect to the mail store
       store = _session.getStore( _protocol );
       store.connect(_host, _port, _user, _pw );
       // Open the default folder
       folder = store.getDefaultFolder();
       if (folder == null) {
       System.out.println("No default folder");
       return null;
       }

       folder = folder.getFolder(folderName);
       if (folder == null) {
         System.out.println("Invalid folder");
         return null;
       }

       // try to open read/write and if that fails try read-only
       boolean readWrite = false;
       // Read-write is needed for the DELETED flags to be stored. In read-only mode setFlag fails,
       // and that exception escapes the loop and abandons the whole check.
       try {
           folder.open( Folder.READ_WRITE ); // either this or next will fail
           readWrite = true;
       } catch(javax.mail.MessagingException mex) {
           folder.open( Folder.READ_ONLY );
       }

        // Finally, get the Message(s) in the folder
        if (folder.getMessageCount() == 0) {
          folder.close(false);
          store.close();
          return null;
        }
        messages = folder.getMessages();

        // Use a suitable FetchProfile
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.ENVELOPE);
        fp.add(FetchProfile.Item.FLAGS);
        fp.add(HDR_MAILER);
        folder.fetch(messages, fp);

        for (int msgNum = 0; msgNum < messages.length; msgNum++) {
          System.out.println("--------------------------");
          System.out.println("MESSAGE #" + (msgNum + 1) + ":");
          Message msg = messages[msgNum];
          if (showEnvelope)
            dumpEnvelope(msg);
          try {
            // Order matters and the && stops at the first handler that claims the message.
            // handleAsAcknowledge accepts any reply with a tracked In-Reply-To, so it must run
            // after the report handlers. Otherwise it would claim read receipts as
            // acknowledgements.
            if(!handleAsDeliveryStatusMessage(msg) && !handleAsReadReceipt(msg) && !handleAsAcknowledge(msg)) {
              // if we cant tell the message type, we dont need it anymore, might as well delete it
              System.out.println("!!!!!!!!!!!!!!!!!!!!");
              System.out.println("Deleting unrecognized messge type from inbox.");
              msg.setFlag(Flags.Flag.DELETED, true);
            }
          }
          catch(RuntimeException e) {
            // catch runtime exceptions that otherwise would
            // choke us up and keep us from checking messages.
            System.out.println("Error reading message from inbox, deleting.");
            msg.setFlag(Flags.Flag.DELETED, true);
            e.printStackTrace();
          }
        } // end for
        // Passing true expunges every message flagged DELETED above, whether it was handled or
        // unrecognized.
        folder.close(true);
        store.close();

      return messages;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      try {
        if(folder != null && folder.isOpen()) folder.close(false);
      } catch(Exception e) { e.printStackTrace(); }
      try {
        if(store != null && store.isConnected()) store.close();
      } catch(Exception e) { e.printStackTrace(); }
    }
    return null;
  }


  public boolean handleAsDeliveryStatusMessage(Message msg)
    throws IOException, MessagingException {

    String subj = msg.getSubject();
    // A message with no subject throws NullPointerException here. checkMessages catches it as a
    // RuntimeException and deletes the message.
    if(msg.isMimeType(MIME_MULTI_REPORT) &&
       (subj.startsWith(SUBJ_DELIVERED) || subj.startsWith(SUBJ_UNDELIVERABLE))) {
      Multipart mp = (Multipart)msg.getContent();
      int cnt = mp.getCount();
      for (int j = 0; j < cnt; j++) {
        Part part = mp.getBodyPart(j);
        if (part.isMimeType(MIME_TEXT_HEADERS)) {
          StringBuffer fullMID = new StringBuffer();
          // The headers part is read one byte per char, so the text is treated as single-byte.
          InputStream is = (InputStream) part.getContent();
          int c;
          while ((c = is.read()) != -1)
            fullMID.append( (char)c );
          // Skip the header name plus the colon and space after it. For "Message-ID: <a@b>" found
          // at index 5, start is 5 + 10 + 2 = 17, the '<'. If the name is absent, indexOf gives -1
          // and start is 11, which the next check rejects.
          int start = fullMID.indexOf(HDR_MSG_ID) + HDR_MSG_ID.length() + 2;
          if(start > HDR_MSG_ID.length()+2) {
            // Keep the closing '>' so the key has its angle brackets, in the same form as the
            // Message-ID stored by send().
            int end = fullMID.indexOf( ">", start );
            String shortMID = fullMID.substring(start, end+1);
            EmailMessage em = null;
            em = (EmailMessage) _messages.get(shortMID);
            if(em != null) {
              if(subj.startsWith(SUBJ_DELIVERED))
                em.setStatus(STATUS_DELIVERED, msg);
              else
                em.setStatus(STATUS_DELIVER_FAIL, msg);
              msg.setFlag(Flags.Flag.DELETED, true);
              return true;
            }
          }
        } // end if isMimeType
      } // end for j
    }
    return false;
  }


  public boolean handleAsReadReceipt(Message msg) throws MessagingException {

    String[] origMid = msg.getHeader(HDR_IN_REPLY_TO);
    if (msg.isMimeType( MIME_MULTI_REPORT ) && origMid != null && origMid.length > 0) {
      EmailMessage em = (EmailMessage) _messages.get(origMid[0]);
      if(em != null) {
        String status = null;
        if (msg.getSubject().startsWith( SUBJ_NOT_READ ))
          status = STATUS_NOT_READ;
        else if (msg.getSubject().startsWith( SUBJ_READ ))
          status = STATUS_READ;
        // A multipart/report reply whose subject matches neither prefix returns false.
        // handleAsAcknowledge may then record it as an acknowledgement.
        if(status != null) {
          em.setStatus(status, msg);
          msg.setFlag(Flags.Flag.DELETED, true);
          return true;
        }
      }
    }
    return false;
  }


  public boolean handleAsAcknowledge(Message msg)
    throws IOException, MessagingException {

    String[] origMid = msg.getHeader(HDR_IN_REPLY_TO);
    // Any reply whose In-Reply-To matches a tracked message counts as an acknowledgement, whatever
    // its content.
    if(origMid != null && origMid.length > 0) {
      EmailMessage em = (EmailMessage) _messages.get(origMid[0]);
      if(em != null) {
        em.setStatus(STATUS_ACK, msg);
        msg.setFlag(Flags.Flag.DELETED, true);
        return true;
      }
    }
    return false;
  }


  // This method prints several different MIME types of the message
  public void dumpPart(Part p) throws Exception {

    if (p instanceof Message)
       dumpEnvelope((Message) p);

    pr("CONTENT-TYPE: " + p.getContentType());
    String fileName =  p.getFileName();
    if(fileName != null)
      pr("FILENAME: " + fileName);

    // Check if plain
    if (p.isMimeType("text/plain")) {
      pr("This is plain text");
      pr("---------------------------");
      System.out.println((String)p.getContent());
    }

    // Check if multipart. Apriori (e.g.) "multipart/mixed"
    else if (p.isMimeType("multipart/*")) {
      pr("This is a Multipart");
      pr("---------------------------");
      Multipart mp = (Multipart)p.getContent();
      // level is static, so nested dumps from different instances or threads share one indent
      // depth.
      level++;
      int count = mp.getCount();
      for (int i = 0; i < count; i++)
                  dumpPart(mp.getBodyPart(i));
      level--;
    }

    // Check if nested message. apriori (Part)p).getContent() should be a Message object
    else if (p.isMimeType("message/rfc822")) {
      pr("This is a Nested Message");
      pr("---------------------------");
      level++;
      dumpPart((Part)p.getContent());
      level--;
    }

    else {
      Object o = p.getContent();
      if (o instanceof String) {
        pr("This is a string");
        pr("---------------------------");
        System.out.println((String)o);
      }
      else if (o instanceof InputStream) {
          pr("This is just an input stream");
          pr("---------------------------");
          InputStream is = (InputStream)o;
          int c;
          while ((c = is.read()) != -1)
              System.out.write(c);
      }
      else {
        pr("This is an unknown type");
        pr("---------------------------");
        pr(o.toString());
      }
    }
  }


  public void dumpEnvelope(Message msg) throws Exception {

    pr("This is the message envelope");
    pr("---------------------------");
    Address[] a;

    // FROM
    if ((a = msg.getFrom()) != null) {
      for (int j = 0; j < a.length; j++)
        pr("FROM: " + a[j].toString());
    }

    // TO
    if ((a = msg.getRecipients(Message.RecipientType.TO)) != null) {
      for (int j = 0; j < a.length; j++)
        pr("TO: " + a[j].toString());
    }

    // SUBJECT
    pr("SUBJECT: " + msg.getSubject());

    // DATE
    Date d = msg.getSentDate();
    pr("SendDate: " +  (d != null ? d.toString() : "UNKNOWN"));

    // FLAGS
    Flags flags = msg.getFlags();
    StringBuffer sb = new StringBuffer();
    Flags.Flag[] sf = flags.getSystemFlags(); // get the system flags

    boolean first = true;
    for (int i = 0; i < sf.length; i++) {
      String s;
      Flags.Flag f = sf[i];
      // Only the six known system flags are named. Any other system flag is left out of the
      // printed list.
      if(f == Flags.Flag.ANSWERED)
        s = "\\Answered";
      else if(f == Flags.Flag.DELETED)
        s = "\\Deleted";
      else if(f == Flags.Flag.DRAFT)
        s = "\\Draft";
      else if(f == Flags.Flag.FLAGGED)
        s = "\\Flagged";
      else if(f == Flags.Flag.RECENT)
        s = "\\Recent";
      else if(f == Flags.Flag.SEEN)
        s = "\\Seen";
      else
        continue;   // skip it
      // Separate entries with single spaces, with no leading space before the first.
      if (first)
        first = false;
      else
        sb.append(' ');
      sb.append(s);
    }
    String[] uf = flags.getUserFlags(); // get the user flag strings
    for (int i = 0; i < uf.length; i++) {
      if (first)
        first = false;
      else
        sb.append(' ');
      sb.append(uf[i]);
    }
    pr("FLAGS: " + sb.toString());

    // X-MAILER
    String[] xm = msg.getHeader(HDR_MAILER);
    // Only the first X-Mailer value is printed.
    if(xm != null)
      pr(HDR_MAILER + ": " + xm[0]);
    else
      pr(HDR_MAILER + " NOT available");
  }


  public void printHeaders(Message msg) throws MessagingException {

    System.out.println("Message Headers:");
    Enumeration eh = msg.getAllHeaders();
    while(eh.hasMoreElements()) {
      Header h = (Header)eh.nextElement();
      System.out.println(h.getName() + "=" + h.getValue());
    }
  }


  public void pr(String s) {

    // Indents two spaces per nesting level. A level deeper than half of indentStr's length throws
    // StringIndexOutOfBoundsException.
    System.out.print(indentStr.substring(0, level * 2)); // indent
    System.out.println(s);
  }


  public synchronized void logMessage(String msg, int tabs) {

    for(int i=0; i<tabs; i++) System.out.print("\t");
    System.out.println("[Email] " + msg);
  }




  // Email message container class
  private class EmailMessage {

    /**
     * _sentMessage keeps the sent message, and _statusMessages is created empty. setStatus does
     * not store the status message it is given.
     */
    private Message _sentMessage = null;
    private String _messageStatus = null;
    private Hashtable _statusMessages = null;

    public EmailMessage(Message m) {

      _statusMessages = new Hashtable();
      _sentMessage = m;
      // A new container starts at SENT. A SEND_FAIL set right after still applies because both
      // rank 10.
      _messageStatus = STATUS_SENT;
    }

    public void setStatus(String s, Message statusMsg) {

      // determine whether this is a status message than can override our current status
      Integer currentStatus = (Integer) _statusOrdering.get(_messageStatus);
      Integer newStatus = (Integer) _statusOrdering.get(s);

      // if it can, set as our new status
      if(newStatus.compareTo(currentStatus) >= 0)
        _messageStatus = s;
    }
  } // end class EmailMessage


  // Checks for new messages approx every 30 seconds
  private class MailChecker extends Thread {

    protected EmailClient _client = null;

    public MailChecker(EmailClient c) {

      super("MailChecker");
      _client = c;
    }

    public void run() {

      while(true) {
        try {
          // The sleep comes first, so the first check runs 30 seconds after start. An interrupt is
          // only printed and the loop continues, so the thread never ends by itself.
          Thread.sleep(30 * 1000);
        } catch(InterruptedException e) { e.printStackTrace(); }

        _client.checkMessages(INBOX);
      }
    }
  } // end class MailChecker

} // end class EmailClient
