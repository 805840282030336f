package kaos.notification.im;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

import com.echomine.common.SendMessageFailedException;
import com.echomine.jabber.JabberChatMessage;
import com.echomine.jabber.JabberPresenceService;
import com.echomine.jabber.JabberRosterService;
import com.echomine.jabber.JabberSession;
import com.echomine.net.ConnectionFailedException;

/**
 * One connection of a Jabber account: the session, its roster and presence services, and a local
 * roster of contacts with their last known presence (kept up to date by the presence listener).
 * The user may be given as user@server when the Jabber server name differs from the host
 * connected to.
 */
public class JabberConnect
{
    public static final String RESOURCE = "Notification";

    JabberSession _session = null;
    JabberRosterService _rosterService = null;
    JabberPresenceService _presenceService = null;
    Roster roster = new Roster();

    private String _userName;
    private String _serverName;
    private String _hostAddr;
    private String _userPass;
    private int _hostPort;

    public JabberConnect( String userName, String hostAddr, String userPass, int hostPort )
    {
        int at = userName.indexOf( '@' );
        _userName = ( at < 0 ) ? userName : userName.substring( 0, at );
        _serverName = ( at < 0 ) ? hostAddr : userName.substring( at + 1 );
        _hostAddr = hostAddr;
        _userPass = userPass;
        _hostPort = hostPort;
    }

    /**
     * Opens the session with the provider's listeners attached and logs in.
     */
    public void connectToJabber( JabberListenerProvider provider )
        throws UnknownHostException, ConnectionFailedException, SendMessageFailedException
    {
        InetAddress.getByName( _hostAddr );
        _session = new JabberSession();
        _session.addConnectionListener( provider.getConnectionListener() );
        _session.addMessageListener( provider.getErrorListener() );
        _session.addMessageListener( provider.getStatusListener() );
        _session.addMessageListener( provider.getRequestListener() );
        _session.addMessageListener( provider.getRosterListener() );
        _session.addMessageListener( provider.getPresenceListener() );
        _session.addMessageListener( provider.getBrowseListener() );
        _session.addMessageListener( provider.getChatListener() );
        _rosterService = _session.getRosterService();
        _presenceService = _session.getPresenceService();
        _session.connect( _serverName, _hostAddr, _hostPort, _userName, _userPass, RESOURCE );
    }

    /**
     * The last presence type seen for the contact ("available", "unavailable", ...);
     * "unavailable" when nothing is known.
     */
    public String getOnlineState( String jabberID )
    {
        String state = roster.getContact( jabberID, Roster.PRESENCE );
        if ( state.length() == 0 )
            return JabberClient.PRESENCE_UNAVAILABLE;
        return state;
    }

    /**
     * Sends a message of the given type ("normal", "chat", ...). The server stamps the sender, so
     * from is not sent.
     */
    public void sendMessageToUser( String to, String from, String subject, String body, String type )
    {
        JabberChatMessage msg = new JabberChatMessage( type );
        msg.setTo( to );
        msg.setSubject( subject );
        msg.setBody( body );
        try {
            _session.sendMessage( msg );
        } catch ( SendMessageFailedException e ) {
            e.printStackTrace();
        }
    }

    public void addToRoster( String group, String jabberID, String name )
    {
        roster.addContact( jabberID, name, group );
        try {
            _rosterService.addToRoster( jabberID, name, group, false );
        } catch ( SendMessageFailedException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Contacts by bare Jabber ID; each field of a contact is a string, "" when unknown.
     */
    public static class Roster
    {
        public static final int JID = 0;
        public static final int NAME = 1;
        public static final int GROUP = 2;
        public static final int PRESENCE = 3;
        public static final int SHOW = 4;
        public static final int STATUS = 5;

        private Hashtable<String, String[]> _contacts = new Hashtable<String, String[]>();

        /** The field of the contact, or "" if there is no such contact. */
        public String getContact( String jabberID, int field )
        {
            String[] contact = _contacts.get( jabberID );
            if ( contact == null || contact[field] == null )
                return "";
            return contact[field];
        }

        public void addContact( String jabberID, String name, String group )
        {
            if ( !_contacts.containsKey( jabberID ) )
                _contacts.put( jabberID, new String[] { jabberID, name, group, "", "", "" } );
        }

        public void updatePresence( String jabberID, String type, String show, String status )
        {
            String[] contact = _contacts.get( jabberID );
            if ( contact != null ) {
                contact[PRESENCE] = type;
                contact[SHOW] = show;
                contact[STATUS] = status;
            }
        }
    }
}
