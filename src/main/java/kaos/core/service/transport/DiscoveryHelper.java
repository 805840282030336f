/*
 * Multicast discovery: agents announce themselves in named groups and learn about other agents
 * over UDP on a shared multicast address. One helper exists per local address. Its receiver thread
 * parses each datagram and dispatches it by message type. Local entities live in _entities and are
 * re-announced by a periodic advertisement timer. Entities heard from other helpers live in
 * _knownEntities, and _aliveList records which of them were heard recently. An expiration timer
 * compares successive _aliveList snapshots to drop silent entities. Listeners are keyed by group
 * and entity type, and they are called back on freshly started threads so that no lock is held
 * during a callback.
 */
package kaos.core.service.transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.rmi.dgc.VMID;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.agent.Locator;
import javax.agent.service.ServiceProperties;

import kaos.core.service.transport.tcp.TCPLocator;
import kaos.core.util.Logger;

public class DiscoveryHelper
{

    // used to enable discovery for an agent service
    public static final String DISCOVERY_ENABLED = "discoveryEnabled"; 

    // used to specify the discovery group to join for a particular agent service
    public static final String DISCOVERY_GROUP = "discoveryGroup"; 

    // used to specify the entity type for discovery
    public static final String DISCOVERY_ENTITY_TYPE = "entityType"; 

    // used to override the default entity id (defaults to the agent name)
    public static final String DISCOVERY_ENTITY_ID = "entityId";

    // used to indicate the preferred host address (e.g. if it is a multi-homed host)
    public static final String PREFERRED_HOST = "preferredHost";

    // used to allow discovered entities to publish themselves
    public static final String DISCOVERY_WAIT_TIME = "discoveryWaitTime";
    
    // used to set whether the agent's locator should be advertised 
    public static final String DISCOVERY_ADVERTISE = "discoveryAdvertise"; 
    
    /**
     * Property naming the local IP address to bind the sending socket to; it also becomes the key
     * that selects the shared instance.
     */
    public static final String DISCOVERY_SOURCE_ADDRESS = "discovery-source-address";
    
    /**
     * Property giving the re-advertisement interval in milliseconds as a decimal string; the
     * expiration check runs at twice this interval.
     */
    public static final String DISCOVERY_ADVERTISEMENT_PERIOD = "discovery-advertisement-period";

    /**
     * Key of the first field in every message; it carries the sender's instance id so a helper can
     * ignore its own multicast loopback.
     */
    public static final String DISCOVERY_HELPER_ID = "discoveryHelperInstanceId";

    /**
     * Static, so it is shared by every helper in this JVM; the VMID part keeps it distinct between
     * JVMs, which means helpers in the same JVM ignore one another's messages.
     */
    private static final String _myInstanceId = "DiscoveryHelper-" + new VMID().toString();

    /**
     * Amount of time to wait when collecting alive messages during discovery.
     */
    public static final long WAIT_TIME = 10000;

    /**
     * Callbacks for discoveries and removals in a group. Callbacks may run on a thread other than
     * the one that registered the listener.
     */
    public interface DiscoveryListener 
    {
        /**
         * Notification that an entity has been discovered in the group.
         */
        public void entityDiscovered(String group, String entityId, String entityType, Locator locator);

        /**
         * Notification that an entity that was discovered, has been removed from the group.
         */
        public void entityRemoved(String entityId);
    }
    
    /**
     * Defines no equals or hashCode, so set membership goes by object identity; code that looks
     * for an entity scans the set comparing _entityId.
     */
    private class DiscoverableEntity
    {
        public String _entityType;
        public String _entityId;
        public Locator _locator;
        public DiscoverableEntity(String entityId, Locator locator, String entityType)
        {
            super();
            this._entityType = entityType;
            this._entityId = entityId;
            this._locator = locator;
        }
    }
    
    /**
     * Registered listeners; a listener only hears about entities whose group and type both match
     * the ones it registered with.
     */
    private HashMap<String/*group*/, Map<String/*entity type*/, Set<DiscoveryListener>>> _listeners = new HashMap<String, Map<String,Set<DiscoveryListener>>>();


    /**
     * Entities announced by this helper itself, keyed by group; these are the ones advertised and
     * used to answer discovery requests.
     */
    private HashMap<String/*group*/, Set<DiscoverableEntity>> _entities = new HashMap<String, Set<DiscoverableEntity>>();
    /**
     * Shared helpers keyed by the source IP, the preferred interface address or "localhost", in
     * that order of precedence.
     */
    private static HashMap<String/*ipAddress*/, DiscoveryHelper> _instances = new HashMap<String, DiscoveryHelper>();
    

    /**
     * Every helper binds its receiving socket to this port and sends to it, so all helpers must
     * share this port to hear each other.
     */
    private static final int UDP_PORT = 8888;
    private MulticastSocket _socket;
    
    private static final String MESSAGE_KEY_MSG_TYPE = "msgType";
    private static final String MESSAGE_KEY_ENTITY_TYPE = "entityType";
    private static final String MESSAGE_KEY_ENTITY_ID = "entityId";
    private static final String MESSAGE_KEY_ENTITY_LOCATOR = "locator";

    private static final String MESSAGE_KEY_ENTITY_GROUP = "group";

    /**
     * Values of the msgType field; handleDataReceived silently drops any other value.
     */
    private static final String MSG_TYPE_DISCOVERY_RQST = "discoveryRqst";
    private static final String MSG_TYPE_ENTITY_EXISTS = "entityExists";
    private static final String MSG_TYPE_ENTITY_REMOVED = "entityRemoved";

    private static final Logger _logger = Logger.getLogger(DiscoveryHelper.class);
    


    private Timer _advertisementTimer;
    /**
     * Default of one second, overridden only when getInstance creates the instance with a positive
     * configured period.
     */
    private long _advertisementPeriod = 1000;
    
    private MulticastSocket _senderSocket;
    /**
     * Returns the instance for the preferred network interface or source address.
     * To enable support for multi-homing, use the property 
     * to specify the primary network interface to use.
     * 
     */
    public static DiscoveryHelper getInstance(ServiceProperties props) throws SocketException, IOException
    {
        Inet4Address preferredNetworkInterface = null;
        String ipAddress = null;
        long advertisementPeriod = -1;
        // With null props no interface, source address or period is set, so the instance keyed
        // "localhost" is returned.
        if (props != null)
        {
            // use preferred network interface if the property is specified.
            preferredNetworkInterface = KAoSMessageTransportFactory.getPreferredNetworkInterface(props);
            ipAddress = (String)props.get(DISCOVERY_SOURCE_ADDRESS);
            String advertisementPeriodStr = (String)props.get(DISCOVERY_ADVERTISEMENT_PERIOD);
            if (advertisementPeriodStr != null)
            {
                try
                {
                    // Accepts only a plain integer string; a parse failure is logged and leaves
                    // the period at -1, which keeps the default.
                    advertisementPeriod = Long.valueOf(advertisementPeriodStr);
                }
                catch(NumberFormatException ex)
                {
                    _logger.logMessage("Problem parsing " + DISCOVERY_ADVERTISEMENT_PERIOD + ": " + advertisementPeriodStr, 3);
                }
            }
        }

        String hostName = "localhost";
        if (preferredNetworkInterface != null) hostName = preferredNetworkInterface.getHostAddress();
        if (ipAddress != null) hostName = ipAddress;
        // An existing instance is reused as is, so a different advertisement period passed on a
        // later call has no effect.
        DiscoveryHelper instance = _instances.get(hostName);
        if (instance == null)
        {
            instance = new DiscoveryHelper(preferredNetworkInterface, ipAddress);
            if (advertisementPeriod > 0)
            {
                instance.setAdvertisementPeriod(advertisementPeriod);
            }
            _instances.put(hostName, instance);
        }
        return instance;
    }


    private DiscoveryHelper(InetAddress preferredNetworkInterface, String sourceIPAddress) throws SocketException, IOException
    {
        // The receiving socket always binds the fixed port on all addresses; the preferred
        // interface only selects which interface carries the multicast traffic.
        _socket = new MulticastSocket(UDP_PORT);
        if (preferredNetworkInterface != null)
        {
            _socket.setInterface(preferredNetworkInterface);
            if (sourceIPAddress != null)
            {
                // A separate sending socket, bound to the source IP on the same port, is created
                // only when both an interface and a source IP are given. Otherwise sends go out
                // through the receiving socket.
                InetSocketAddress sourceAddress = new InetSocketAddress(sourceIPAddress, UDP_PORT);
                _senderSocket = new MulticastSocket(sourceAddress);
                
            }
        }
        // Joining the multicast group is what lets this socket receive group datagrams, including
        // the ones it sends itself.
        _socket.joinGroup(InetAddress.getByName("230.0.0.1"));
        Thread t = new ReceiverThread();
        t.start();

        // Falls back to the receiving socket for sending, so sendDatagramMessage always has a
        // socket to use once construction has finished.
        if (_senderSocket == null) _senderSocket = _socket;
 
        if (sourceIPAddress != null)
        {
            System.out.println("DiscoveryHelper: advertising on IP address " + sourceIPAddress);
        }
        else if (preferredNetworkInterface != null)
        {
            _logger.logMessage("DiscoveryHelper: advertising on interface " + preferredNetworkInterface.getHostAddress(), 4);
            System.out.println("DiscoveryHelper: advertising on IP address " + _senderSocket.getInterface().getHostAddress());
        }
        else
        {
            System.out.println("DiscoveryHelper: advertising on IP address " + _senderSocket.getInterface().getHostAddress());
        }
    }

    private void setAdvertisementPeriod(long advertisementPeriod)
    {
        this._advertisementPeriod = advertisementPeriod;
    }

    
    /**
     * Runs for the life of the JVM, passing each datagram to handleDataReceived. As a daemon
     * thread it does not keep the process alive.
     */
    private class ReceiverThread extends Thread
    {
        public ReceiverThread()
        {
            setDaemon(true);
        }

        @Override
        public void run()
        {
            // A single 2048-byte buffer is reused for every receive; longer datagrams are cut off
            // at this size.
            byte data[] = new byte[2048];
            DatagramPacket dp = new DatagramPacket(data, data.length);
            while (true)
            {
                try
                {
                    _socket.receive(dp);
                    byte[] actualData = dp.getData();
                    // Copies only the received bytes, so stale bytes left in the reused buffer
                    // from a longer earlier datagram are not parsed.
                    byte[] dataTemp = new byte[dp.getLength()];
                        System.arraycopy(actualData, 0, dataTemp, 0, dataTemp.length);
                        // Decodes with the platform default charset, which matches the getBytes
                        // call in sendDatagramMessage.
                        String dataStr = new String(dataTemp);
                        handleDataReceived(dataStr);
                }
                catch (IOException e)
                {
                    // A receive failure is printed and the loop carries on, so one bad read does
                    // not stop discovery.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-announces every local entity each period. These repeated entityExists messages are what
     * keep remote helpers from expiring the entities.
     */
    private class AdvertiseEntitiesTask extends TimerTask
    {
        @Override
        public void run()
        {
            // copy our entity table
            HashMap<String, Set<DiscoverableEntity>> copyTbl = new HashMap<String, Set<DiscoverableEntity>>();
            // The table is copied under the lock and the datagrams are sent after the lock is
            // released, so slow sends do not block adds or removals. A failed send is printed and
            // the remaining entities are still advertised.
            synchronized(_entities)
            {
                for (String group : _entities.keySet())
                {
                    copyTbl.put(group, new HashSet<DiscoverableEntity>(_entities.get(group)));
                }
            }
            for (String group : copyTbl.keySet())
            {
                Set<DiscoverableEntity> entities = copyTbl.get(group);
                for (DiscoverableEntity entity : entities)
                {
                    String dataStr = createEntityExistsMessage(group, entity._entityType, entity._entityId, entity._locator);
                    try
                    {
                        sendDatagramMessage(dataStr);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        
    }
    
    /*
     * Maps a group name to the set of agents in that group that may not be valid.
     * If an agent doesn't respond, the entry is removed and the agent has been removed. 
     */
    private HashMap<String, HashSet<String>> _aliveList = new HashMap<String, HashSet<String>>();
    /**
     * Created lazily by the first entityExists message received, so a helper that never hears from
     * peers runs no expiration task.
     */
    private Timer _expirationTimer;
    /**
     * Handles an entityExists from a peer: marks the entity alive, starts expiry checking if it is
     * not yet running, records the entity if it is new and notifies matching listeners. Repeated
     * advertisements only refresh liveness.
     */
    private void handleEntityExists(String group, String entityId, String entityType, Locator locator)
    {
        // add the entry for the map
        synchronized(_aliveList)
        {
            HashSet<String> entrySet = _aliveList.get(group);
            if (entrySet == null)
            {
                entrySet = new HashSet<String>();
                _aliveList.put(group, entrySet);
            }
            entrySet.add(entityId);
        }
        
        // check to see if timer has started for the expiration task
        if (_expirationTimer == null)
        {
            boolean isDaemon = true;
            _expirationTimer = new Timer("DiscoveryExpirationTimer", isDaemon);
            // Checks run at twice the local advertisement period, so with the default 1000 ms an
            // entity is checked every 2000 ms and must be heard at least once in each window.
            long period = _advertisementPeriod * 2;
            _expirationTimer.schedule(new ExpireEntitiesTask(), period, period);
        }
        
        // add the entity if necessary and notify 
        
        boolean existingEntityFound = false;
        synchronized(_knownEntities)
        {
            HashSet<DiscoverableEntity> entitySet = _knownEntities.get(group);
            if (entitySet == null)
            {
                entitySet = new HashSet<DiscoverableEntity>();
                _knownEntities.put(group, entitySet);
            }
            // Matching is by id within the group only, so a later message with a different locator
            // or type for a known id is not recorded.
            for (DiscoverableEntity entity : entitySet)
            {
                if (entity._entityId.equals(entityId))
                {
                    existingEntityFound = true;
                    break;
                }
            }
            if (!existingEntityFound)
            {
                DiscoverableEntity knownEntity = new DiscoverableEntity(entityId, locator, entityType);
                entitySet.add(knownEntity);
            }
        }
        // Listeners are notified only the first time an id appears in a group. Once the entity has
        // been removed or has expired, a later message counts as a new discovery.
        if (!existingEntityFound)
        {
            HashSet<DiscoveryListener> listenerList = null;
            synchronized(_listeners)
            {
                Map<String, Set<DiscoveryListener>> entityTypeMap = _listeners.get(group);
                if (entityTypeMap != null)
                {
                    if (entityTypeMap.containsKey(entityType))
                    {
                        listenerList = new HashSet<DiscoveryListener>(entityTypeMap.get(entityType));
                    }
                }
            }
            if (listenerList != null)
            {
                // The listener set is copied and the callbacks run on a new thread, so a slow or
                // re-entrant listener cannot hold up the receiver thread or deadlock on
                // _listeners.
                final Set<DiscoveryListener> listeners = new HashSet<DiscoveryListener>(listenerList);
                new Thread() 
                {
                    @Override
                    public void run()
                    {
                        for (DiscoveryListener listener : listeners)
                            listener.entityDiscovered(group, entityId, entityType, locator);
                    }
                }.start();
            }
        }
    }
    
    /**
     * Called by the expiration task. It removes and notifies only when the id is still known in
     * the group, which yields the entity's type needed to find its listeners.
     */
    private void handleEntityExpired(String entityId, String group)
    {
        String entityType = null;
        synchronized(_knownEntities)
        {
            HashSet<DiscoverableEntity> entitySet = _knownEntities.get(group);
            if (entitySet != null)
            {
                for (DiscoverableEntity entity : entitySet)
                {
                    if (entity._entityId.equals(entityId))
                    {
                        entityType = entity._entityType;
                        break;
                    }
                }
            }
        }
        if (entityType != null)
        {
            notifyEntityRemoved(entityId, group, entityType);
        }
    }
    
    /**
     * Entities learned from peers, keyed by group; filled by handleEntityExists and emptied by
     * notifyEntityRemoved.
     */
    private HashMap<String/*group*/, HashSet<DiscoverableEntity>> _knownEntities = new HashMap<String, HashSet<DiscoverableEntity>>();
    /**
     * Registers the listener, replays the matching entities already known and then multicasts a
     * request so that peers answer with entityExists messages. Those answers reach the listener
     * through handleEntityExists.
     */
    public void discoverEntities(final String group, String entityType, DiscoveryListener listener) throws IOException
    {
        HashSet<DiscoverableEntity> existingEntities = new HashSet<DiscoverableEntity>();
        synchronized(_listeners)
        {
            Map<String, Set<DiscoveryListener>> entityTypeMap = _listeners.get(group);
            if (entityTypeMap == null)
            {
                entityTypeMap = new HashMap<String, Set<DiscoveryListener>>();
                _listeners.put(group, entityTypeMap);
            }
            
            Set<DiscoveryListener> listeners = entityTypeMap.get(entityType);
            if (listeners == null)
            {
                listeners = new HashSet<DiscoveryListener>();
                entityTypeMap.put(entityType, listeners);
            }
            listeners.add(listener);
            // Nested locks are always taken in the order _listeners then _knownEntities, here and
            // nowhere reversed, which avoids lock-order deadlock.
            synchronized(_knownEntities)
            {
                if (_knownEntities.containsKey(group))
                {
                    existingEntities.addAll(_knownEntities.get(group));
                }
            }
        }
        // The replay runs on the caller's thread after the locks are released, unlike later
        // notifications, which run on new threads.
        for (DiscoverableEntity entity : existingEntities)
        {
            if (entity._entityType.equals(entityType))
                listener.entityDiscovered(group, entity._entityId, entityType, entity._locator);
        }
        String discoveryMsg = createDiscoveryMessage(group, entityType);
        sendDatagramMessage(discoveryMsg);

        _logger.logMessage("sent discovery broadcast for group " + group + ", type " + entityType, 5);
    }

    /**
     * Adds a local entity, announces it once straight away and starts the advertisement timer if
     * it is not yet running. The same id can be added to several groups.
     */
    public void addDiscoverableEntity(String entityId, String group, Locator locator, String entityType) throws IOException
    {
        DiscoverableEntity entity = new DiscoverableEntity(entityId, locator, entityType);
        synchronized(_entities)
        {
            Set<DiscoverableEntity> entitySet = _entities.get(group);
            if (entitySet == null)
            {
                entitySet = new HashSet<DiscoverableEntity>();
                _entities.put(group, entitySet);
            }
            // Entities compare by identity, so adding the same id twice to one group stores two
            // entries, and both are advertised.
            entitySet.add(entity);
        }
        String dataStr = createEntityExistsMessage(group, entityType, entityId, locator);
        sendDatagramMessage(dataStr);
        _logger.logMessage("sent entity exists for " + entityId + ", group " + group, 5);
        
        if (_advertisementTimer == null)
        {
            boolean isDaemon = true;
            _advertisementTimer = new Timer("DiscoveryKeepAliveTimer", isDaemon);
            // The first re-advertisement comes one period after the first add; the timer is shared
            // by all entities of this helper.
            _advertisementTimer.schedule(new AdvertiseEntitiesTask(), _advertisementPeriod, _advertisementPeriod);
        }
    }
    
    /**
     * Removes the id from every local group, sends an entityRemoved for each group it was in and
     * notifies local listeners. Returns false, with nothing sent, when the id is not found.
     */
    public boolean removeDiscoverableEntity(String entityId) throws IOException
    {
        String entityType = null;
        HashSet<String> groups = new HashSet<String>();
        synchronized(_entities)
        {
            for (String group : _entities.keySet())
            {
                Set<DiscoverableEntity> entities = _entities.get(group);
                for (DiscoverableEntity entity: entities)
                {
                    if (entity._entityId.equals(entityId))
                    {
                        // The type is taken from the first match and used for every group's
                        // message, which assumes the id has the same type in all groups.
                        if (entityType == null) entityType = entity._entityType;
                        groups.add(group);
                        // Removing during iteration is followed straight away by break, so the
                        // loop does not continue over the changed set; only the first entry with
                        // the id is removed from each group.
                        entities.remove(entity);
                        break;
                    }
                }
            }
        }
        
        if (entityType != null)
        {
            for (String group : groups)
            {
                String msg = createEntityRemovedMessage(group, entityType, entityId);
                sendDatagramMessage(msg);
                _logger.logMessage("sent entity removed message for " + entityId, 5);
                
                // notify our local listeners as well (otherwise the broadcast won't hit us)
                notifyEntityRemoved(entityId, group, entityType);
            }
            // Reached only when at least one group held the id.
            return true;
        }
        else
            return false;
    }
    
    /**
     * Adds the entityId field to the common header, giving for example
     * "...|msgType=entityRemoved|entityType=Agent|group=testGroup|entityId=a1".
     */
    private String createEntityRemovedMessage(String group, String entityType,
                                                String entityId)
    {
        StringBuffer b = new StringBuffer(createMessage(MSG_TYPE_ENTITY_REMOVED, group, entityType));
        b.append("|");
        b.append(MESSAGE_KEY_ENTITY_ID);
        b.append("=");
        b.append(entityId);
        return b.toString();
    }
    
    private String createEntityExistsMessage(String group, String entityType,
                                             String entityId, Locator locator)
    {
        StringBuffer b = new StringBuffer(createMessage(MSG_TYPE_ENTITY_EXISTS, group, entityType));
        b.append("|");
        b.append(MESSAGE_KEY_ENTITY_ID);
        b.append("=");
        b.append(entityId);
        b.append("|");
        b.append(MESSAGE_KEY_ENTITY_LOCATOR);
        b.append("=");
        // Any other locator type leaves "locator=" empty, and the receiver then decodes the
        // locator as null.
        if (locator instanceof TCPLocator)
        {
            TCPLocator tcploc = (TCPLocator)locator;
            b.append(TCPLocator.class.getName());
            b.append(":");
            b.append(tcploc.getName());
            b.append(":");
            b.append(tcploc.getHost());
            b.append(":");
            b.append(tcploc.getPort());
        }
        return b.toString();
    }

    private String createDiscoveryMessage(String group, String entityType)
    {
        return createMessage(MSG_TYPE_DISCOVERY_RQST, group, entityType);
    }
    
    /**
     * Builds the header fields shared by all three message types as name=value pairs joined by
     * "|". Values must not contain "|" or "=", or parseDataString will split them.
     */
    private String createMessage(String messageType, String group, String entityType)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(DISCOVERY_HELPER_ID);
        buffer.append("=");
        buffer.append(_myInstanceId);
        buffer.append("|");
        buffer.append(MESSAGE_KEY_MSG_TYPE);
        buffer.append("=");
        buffer.append(messageType);
        
        buffer.append("|");
        buffer.append(MESSAGE_KEY_ENTITY_TYPE);
        buffer.append("=");
        buffer.append(entityType);
        
        buffer.append("|");
        buffer.append(MESSAGE_KEY_ENTITY_GROUP);
        buffer.append("=");
        buffer.append(group);
        return buffer.toString();
    }

    /**
     * Multicasts the message on the shared port, sent from _senderSocket so that the configured
     * source address applies.
     */
    private void sendDatagramMessage(String message) throws IOException
    {
        byte msg[] = message.getBytes();
        DatagramPacket packet = new DatagramPacket(msg, msg.length, InetAddress.getByName("230.0.0.1"), UDP_PORT);
        try
        {
            _senderSocket.send(packet);
        }
        catch (IOException ex)
        {
            // ignore unreachable exceptions since we don't care if there's noone listening
            if (!ex.getMessage().contains("unreachable"))
            {
                throw ex;
            }
        }
    }

    /**
     * Splits the message on "|" and then each pair on "=", keeping only the first token after the
     * name. StringTokenizer skips empty tokens, so "locator=" maps to "".
     */
    private HashMap<String, String> parseDataString(String dataString)
    {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        StringTokenizer tokenizer = new StringTokenizer(dataString, "|");
        while(tokenizer.hasMoreTokens())
        {
            String nameValuePair = tokenizer.nextToken();
            StringTokenizer valuePairTokenizer = new StringTokenizer(nameValuePair, "=");
            String name = valuePairTokenizer.nextToken();
            hashMap.put(name, valuePairTokenizer.hasMoreTokens() ? valuePairTokenizer.nextToken() : "");
        }
        return hashMap;
    }

    /**
     * Dispatches one received message by its msgType, after discarding messages that carry this
     * JVM's instance id.
     */
    private void handleDataReceived(String dataString)
    {
        HashMap<String, String> hashMap = parseDataString(dataString);
        String helperId = hashMap.get(DISCOVERY_HELPER_ID);
        // Multicast loopback delivers our own datagrams back to us; skipping them keeps a helper
        // from discovering, or answering, itself.
        if (_myInstanceId.equals(helperId))
        {
            return;
        }
        String msgType = hashMap.get(MESSAGE_KEY_MSG_TYPE);
        String group = hashMap.get(MESSAGE_KEY_ENTITY_GROUP);
        String entityType = hashMap.get(MESSAGE_KEY_ENTITY_TYPE);
        if (msgType == null) return;
        
        if (msgType.equals(MSG_TYPE_DISCOVERY_RQST))
        {
            Set<DiscoverableEntity> entityList;
            synchronized(_entities)
            {
                entityList = _entities.get(group);
                // No local entities in the requested group means nothing to answer. The set is
                // copied so the replies are sent without holding the lock.
                if (entityList == null) return;
                entityList = new HashSet<DiscoverableEntity>(entityList);
            }
            
            for (DiscoverableEntity entity : entityList)
            {
                // Only local entities of the requested type answer, each with its own entityExists
                // message.
                if (entity._entityType.equals(entityType))
                {
                    try
                    {
                        String message = createEntityExistsMessage(group, entity._entityType, entity._entityId, entity._locator);
                        sendDatagramMessage(message);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (msgType.equals(MSG_TYPE_ENTITY_EXISTS))
        {
            String entityId = hashMap.get(MESSAGE_KEY_ENTITY_ID);
            _logger.logMessage("entity exists: " + entityId, 5);
            // The locator string is rebuilt into a Locator object; an empty field gives null,
            // which is passed on to listeners as is.
            Locator locator = getLocatorFromString(hashMap.get(MESSAGE_KEY_ENTITY_LOCATOR));
            handleEntityExists(group, entityId, entityType, locator);
        }
        else if (msgType.equals(MSG_TYPE_ENTITY_REMOVED))
        {
            String entityId = hashMap.get(MESSAGE_KEY_ENTITY_ID);
            notifyEntityRemoved(entityId, group, entityType);
        }
    }

    /**
     * Drops the id from the known entities of the group and tells the listeners for that group and
     * type on a new thread. Listeners are notified even if the id was not known.
     */
    private void notifyEntityRemoved(final String entityId, final String group,
                                     String entityType)
    {
        synchronized(_knownEntities)
        {
            HashSet<DiscoverableEntity> entitySet = _knownEntities.get(group);
            if (entitySet != null)
            {
                for (DiscoverableEntity entity : entitySet)
                {
                    if (entity._entityId.equals(entityId))
                    {
                        // At most one matching entry is removed; break ends the loop before the
                        // changed set would be iterated again.
                        entitySet.remove(entity);
                        break;
                    }
                }
            }
        }
        _logger.logMessage("entity removed: " + entityId, 5);
        
        HashSet<DiscoveryListener> listenerList = null;
        synchronized(_listeners)
        {
            Map<String, Set<DiscoveryListener>> entityTypeMap = _listeners.get(group);
            // Returns early when no listener is registered for the group or type, so no thread is
            // started.
            if (entityTypeMap == null) return;
            if (entityTypeMap.containsKey(entityType))
            {
                listenerList = new HashSet<DiscoveryListener>(entityTypeMap.get(entityType));
            }
            if (listenerList == null) return;
        }
        
        final HashSet<DiscoveryListener> listeners = new HashSet<DiscoveryListener>(listenerList);
        // The callback receives only the id, so a listener registered for several groups cannot
        // tell which group the removal came from.
        new Thread()
        {
            @Override
            public void run()
            {
                for (DiscoveryListener listener : listeners)
                    listener.entityRemoved(entityId);
            }
        }.start();
    }
    
    /**
     * Reverses the locator encoding used in createEntityExistsMessage: the class name, then name,
     * host and port separated by ":". Unknown types give null, and so does an empty string.
     */
    private Locator getLocatorFromString(String locatorStr)
    {
        StringTokenizer tokenizer = new StringTokenizer(locatorStr, ":");
        if (!tokenizer.hasMoreTokens()) return null;
        String locatorType = tokenizer.nextToken();
        
        if (TCPLocator.class.getName().equals(locatorType))
        {
            // Expects exactly three further fields, so a name or host containing ":" would shift
            // the fields.
            String name = tokenizer.nextToken();
            String host = tokenizer.nextToken();
            String port = tokenizer.nextToken();
            TCPLocator tcploc = new TCPLocator();
            tcploc.setName(name);
            tcploc.setHost(host);
            tcploc.setPort(port);
            return tcploc;
        }
        return null;
    }

    /**
     * Expires entities that were seen during one interval but not during the next. Each run
     * compares the ids seen in the interval just ended against those from the interval before it.
     */
    private class ExpireEntitiesTask extends TimerTask
    {
        /**
         * Ids heard during the previous interval; seeded in the constructor and replaced at the
         * end of each run.
         */
        private HashMap<String, HashSet<String>> _oldAliveList = new HashMap<String, HashSet<String>>();

        public ExpireEntitiesTask()
        {
            super();
            synchronized(_aliveList)
            {
                for (String group : _aliveList.keySet())
                {
                    _oldAliveList.put(group, new HashSet<String>(_aliveList.get(group)));
                }
            }
        }
        /**
         * Removes entities that are no longer valid.
         */
        @Override
        public void run()
        {
            // Takes the ids heard since the last run and clears the shared list, so the next
            // interval starts empty.
            HashMap<String, HashSet<String>> latestAliveList = new HashMap<String, HashSet<String>>();
            synchronized(_aliveList)
            {
                for (String group : _aliveList.keySet())
                {
                    latestAliveList.put(group, new HashSet<String>(_aliveList.get(group)));
                }
                _aliveList.clear();
            }
            for (String group : latestAliveList.keySet())
            {
                // An id heard again in this interval is no longer a candidate. Groups with no
                // traffic at all this interval keep all their old ids, so every entity in them
                // expires.
                HashSet<String> previousSet = _oldAliveList.get(group);
                if (previousSet != null)
                {
                    // remove all alive entities
                    previousSet.removeAll(latestAliveList.get(group));
                }
            }
            
            // Remaining entities are no longer alive
            for (String group : _oldAliveList.keySet())
            {
                for (String entityId : _oldAliveList.get(group))
                {
                    // For example, with old {a,b} and latest {b,c}, old is pruned to {a} and a
                    // expires; c is only checked at the next run.
                    handleEntityExpired(entityId, group);
                }
            }
            // The ids heard this interval become the baseline that the next run checks against.
            _oldAliveList = latestAliveList; 
        }
    }

    /**
     * Used for testing purposes
     */
    public static void main(String[] args)
    {
        if (args.length < 1)
        {
            System.out.println("Usage: DiscoveryHelper [agent name]");
            System.exit(1);
        }

        final String agentName = args[0];
        final String groupName = "testGroup";
        
        try
        {
            // Manual test: announces the given agent name in "testGroup" as type "Agent", listens
            // for others and removes itself at shutdown.
            final DiscoveryHelper helper = DiscoveryHelper.getInstance(null);
            TCPLocator loc = new TCPLocator();
            loc.setName(agentName);
            loc.setHost("127.0.0.1");
            loc.setPort("1234");
            helper.addDiscoverableEntity(agentName, groupName, loc, "Agent");

            // Peers started with other names show up here; this process's own announcements are
            // filtered out by the instance id.
            helper.discoverEntities(groupName, "Agent", new DiscoveryListener() 
            {
                @Override
                public void entityDiscovered(String group, String entityId, String entityType, Locator locator) 
                {
                    System.out.println("Entity discovered: " + entityId);
                }
                @Override
                public void entityRemoved(String entityId) 
                {
                    System.out.println("Entity removed: " + entityId);
                }
            });
            // The shutdown hook sends the removal message so that peers hear about it right away
            // instead of waiting for expiry.
            Runtime.getRuntime().addShutdownHook(new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        helper.removeDiscoverableEntity(agentName);
                        System.out.println("removed entity " + agentName);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
            // Blocks the main thread on its own monitor with nothing to wake it, so the process
            // lives until it is stopped externally.
            synchronized(Thread.currentThread())
            {
                Thread.currentThread().wait();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
