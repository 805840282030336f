package kaos.notification.im;

import com.echomine.common.SendMessageFailedException;
import com.echomine.jabber.AbstractJabberMessage;
import com.echomine.jabber.BrowseIQMessage;
import com.echomine.jabber.DelayXMessage;
import com.echomine.jabber.EventXMessage;
import com.echomine.jabber.JID;
import com.echomine.jabber.JIDType;
import com.echomine.jabber.JabberChatMessage;
import com.echomine.jabber.JabberCode;
import com.echomine.jabber.JabberMessage;
import com.echomine.jabber.JabberMessageEvent;
import com.echomine.jabber.JabberMessageListener;
import com.echomine.jabber.JabberPresenceMessage;
import com.echomine.jabber.LastIQMessage;
import com.echomine.jabber.RosterIQMessage;
import com.echomine.jabber.RosterItem;
import com.echomine.net.ConnectionEvent;
import com.echomine.net.ConnectionFailedException;
import com.echomine.net.ConnectionListener;
import com.echomine.net.ConnectionVetoException;

import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;

/**
 * Logs in to a Jabber server and provides the default listeners for connection, presence, roster,
 * chat and other events. When the connection drops, it reconnects by itself unless disconnect()
 * has been called.
 */
public class JabberClient implements JabberListenerProvider
{
    /**
     * Each call to connect replaces this connection, including the reconnects that
     * connectionClosed triggers. Nothing in this class closes the previous instance.
     */
    JabberConnect _jabberConnection = null;
    
    // Presence types
    public final static String PRESENCE_AVAILABLE = "available";
    public final static String PRESENCE_UNAVAILABLE = "unavailable";

    // User name/password information    
    // The defaults are settings: -Dkaos.jabber.user, .host, .password, .port
    private String _userName = System.getProperty("kaos.jabber.user", "YOUR_USERNAME");
    private String _hostAddr = System.getProperty("kaos.jabber.host", "127.0.0.1");
    private String _userPass = System.getProperty("kaos.jabber.password", "YOUR_PASSWORD");
    /**
     * 5222 is the standard XMPP client port.
     */
    private int _hostPort = Integer.getInteger("kaos.jabber.port", 5222);
    
    // If true, then do not try to restore the connection
    private boolean _disconnect = false;
    
    //===================================================================
    // Default ctor for JabberClient.  Connects with the default account
    // information.
    //===================================================================
    public JabberClient() throws UnknownHostException, ConnectionFailedException, SendMessageFailedException {
        connect( _userName, _hostAddr, _userPass, _hostPort );
    }
    
    
    /**
     * Note the order of the parameters, which differs from connect(): user, password, host, port.
     */
    public JabberClient( String userName, String userPwd, String imHostAddress, int imHostPort)
            throws UnknownHostException, ConnectionFailedException, SendMessageFailedException {
        
        _userName = userName;
        _userPass = userPwd;
        _hostAddr = imHostAddress;
        _hostPort = imHostPort;
        
        connect( _userName, _hostAddr, _userPass, _hostPort );
    }
    
    
    //===================================================================
    // Connect to the Jabber server, given the IM host address, the user
    // password and the user name.
    //===================================================================    
    public void connect( String userName, String hostAddr, String userPass, int hostPort )
        throws UnknownHostException, ConnectionFailedException, SendMessageFailedException {
        
        _jabberConnection = new JabberConnect( userName, hostAddr, userPass, hostPort );
        // connectToJabber receives this object so that it can ask for the listeners through the
        // JabberListenerProvider getters. The roster request then runs on the new connection.
        _jabberConnection.connectToJabber( this );
        // Reconnects and the default sender use the account last connected.
        _userName = userName;
        _hostAddr = hostAddr;
        _userPass = userPass;
        _hostPort = hostPort;
        _jabberConnection._rosterService.requestRosterList(true);

    }
    

    //===================================================================
    // Return the presence of an IM account.
    // Find the presence of the account called "jabberID".
    // It is a wrapper method for jabberConnect.
    //===================================================================
    public String checkPresence( String jabberID )
    {
        // Fails with a NullPointerException if connect never finished, because _jabberConnection
        // is then still null.
        return ( _jabberConnection.getOnlineState( jabberID ) );
    }
    

    //===================================================================
    // Send a IM message to a IM account.
    // Send the message as a wrapper method for jabberConnect, with our
    // own user name given as the default sender.
    //===================================================================
    public void send(String jabberID, String subject, String message, String jabberServerId )
    {
        // The sender defaults to the user name of the account last connected.
        send( jabberID, _userName, subject, message, jabberServerId );
    }
    
    //===================================================================
    // Send a IM message to a IM account.
    // Send the message as a wrapper method for jabberConnect.
    //===================================================================
    public void send(String to, String from, String subject, String message, String jabberServerId )
    {
        _jabberConnection.sendMessageToUser( to, from, subject, message, jabberServerId );
    }

    
    public void disconnect()
    {
        // The flag has to be set before the session is closed. connectionClosed may run as soon as
        // the session closes, and it checks this flag to decide whether to reconnect.
        _disconnect = true;
        if ( _jabberConnection._session != null )
            _jabberConnection._session.disconnect();
    }
    
    
    //===================================================================
    // Writes a message to the screen, indenting the message by the given
    // number of tabs
    //===================================================================    
    public synchronized void logMessage( String strMsg, int indentLevel )
    {
        // Each indent level adds one tab. The method is synchronized so that the tabs and the line
        // from one call do not mix with output from another thread.
        for (int i = 0; i < indentLevel; i++)
            System.out.print("\t");
        System.out.println( "[Jabber] " + strMsg );
    }
    
    
    //===================================================================
    // Internal class used as a listener for messages, just prints the
    // contents of the message to the screen
    //===================================================================    
    class DefaultMessageListener implements JabberMessageListener {
        
        public void messageReceived( JabberMessageEvent e )
        {
            JabberMessage msg = e.getMessage();
            try {

                // Messages that are not AbstractJabberMessage fall into the ClassCastException
                // branch, which still logs them, only without the error check.
                AbstractJabberMessage jmsg = ( AbstractJabberMessage ) msg;
                if ( jmsg.getType() != null && jmsg.getType().equals("error") ) {
                    logMessage( "[Error ID " + msg.getMessageID() + "] " + msg, 2 );
                } else {
                    logMessage( "[Message ID " + msg.getMessageID() + "] " + msg, 2 );
                }
            } catch ( ClassCastException ex ) {
                logMessage( "[Message ID " + msg.getMessageID() + "] " + msg, 2  );
            } catch ( Throwable t ) {
                t.printStackTrace();
            }
        }
    }
    
    
    //===================================================================
    // Internal class used as a listener for connection events, just prints
    // connect/disconnect messages to the screen
    //===================================================================    
    class DefaultConnectionListener implements ConnectionListener
    {
        
        /**
         * This only logs and never throws ConnectionVetoException, so no connection attempt is
         * vetoed.
         */
        public void connectionStarting( ConnectionEvent e ) throws ConnectionVetoException
        {
            logMessage( "Connection Starting: " + e.getConnectionModel(), 2 );
        }
        
        public void connectionEstablished( ConnectionEvent e )
        {
            logMessage( "Connection established: " + e.getConnectionModel(), 2 );
        }
        
        public void connectionClosed( ConnectionEvent e )
        {
            logMessage( "Connection closed: " + e.getConnectionModel(), 2 );
            
            // Re-connect to the server
            if ( _disconnect ) return;
            logMessage( "Restoring connection.", 2 );
            try {
                // Reconnecting creates a new JabberConnect and asks its provider for fresh
                // listeners. If a reconnect attempt fails, the error is only logged and no further
                // retry is scheduled here.
                connect( _userName, _hostAddr, _userPass, _hostPort );
            } catch (Exception ex) {
                logMessage( "Error connecting to Jabber server.", 0 );
                ex.printStackTrace(); 
            }
            
        }
    }
    
    
    //===================================================================
    // Internal class used as a listener for message of a particular
    // type, just prints the contents of the message to the screen
    //===================================================================    
    class DefaultBrowseListener implements JabberMessageListener
    {
        
        public void messageReceived( JabberMessageEvent e )
        {
            // Only browse messages are handled
            if (e.getMessageType() != 18 )
                return;
            
            BrowseIQMessage msg = (BrowseIQMessage) e.getMessage();
            JIDType type = msg.getJIDType();
            
            // The type code 18 tested above is a library message type constant. Only events of
            // that type are cast to BrowseIQMessage.
            logMessage( "[Browse Message " + type.getJIDType() + "] " + type, 2 );
        }
    }
    
    
    //===================================================================
    // Internal class used as a default listener for presence messages,
    // just prints the contents of the message to the screen
    //===================================================================    
    class DefaultPresenceListener implements JabberMessageListener {
        
        public void messageReceived( JabberMessageEvent e )
        {
            // Only presence messages are handled
            if ( e.getMessageType() != 2 )
                return;
            
            JabberPresenceMessage msg = (JabberPresenceMessage) e.getMessage();
            
            // Get the JID and strip it down to the base unit, if necessary
            String from = msg.getFrom();
            // Removes the resource part of the JID, so "user@host/res" becomes "user@host". The
            // display name then replaces every "@" with "_", giving "user_host".
            int idx = from.indexOf( '/' );
            if ( idx != -1 )
                from = from.substring( 0, idx );
            String dispName = from.replaceAll( "@", "_" );
            
            // Handle differently if there's a subscribe request
            if ( msg.getType() != null && msg.getType().equals( "subscribe" ) ) {
                
                // Try to accept the subscribe, if we can
                try {
                    _jabberConnection._presenceService.acceptSubscribe( msg );

                    // Add the user to our roster if they aren't already there
                    if ( _jabberConnection.roster.getContact( from, 1 ) == "" )
                        _jabberConnection._rosterService.addToRoster( from, dispName, "monitoring", false );
                }
                catch (SendMessageFailedException ex) {
                    ex.printStackTrace();
                    logMessage( ex.toString(), 2 );
                }
                
            } else {
                logMessage( "[Presence Listener ("+
                        (msg.getDelayMessage() != null ?
                            msg.getDelayMessage().getTimeInLocal().toString() :
                            Long.toString( System.currentTimeMillis() )
                        ) + ")"
                        + from + " is " + msg.getType() + ": " +
                        msg.getShowState() + ": " + msg.getStatus() + "\n", 2 );
                
                // Contacts that are not yet in the roster are added before their presence is
                // updated, so updatePresence applies to a known entry.
                if ( _jabberConnection.roster.getContact( from, 1 ).equals( "" ) )
                    _jabberConnection.addToRoster("monitoring", from, dispName);

                _jabberConnection.roster.updatePresence( from, msg.getType(), msg.getShowState(), msg.getStatus() );
            }
        }
    }
    
    
    //===================================================================
    // Internal class used as a default listener for roster messages,
    // prints each roster item and adds missing contacts to the roster
    //===================================================================    
    class DefaultRosterListener implements JabberMessageListener {

        public void messageReceived( JabberMessageEvent e )
        {
            // Only roster messages are handled
            if ( e.getMessageType() != 12 )
                return;
            
            RosterIQMessage msg = (RosterIQMessage) e.getMessage();
            Iterator it = msg.getRosterItems().iterator();
            while (it.hasNext()) {
                RosterItem r = (RosterItem) it.next();
                logMessage( "[Roster Listener] " + r, 2 );
                
                // Add the user to the roster, if necessary
                if ( _jabberConnection.roster.getContact( r.getJID(), 1 ).length() == 0 ) {
                    String dispName = r.getJID().replaceAll( "@", "_" );
                    _jabberConnection.addToRoster( "monitoring", r.getJID(), dispName );
                }
            }
        }
    }
    
    
    //===================================================================
    // Internal class used as a default listener for chat messages, just
    // prints the contents of the messages as they arrive
    //===================================================================    
    class DefaultChatListener implements JabberMessageListener {

        public void messageReceived( JabberMessageEvent e )
        {
            // Only chat messages are handled
            if ( e.getMessageType() != 3 )
                return;
            
            JabberChatMessage msg = (JabberChatMessage) e.getMessage();
            
            DelayXMessage dm = msg.getDelayMessage();
            String time = ( new Date() ).toString();
            if ( dm != null && dm.getTimeInLocal() != null ) {
                time = dm.getTimeInLocal().toString();
            }
            
            if (msg.isRosterMessage()) 
                logMessage( "Roster Private Msg (", 2 );
            else {
                // A message with no type is treated as a normal message.
                if ( msg.getType() == null || msg.getType().equals( "chat" ) || msg.getType().equals( "normal" ) )
                    logMessage( "[Private Message (", 2 );
                else if ( msg.getType().equals( "groupchat" ) )
                    logMessage( "[Group Chat (", 2 );
                else
                    logMessage( "Chat Msg (",2 );
                
                // This time line is only logged for messages that are not roster messages. Roster
                // messages print only their opening label.
                logMessage( time + ") " +
                        msg.getThreadID() + " ] From: " +
                        msg.getFrom() + "Msg; " + msg.getBody(), 2 );
            }
            
        }
    }
    
    
    //===================================================================
    // Internal class used as a default listener for requests; answers
    // idle time requests.
    //===================================================================    
    class DefaultRequestListener implements JabberMessageListener {

        public void messageReceived( JabberMessageEvent e )
        {
            JabberMessage msg = e.getMessage();
            
            // Handle test idle requests
            try {
                if ( msg.getMessageType() == 17 ) {
                    LastIQMessage lmsg = (LastIQMessage) msg;
                    boolean error = lmsg.isError();
                    // The idle-time reply is sent only when the message is not an error and
                    // has type "get". The reply reports an idle time of 2000.
                    if ( !error && "get".equals( lmsg.getType() ) ) {
                        e.getSession().getClientService().sendIdleTimeReply( new JID(lmsg.getFrom()), lmsg.getMessageID(), 2000 );
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    
    //===================================================================
    // Internal class used as a default listener for messages regarding
    // status, just prints the contents of the message to the screen
    //===================================================================    
    class DefaultStatusListener implements JabberMessageListener {

        public void messageReceived( JabberMessageEvent e )
        {
            JabberMessage msg = e.getMessage();
            // Only messages that carry the event extension namespace are logged. Every other
            // message passes through without any effect.
            EventXMessage ext = (EventXMessage) msg.getXMessage( JabberCode.XMLNS_X_EVENT.getURI() );
            if ( ext != null ) {
                logMessage( "Received Events for " + ext.getEventMessageID() + ": ", 2 );
                if ( ext.isComposing() )
                    logMessage( " Composing \n", 2 );
                if ( ext.isDelivered() )
                    logMessage( " Delivered \n", 2 );
                if ( ext.isOffline() )
                    logMessage( " Offline \n", 2 );
                if ( ext.isDisplayed() )
                    logMessage( " Displayed \n", 2 );
            }
        }
    }

    /**
     * Every getter below returns a new listener instance on each call, so each connection gets its
     * own set of listeners.
     */
    public ConnectionListener getConnectionListener()
    {
        return ( new DefaultConnectionListener() );
    }

    public JabberMessageListener getErrorListener()
    {
        return new DefaultMessageListener();
    }


    public JabberMessageListener getStatusListener()
    {
        return ( new DefaultStatusListener() );
    }
    
      
    public JabberMessageListener getRequestListener()
    {
        return ( new DefaultRequestListener() );
    }

    
    public JabberMessageListener getRosterListener()
    {
        return ( new DefaultRosterListener() );
    }

    
    public JabberMessageListener getPresenceListener()
    {
        return ( new DefaultPresenceListener() );
    }

    
    public JabberMessageListener getBrowseListener()
    {
        return ( new DefaultBrowseListener() );
    }


    public JabberMessageListener getChatListener()
    {
        return ( new DefaultChatListener() );
    }
    
}
