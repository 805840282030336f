/*
 * Connects an agent-side directory proxy to a remote directory service over a message transport
 * and keeps that connection alive. initialize binds a local receiver and a sender, then optionally
 * observes a coordinator for directory registration updates, waiting up to ten seconds for the
 * first one. If no directory got bound, a background thread keeps retrying every ten seconds until
 * binding succeeds. Outgoing messages block on _lock until _succeeded is set, and a failed send
 * falls back to other directory locators learned from updates. Successful registrations are
 * remembered so a shutdown hook can deregister them and remove the execution environment without
 * waiting for replies.
 */
package kaos.core.service.directory;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.KAoSLocator;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.NotificationException;
import kaos.core.csi.observe.ObserverManager;
import kaos.core.csi.observe.ObserverManagerImpl;
import kaos.core.service.util.MsgSender;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.core.util.NamespaceValidator;

import ri.JasBeanImpl;

/**
 * This class is a directory proxy which can be used by KAoS agents to contact
 * their Directory service and acquire service providers.
 *
 */
public abstract class KAoSAgentDirectoryServiceProxy extends DirectoryServiceProxy implements MessageListener, MsgSender, KAoSObserver {

    /**
     * Service property key; when its value does not parse as true, bindToRemoteDirectory skips the
     * coordinator, while an absent key leaves the coordinator in use.
     */
    public static final String USE_COORDINATOR = "javax.agent.service.use-coordinator";
    /**
     * When this property parses as true, update does not bind to announced directories, but it
     * still records them and releases the initial wait.
     */
    public static final String CONNECT_TO_LOCAL_DS = "javax.agent.service.connect-to-local-ds";
    
    protected final static String _NICKNAME_ROOT = "KAoSDirectoryProxy";
    /**
     * Becomes true once the sender is bound to some directory; both sendMessage overloads wait on
     * _lock until it does.
     */
    protected boolean _succeeded = false;
    /**
     * Monitor that senders wait on and that the binding thread and update notify once _succeeded
     * is set.
     */
    protected Object _lock = new Object();
    protected  MessageTransportService _mts ;
    protected String _directoryName;
    protected String _nickName = null;
    protected MessageSender _sender;
    protected Locator _myLocator = null;
    protected Locator _remoteDirectoryLocator = null;
    /**
     * Registered descriptions keyed by entity name, replaced with a new map by each initialize
     * call.
     */
    private Map<String, AgentDescription> _agentDescriptions;
    private ObserverManager _observerManager;
    /**
     * Directory locators announced by coordinator registrations, used as failover candidates by
     * sendMessage and update.
     */
    private HashSet<Locator> _dsLocators = new HashSet<Locator>();
    /**
     * Monitor for the bounded initial wait in bindToRemoteDirectory; update sets _dsUpdateReceived
     * under it.
     */
    private String _initSync = "initSync";
    private boolean _dsUpdateReceived = false;
    
    private static Logger _logger = Logger.getLogger(KAoSAgentDirectoryServiceProxy.class.getName());
 
    /**
     * Passes null properties, so the coordinator is used and connecting to the local directory is
     * off.
     */
    public KAoSAgentDirectoryServiceProxy(){
	this(null);
	localOntologyInterfaces = this;
    }

    public KAoSAgentDirectoryServiceProxy(ServiceProperties serviceProps){
	super();
	if(_logger.isEnabledFor(5))
	    _logger.logMessage("KAoSAgentDirectoryServiceProxy - constructed with service props" +
			       serviceProps, 5);
	_serviceProps = serviceProps;
	localOntologyInterfaces = this;
    }
    
    /**
     * Subclass-supplied directory locator; if this throws, the binding thread falls back to a
     * locator named KAoSDirectoryService.
     */
    protected abstract Locator acquireRemoteDirectoryLocator();

    protected abstract MessageTransportService acquireMessageTransportService();
    
    /**
     * A null result makes bindToMessageTransportService use the transport's default locator and
     * receiver.
     */
    protected JasBean obtainEntityEnv() {
        return null;
    }

    public boolean initialize(String directoryname){
	// The map is replaced before the already-initialized check, so a repeated call drops
	// remembered registrations even though it returns false.
	_agentDescriptions = new Hashtable<String, AgentDescription>();
	_directoryName = directoryname;

        if (_myLocator != null) {
            return false;
        }
	// For example, directoryname "main" gives "KAoSDirectoryProxy-main", which getID returns and
	// outgoing messages carry as the sender name.
	_nickName = _NICKNAME_ROOT + "-" + directoryname;
	try {
            MessageTransportService mts = acquireMessageTransportService();
			_myLocator = bindToMessageTransportService(mts);

            _sender = mts.newMessageSender();
            // May block up to ten seconds waiting for the coordinator; any binding left to the
            // background thread finishes later.
            bindToRemoteDirectory(mts);
        } catch(Exception e) {
            _logger.logMessage(".initialize: problem getting transport", e, 2);
            return false;
        }

        super.init(this);
 
        registerForVMShutDown();
 
        return true;
    }

    /**
     * Equality follows hashCode, which is the bound locator's hash, so two proxies whose locators
     * hash alike compare equal.
     */
    public boolean equals(Object x) {
        if (x == this) {
            return true;
        }
        if (!(x instanceof KAoSAgentDirectoryServiceProxy)) {
            return false;
        }
        return hashCode() == ((KAoSAgentDirectoryServiceProxy)x).hashCode();
    }    
    
    /**
     * Sends the arguments [update type, empty Hashtable, msg] to the remote "notify" method
     * through the inherited invokeMethod.
     */
    public void sendMessageToKPAT(String msg) throws Exception{
        Vector args = new Vector();
        args.add(KAoSConstants.KPAT_MESSAGE_UPDATE);
        args.add(new Hashtable());
        args.add(msg);
        invokeMethod("notify",args);
    }

    private void bindToRemoteDirectory(MessageTransportService mts) throws Exception {
	
	boolean useCoordinator = true;
	// Boolean.valueOf is true only for "true" in any case, so any other value, such as "yes",
	// disables the coordinator.
	if(_serviceProps != null)
	    if(_serviceProps.containsKey(USE_COORDINATOR))
		useCoordinator = 
		    Boolean.valueOf((String)_serviceProps.get(USE_COORDINATOR)).booleanValue();
	if(useCoordinator) {
	    JasBeanImpl ocoord = new JasBeanImpl();
	    ocoord.set("locatorName","DSCoordinator");
	    try {
		Locator coordloc = mts.newLocalLocator(ocoord);
		_logger.logMessage(".bindToRemoteDirectory: got coordinator locator: " + coordloc, 
				   5);
		DefaultKAoSEntityDescription entityDescription = new DefaultKAoSEntityDescription();
		entityDescription.setEntityNameAsString("DSCoordinator");
		entityDescription.addLocator(coordloc);
		// The observer manager is chosen by the coordinator locator's transport name, which
		// requires that locator to be a KAoSLocator.
		_observerManager = 
		    ObserverManagerImpl.getInstance(((KAoSLocator)coordloc).getTransportName());
		Hashtable cmap = new Hashtable();
		cmap.put("RegistrationType","Registration");
		_observerManager.registerObserver(this,"DSRegistrationUpdate",cmap,entityDescription);
		_logger.logMessage(".bindToRemoteDirectory: registered observer on DSCoordinator",
				   4);
		// wait until the first DS registration update arrives, at most ten seconds; without one
		// the default DS is used
		long until = System.currentTimeMillis() + 10000;
		synchronized(_initSync) {
		    // The loop guards against spurious wakeups; Math.max keeps the timeout at least 1,
		    // because wait(0) would block with no time limit once the deadline has passed.
		    while(!_dsUpdateReceived && System.currentTimeMillis() < until)
			_initSync.wait(Math.max(1, until - System.currentTimeMillis()));
		}
	    } catch (Exception e) {
		_logger.logMessage(".bindToRemoteDirectory: problem contacting DSCoordinator, using default DS",
				   4);
	    }
	}

	// Still null when the coordinator is off, failed, sent no update in time, or connecting to the
	// local directory suppressed binding.
	if(_remoteDirectoryLocator == null) {		    
	    

	    _mts = mts;
	    Thread threadToAcquireLocator = new Thread(){
		    public void run(){

			// update may set _succeeded concurrently, which also ends this loop after its current
			// pass.
			while(!_succeeded){
			    try {
				if(_logger.isEnabledFor(5))
				    _logger.logMessage(".bindToRemoteLocator: taking " +
						       "acquireRemoteDirectoryLocator() path...",
						       5);
				_remoteDirectoryLocator = acquireRemoteDirectoryLocator();
				_sender.bindToRemoteLocator(_remoteDirectoryLocator);
				if(_logger.isEnabledFor(5))
				    _logger.logMessage(".bindToRemoteLocator: binding to remote locator:\n  " + 
						       _remoteDirectoryLocator + "\n SUCCEEDED!!", 
						       5);
				_succeeded = true;
			    }catch(Exception e){
				if(_logger.isEnabledFor(5))
				    _logger.logMessage(".bindToRemoteDirectory: could not get locator" +
						       " for via the acquireRemoteDirectoryLocator(). " +
						       "Now will try KAoSDirectoryService",
						       e, 5);
				_remoteDirectoryLocator = null;
			    }
			    // Reached when the subclass locator could not be obtained or bound.
			    if(_remoteDirectoryLocator == null) {
				// Fall back to binding to the KAoSDirectoryService locator
				JasBeanImpl jbText = new JasBeanImpl();
				jbText.set("locatorName","KAoSDirectoryService");						
				try {
				    _remoteDirectoryLocator = _mts.newLocalLocator(jbText);
				} catch(TransportFailure tf) {
				    if(_logger.isEnabledFor(5))
					_logger.logMessage(".bindToRemoteDirectory: could not create locator" +
							   " to directory", 5);
				    _remoteDirectoryLocator = null;
				}
				if(_remoteDirectoryLocator != null) {
                                    try {
                                        _sender.bindToRemoteLocator(_remoteDirectoryLocator);
                                        _succeeded = true;
                                    } catch (Exception e) {
                                        if(_logger.isEnabledFor(5))
                                            _logger.logMessage(".bindToRemoteDirectory: could not " +
                                                               "get locator for KAoSDirectoryService " +
                                                               "binding to remote DS failed!",
                                                               e, 5);
                                        _remoteDirectoryLocator = null;
                                    }
                                }
			    }
			    // On failure it sleeps and retries; on success it wakes every sender blocked on
			    // _lock.
			    if(!_succeeded){
				// wait ten seconds before retrying
				try{
				    Thread.sleep(10000);
				}catch(Exception e){
				    e.printStackTrace();
				}
			    } else {
				synchronized(_lock) {
				    _lock.notifyAll();
				}
			    }

			}
		    }
		};
	    // initialize does not wait for this thread; sends block until it or update binds a
	    // directory.
	    threadToAcquireLocator.start();

	    
	    if(_logger.isEnabledFor(5))
		_logger.logMessage("bindToRemoteLocator: _remoteDirectoryLocator initialized: " +
				   _remoteDirectoryLocator, 5);
	}
    }
    
    public void cleanupVM() {
        // Guarded because sendMessage blocks until _succeeded, so cleanup before any binding would
        // hang the shutdown hook.
        if (_succeeded) {
            deregisterAgents();
            removeExecEnv();
        }
    }
    
    // Returns the locator of the remote directory this proxy is bound to
    public Locator getDSLocator() {
	return _remoteDirectoryLocator;
    }
    
    protected void registerForVMShutDown() {
        Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    cleanupVM();
                }
            });
    }

    /**
     * The receiver gets this proxy as listener and is bound to the new locator, so replies
     * addressed to the returned locator reach receiveMessage.
     */
    protected Locator bindToMessageTransportService(MessageTransportService mts) throws Exception {
        Locator locator;
        MessageReceiver receiver;
        JasBean jb = obtainEntityEnv();
        if (jb == null) {
            locator = mts.newLocalLocator();
            receiver = mts.newMessageReceiver();
        } else {
            locator = mts.newLocalLocator(jb);
            receiver = mts.newMessageReceiver(jb);
        }
        receiver.addMessageListener(this);
        receiver.bindToLocalLocator(locator);
        return locator;
    }

    /**
     * Fire-and-forget deregistration: the NoReply symbol marks the request, and a null message
     * from createMessageToSend sends nothing.
     */
    private void deregisterNoWait(AgentDescription agentDesc) {
        MethodCallRequestMsg result =
            createMessageToSend(agentDesc,
                                KAoSConstants.DOMAIN_DEREGISTRATION_REQUEST, 0);
        if (result == null) {
            return;
        }
        result.addSymbol("NoReply","NoReply");
        try {
            sendMessage(result);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Waits for binding, then wraps msg with both locators, the nickname, the directory name and
     * "request" before handing it to the transport overload.
     */
    public void sendMessage(kaos.core.util.Msg msg) throws Exception {
        synchronized(_lock) {
            while (!_succeeded) {
                _lock.wait();
            }
        }

        sendMessage(MsgUtils.wrapObject(_myLocator,_remoteDirectoryLocator,_nickName,_directoryName,"request",msg));
    }

    public void sendMessage(TransportMessage tmessage) throws TransportFailure, NotLocatableException {
        // _succeeded is tested outside the lock, and an interrupt is only printed before the wait
        // resumes.
        while (!_succeeded){
            synchronized(_lock) {
                try{
                    _lock.wait();
                }catch(InterruptedException ie){
                    ie.printStackTrace();
                }
            }
        }
        if(_logger.isEnabledFor(5))
            _logger.logMessage("sendMessage: trying to send", 5);

	// A private copy shrinks as directories fail, so repeated failures across the loop end. For
	// example, with copy {A,B} and A bound: A fails, so A is removed and B is bound and retried;
	// if B fails too, B is removed, nothing is left and TransportFailure is thrown.
	HashSet<Locator> dsLocs = new HashSet<Locator>(_dsLocators);

        while(true) {
            try {
                if(_logger.isEnabledFor(5))
                    _logger.logMessage("sendMessage: calling sender.sendMessage", 5);
                _sender.sendMessage(tmessage);
		return;  // out of while loop
            } catch(Exception e) {
                if(_logger.isEnabledFor(4))
                    _logger.logMessage("sendMessage: caught exception contacting the " +
				       "DS, trying another", 4);
                _remoteDirectoryLocator = null;
		try {
		    dsLocs.remove(_sender.getRemoteLocator());
		} catch(Exception e2) {
		    throw new TransportFailure("sendMessage: error getting sender's remote locator",e2);
		}
		// iterate thru and try to find other valid locator
		Iterator<Locator> locIt = dsLocs.iterator();
		// The loop does not stop on success, so the sender ends bound to the last candidate that
		// bound, and candidates that could not be bound are dropped from the copy.
		while(locIt.hasNext()) {
		    Locator potLoc = locIt.next();
		    if(_logger.isEnabledFor(5))
			_logger.logMessage("sendMessage: trying " + potLoc, 5);
		    try {
			_sender.bindToRemoteLocator(potLoc);
			_remoteDirectoryLocator = potLoc;
		    } catch(Exception e2) {
			if(_logger.isEnabledFor(5))
			    _logger.logMessage("sendMessage: error binding to alternate DS locator " +
					       potLoc, e2, 5);
			locIt.remove();
		    }
		}
		if(_remoteDirectoryLocator == null) {
		    throw new TransportFailure("Could not contact any DS",e);
		}
            }
        }       
    }

    protected void checkRegisterResult(MethodCallResultMsg mcrm, AgentDescription agentDesc)
        throws AlreadyRegisteredException, DirectoryFailure{
        // The superclass check throws on failure, so only successful registrations of
        // KAoSEntityDescription are remembered; a repeated entity name replaces the earlier entry.
        super.checkRegisterResult(mcrm, agentDesc);
        // remember registered agent descriptions
        if (agentDesc instanceof KAoSEntityDescription) {

            KAoSEntityDescription eDesc = (KAoSEntityDescription) agentDesc;
            _agentDescriptions.put(eDesc.getEntityNameAsString(), agentDesc);
        }
    }

    protected void checkDeregisterResult(MethodCallResultMsg mcrm, AgentDescription agentDesc)
        throws NotRegisteredException, DirectoryFailure{
        super.checkDeregisterResult(mcrm, agentDesc);
        // Matches on agent name rather than the map key and removes every matching entry.
        synchronized(_agentDescriptions) {
            Iterator<AgentDescription> i = _agentDescriptions.values().iterator();
            while (i.hasNext()) {
                AgentDescription ad = i.next();
                if (ad.getAgentName().equals(agentDesc.getAgentName())) {
                    i.remove();
                }
            }
        }
    }
    private void deregisterAgents() {
        // Requests go out without waiting for replies, while the map lock is held.
        synchronized(_agentDescriptions) {
            Iterator<AgentDescription> i = _agentDescriptions.values().iterator();
            while(i.hasNext()) {
                deregisterNoWait(i.next());
            }
        }
    }

    private void removeExecEnv() {
        Vector args = new Vector();
        // The only argument is this VM's identifier passed through NamespaceValidator.validateURI.
        args.addElement(NamespaceValidator.validateURI(ExecEnvUtility.getVMID()));
        MethodCallRequestMsg result = new MethodCallRequestMsg("removeExecEnv", args);
        if (result.getArgs() == null) {
            return;
        }
        result.addSymbol("NoReply","NoReply");
        try {
            sendMessage(result);
         } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public String getID(){
        return _nickName;
    }

    public int hashCode(){
        // Before initialize binds a locator, the identity hash is used.
        return (_myLocator == null ? super.hashCode() : _myLocator.hashCode());
    }

    public void receiveMessage(TransportMessage msg) {
        Msg result = MsgUtils.unwrapMsgContent(msg);
        // Only method-call results go on to the inherited receiveMessage; any other content, or
        // null, is dropped.
        if (!(result instanceof MethodCallResultMsg)) {
            return;
        }
        MethodCallResultMsg mcrm = (MethodCallResultMsg)result;
        if (mcrm == null) {
            return;
        }
        receiveMessage(mcrm);
    }
    
    public void update(String observableID,String updateType,Object updateCondition,
		       Object updateValue) throws NotificationException {
	if(_logger.isEnabledFor(5))
	    _logger.logMessage("update: observableID: " + observableID + 
			       "updateType: " + updateType + "updateCondition: " + 
			       updateCondition + "update: " + updateValue, 5);
	// Other update types are ignored, and only the first locator of the announced directory is
	// used.
	if(updateType.equals("DSRegistrationUpdate")) {
	    KAoSAgentDescription regagent = (KAoSAgentDescription)updateValue;
	    Locator dsloc = regagent.getLocators()[0];
	    if(((Hashtable)updateCondition).get("RegistrationType").equals("Registration")) {
		// If the current _remoteDirectoryLocator is null, take the first bind we get
		// unless connecting to the local DS
		if(_remoteDirectoryLocator == null) {
		    // A missing property gives Boolean.valueOf(null), which is false, so binding goes
		    // ahead.
		    if(!(_serviceProps != null
			 && Boolean.valueOf((String)_serviceProps.get(CONNECT_TO_LOCAL_DS)).booleanValue())) {
			try {
			    _sender.bindToRemoteLocator(dsloc);
			    _logger.logMessage("update: bound sender to remote DS", 4);
			    _remoteDirectoryLocator = dsloc;
			    _succeeded = true;
			    synchronized(_lock) {
				_lock.notifyAll();
			    }
			} catch(Exception e) {
			    _logger.logMessage("update: error binding to remote locator, will try again next update " + 
					       dsloc, e, 3);
			}
		    }
		    // Notify once a DS locator is there so that binding can continue
		    synchronized(_initSync) {
			_dsUpdateReceived = true;
			_initSync.notifyAll();
		    }
		}
		// Every announced directory becomes a failover candidate, even one that could not be
		// bound.
		_dsLocators.add(dsloc);
	    } else {
		// Deregistration - try and find another
		_logger.logMessage("update: DS " + regagent.getEntityNameAsString() + " deregistered",
				   4);
		_dsLocators.remove(dsloc);
		if(dsloc.equals(_remoteDirectoryLocator)) {
		    _remoteDirectoryLocator = null;
		    _logger.logMessage("update: trying to bind to alternate DS", 4);
		    // Unlike sendMessage, this stops at the first alternate that binds and leaves
		    // _succeeded unchanged.
		    HashSet<Locator> dsCopy = new HashSet<Locator>(_dsLocators);
		    Iterator<Locator> locIt = dsCopy.iterator();
		    while(locIt.hasNext()) {
			Locator potLoc = locIt.next();
			_logger.logMessage("update: trying " + potLoc, 5);
			try {
			    _sender.bindToRemoteLocator(potLoc);
			    _remoteDirectoryLocator = potLoc;
			    break;
			} catch(Exception e) {
			    _logger.logMessage("update: problem binding to alternate DS locator " + 
					       potLoc, e, 4);
			}
		    }
		    if(_remoteDirectoryLocator == null) {
			_logger.logMessage("update: DS " + regagent.getEntityNameAsString() +
					   " deregistered, no alternate DS is available",
					   3);
		    }
		}
	    }
	}
    }
}
