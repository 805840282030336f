/*
 * Bridges XML requests arriving over TCP into the agent services: requestAction turns the XML into
 * nested Hashtables and sends each message down one of three paths, robot commands, entity
 * registration or policy authorization. Replies go back through the caller's ResponseSender as
 * text wrapped in "S-FEEDBACK\n" and "\nE-FEEDBACK". getInstance must run first, because
 * initialize fetches the Registration and RequestManager services and creates the shared state.
 * MoveTo requests store their sender in _responseSenders under the request id so the later
 * FeedbackReceiver callbacks can reply to the same client. Policy checking and the TCP domain
 * registration are both set up lazily on first use.
 */
package kaos.core.csi.util.xmlSupport;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.request.ActionFailureException;
import kaos.core.csi.request.FeedbackReceiver;
import kaos.core.csi.request.RequestManager;
import kaos.core.csi.util.tcpSupport.ResponseSender;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.Logger;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.policy.guard.GuardInstantiationException;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;

/**
 * Single shared instance that also acts as the FeedbackReceiver for the MoveTo requests it sends.
 */
public class XMLToCSILink implements FeedbackReceiver {

	/**
	 * The one domain every entity registered through this link is placed in, via _domains.
	 */
	public final static String DOMAIN_FOR_ALL_TCP_BASED_PROTOCOL = "TCP-TO-KAoS-Protocol";
	
	private static final XMLToCSILink __INSTANCE = new XMLToCSILink();
	/**
	 * Set only after initialize returns normally, so a failed first getInstance leaves it false
	 * and the next call tries again.
	 */
	private static boolean __INITIALIZED = false;
	/**
	 * Set by initializePolicyChecking when the PolicyChecking service is obtained, and rechecked
	 * before each authorization.
	 */
	private boolean _policyCheckingInitialized = false;
	
	private PolicyChecking _policyChecking;
	private Registration _registration;
	private RequestManager _requestMgr;
	private String _transportName;
	private Logger _logger = Logger.getLogger(this);
	private boolean _tcpDomainRegistered = false;
	/**
	 * Built in initialize with DOMAIN_FOR_ALL_TCP_BASED_PROTOCOL as its single element.
	 */
	private Vector _domains;
	
	// maps request identifier with response senders
	private Hashtable _responseSenders;
	
	/**
	 * The transport argument matters only on the call that initializes; once __INITIALIZED is true
	 * it is ignored and the existing instance is returned.
	 */
	public static XMLToCSILink getInstance(String transport) throws Exception {
		if (__INITIALIZED) {
			return __INSTANCE;
		}
		__INSTANCE.initialize(transport);
		__INITIALIZED = true;
		
		return __INSTANCE;
	}

	private XMLToCSILink() {
		//Prevents instatiantion out of this class 
	}

	/**
	 * The translated table holds a marker key telling which kind of message this is; if a message
	 * had several markers, only the first match in this order would be processed: Commands, then
	 * Registrations, then Authorizations.
	 */
	public void requestAction(ResponseSender rs, String content, String protocolXSDFile) {
		Hashtable actions = XMLToCSITranslator.translateActions(content, protocolXSDFile);
		if (_logger.isEnabledFor(4)) {
			_logger.logMessage("requestAction: actions hashtable:\n" + actions, 4);
		}
		
		// A null table means the content could not be translated, so nothing is answered.
		if (actions == null) return;
		
		try {
			// For commands and registrations the whole table is passed on, and those methods skip
			// the marker key themselves; for authorizations only the nested table under the marker
			// is passed.
			if (actions.containsKey("Commands")){
				requestCommand(rs, actions);
			} 
			else if (actions.containsKey("Registrations")){
				register(actions);
			} 
			else if (actions.containsKey("Authorizations")){
				Hashtable authorizations = (Hashtable)actions.get("Authorizations");
				System.out.println("\n\n\t*** XMLToCSILink:  will process AUTHORIZATIONS!");
				authorizeActions(authorizations, rs);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Each key is an action name mapped to a table with "Actor" and optional "Properties"; every
	 * action that reaches the permission check gets its own feedback reply. Hashtable enumeration
	 * order is unspecified, so replies need not follow the order in the XML.
	 */
	public synchronized void authorizeActions(Hashtable authorizations, ResponseSender rs){
		// send the authorization to the policy services for this transport
		Enumeration actionEnum = authorizations.keys();
		while(actionEnum.hasMoreElements()){
			String actionName = (String)actionEnum.nextElement();
			Hashtable actionInstance = (Hashtable)authorizations.get(actionName);
			// Without an actor no description can be built, so the action is only logged and
			// skipped.
			String actor = (String)actionInstance.get("Actor");
			if (actor == null){
				if (_logger.isEnabledFor(3)) {
					_logger.logMessage("authorizeActions: action: " + actionName + " has no actor.  " +
							"Authorization will not be performed!", 
						3);
				}
				continue;
			}
			
			Hashtable properties = (Hashtable)actionInstance.get("Properties");
			ActionInstanceDescription aid = null;
			try {
				aid = new ActionInstanceDescriptionImpl(null, actionName, actor);
			} catch (Exception e1) {
				e1.printStackTrace();
				if (_logger.isEnabledFor(3)) {
					_logger.logMessage("authorizeActions: action: " + actionName + " could not be " +
							"translated into the required ActionInstanceDescription.  " +
							"Authorization will not be performed!", 
						3);
				}
				continue;
			}
			
			// Each property becomes a single-valued property on the description; a property that
			// fails to convert is logged and left out while the rest of the action is still
			// checked.
			if (properties != null && properties.size() > 0){
				Enumeration propertiesEnum = properties.keys();
				while(propertiesEnum.hasMoreElements()){
					String propertyName = (String)propertiesEnum.nextElement();
					String propertyValue =(String)properties.get(propertyName);
					
					try {
						OntPropertyDescriptionImpl prop = new OntPropertyDescriptionImpl(propertyName);
						prop.addValue(propertyValue);
						aid.addProperty(prop);
					} catch (Exception e) {
						e.printStackTrace();
						if (_logger.isEnabledFor(3)) {
							_logger.logMessage("authorizeActions: property: " + propertyName + " could not be " +
									"translated into the OntPropertyDescription and will not be included in" +
									" the authorized action!",
								3);
						}
					}
				}
			} // end if there are properites
			
			if (_logger.isEnabledFor(4)) {
				_logger.logMessage("authorizeActions: the following AID will be checked for authorization:\n\n" +
						aid, 
					4); 
			}
			
			// PolicyChecking is obtained lazily on the first action that needs it, and retried for
			// later actions if that attempt failed.
			if (!_policyCheckingInitialized) {
				initializePolicyChecking();
			}
			
			// If the service is still unavailable, the method returns at once, so this action and
			// any remaining ones get no check and no reply.
			if (!_policyCheckingInitialized) {
				if (_logger.isEnabledFor(3)) {
					_logger.logMessage("authorizeActions: unable to access policy service. Permission for the " +
							"following AID will NOT be checked:\n\n" + aid, 
						3);
				}
				return;
			}
			
			// checkPermission signals refusal by throwing; the authorized reply below is sent only
			// when it returns normally.
			try {
				_policyChecking.checkPermission(aid, null);
			} catch (KAoSSecurityException e) {
				e.printStackTrace();
				String feedback = "*** AUTHORIZATION FAILED DUE TO SECURITY VIOLATION!! FOLLOWING ACTION IS NOT AUTHORIZED!\n " + aid;
				System.out.println("\n\n\t" + feedback);
				rs.sendResponse("S-FEEDBACK\n" + feedback + "\nE-FEEDBACK");
				continue;
			} catch (ServiceFailure e) {
				e.printStackTrace();
				String feedback = "*** SERVICE FAILURE!! REASON: " + e.getMessage() +
					"\nUNABLE TO AUTHORIZE ACTION:\n " + aid;
				System.out.println("\n\n\t" + feedback);
				rs.sendResponse("S-FEEDBACK\n" + feedback + "\nE-FEEDBACK");
				continue;
			}
			
			String feedback = "*** FOLLOWING ACTION AUTHORIZED! ACTION:\n " + aid;
			System.out.println("\n\n\t" + feedback);
			rs.sendResponse("S-FEEDBACK\n" + feedback + "\nE-FEEDBACK");
			
		}
	}
	
	
	/**
	 * Every key except the "Registrations" marker names an entity. A String value registers a
	 * plain entity. A Hashtable value registers it with spatial properties when its location
	 * parses, and as a plain entity otherwise. Values of any other type are not registered.
	 */
	public synchronized void register(Hashtable registrations) 
		throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException {
		// The domain registration is attempted before any entity. If it reports the domain as
		// already registered, the flag stays false and the attempt repeats on the next call.
		if (!_tcpDomainRegistered) {
			registerTCPDomain();
		}
		
		Enumeration regEnum = registrations.keys();

		while (regEnum.hasMoreElements()) {
			String key = (String) regEnum.nextElement();
			if (key.equals("Registrations")) {
				continue;
			}

			// The same key is passed as both of the first two arguments, and every entity gets the
			// shared domain list and transport name.
			KAoSAgentDescription desc = _registration.createKAoSAgentDescription(key, key, _domains, _transportName, null);
			
			Object obj = registrations.get(key);
				
			// A failed registration is logged, and the loop goes on to the next entity instead of
			// aborting the batch.
			if (obj instanceof String) {
			    try {
			    	_registration.registerEntity(desc, true, false);
			        System.out.println("\n  **** Registered Entity with desc:\n   " + desc);
			    }
			    catch (Exception e) {
			        e.printStackTrace();
			        if (_logger.isEnabledFor(3)) {
			            _logger.logMessage(" Registration of the following description failed:\n  " + desc, 3);
			        }
			    }
			    continue;
			}
			
			if (obj instanceof Hashtable) {
				Hashtable entity = (Hashtable)obj;
				Hashtable location = (Hashtable)entity.get("Location");
				String sX, sY, sZ;
				double x, y, z;
				Location3D loc3D = null;
				// All three coordinates must be present and numeric; for example X "1", Y "2", Z
				// "abc" throws in parseDouble, loc3D stays null and the entity falls back to plain
				// registration.
				if (location != null) {
					sX = (String)location.get("XCoordinate");
					sY = (String)location.get("YCoordinate");
					sZ = (String)location.get("ZCoordinate");
					if (sX != null && sY != null && sZ != null) {
						try {
							x = Double.parseDouble(sX);
							y = Double.parseDouble(sY);
							z = Double.parseDouble(sZ);
							loc3D = new Location3D(key, x, y, z);
						}
						catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
					}
				}
				
				String sRoll, sPitch, sYaw;
				double roll, pitch, yaw;
				Orientation3D orient = null;
				// Orientation is read only when a location was built. A missing or unparsable
				// Roll, Pitch or Yaw leaves orient null, and the entity is still registered with
				// its location.
				if (loc3D != null) {
					// determine if orientation is specified
					Hashtable orientation = (Hashtable)entity.get("Orientation");
					if (orientation != null) {
						sRoll = (String)orientation.get("Roll");
						sPitch = (String)orientation.get("Pitch");
						sYaw = (String)orientation.get("Yaw");
						if (sRoll != null && sPitch != null && sYaw != null) {
							try {
								roll = Double.parseDouble(sRoll);
								pitch = Double.parseDouble(sPitch);
								yaw = Double.parseDouble(sYaw);
								orient = new Orientation3D(key, roll, pitch, yaw);
							}
							catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						}
					}
					
					try {
						_registration.registerEntityWithSpatialProperties(desc, loc3D, orient, null, true, false);
				        System.out.println("  **** Registered EntityWithSpatialProperties with desc:\n   " + desc + 
				        		"\n   location: " + loc3D + "\n    orientation: " + orient);					}
					catch (Exception e) {
				        e.printStackTrace();
				        if (_logger.isEnabledFor(3)) {
				            _logger.logMessage(" Registration of the following description failed:\n  " + desc, 3);
				        }
					}
				}
				else {				
				    try {
				    	_registration.registerEntity(desc, true, false);
				        System.out.println("\n  **** Registered Entity with desc:\n   " + desc);
				    }
				    catch (Exception e) {
				        e.printStackTrace();
				        if (_logger.isEnabledFor(3)) {
				            _logger.logMessage(" Registration of the following description failed:\n  " + desc, 3);
				        }
				    }
				}
			}
		}
	}
	
	/**
	 * Handles the "MoveTo" and "GetPose" command keys and skips any other key. MoveTo is sent
	 * without waiting, and its progress is reported later through the callbacks; GetPose waits for
	 * the result and replies directly.
	 */
	public synchronized void requestCommand(ResponseSender rs, Hashtable commands) {
		Enumeration cmdEnum = commands.keys();

		while (cmdEnum.hasMoreElements()) {
			String key = (String) cmdEnum.nextElement();
			if (key.equals("Commands")) {
				continue;
			}

			Hashtable command = (Hashtable) commands.get(key);
			
			// A MoveTo needs a receiver and a movingTo table with both X and Y; if any is missing
			// or not numeric, the command is dropped with no reply.
			if (key.equals("MoveTo")) {
				Hashtable movingTo = (Hashtable)command.get("movingTo");
				String receiver = (String)command.get("Receiver");
				if (movingTo == null || receiver == null){
					continue;
				}
				String sX = (String)movingTo.get("XCoordinate");
				String sY = (String)movingTo.get("YCoordinate");
				// Z is never read from the message and stays 0; for example X "3.5", Y "2" gives
				// Location3D(receiver, 3.5, 2.0, 0.0).
				double x=0, y=0, z=0;
				if (sX != null && sY != null) {
					try {
						x = Double.parseDouble(sX);
						y = Double.parseDouble(sY);
					}
					catch (NumberFormatException e) {
						e.printStackTrace();
						continue;
					}
				}
				else {
					continue;
				}
				HashMap params = new HashMap();
				params.put(ActionConcepts.movingTo(), new Location3D(receiver, x, y, z));
				
				try {
					// Passing this as the feedback receiver sends the later status events for
					// reqId to the on* methods below.
					String reqId = _requestMgr.sendHashMapRequest(this,
						receiver, "http://ontology.ihmc.us/Robot/RobotAction.owl#MoveTo", params);
					// The sender must be stored under the returned id so those callbacks can find
					// the client to answer.
					_responseSenders.put(reqId, rs);
				} catch (ActionFailureException e) {
					String feedback = "Action status: MoveTo ACTION FAILED!!\nFrom: " + receiver;
					e.printStackTrace();
					rs.sendResponse("S-FEEDBACK\n" + feedback + "\nE-FEEDBACK");
				} catch (NotLocatableException e) {
					String feedback = "Action status: MoveTo ACTION FAILED!!\n" + 
							"Reason:   Unable to locate and communicate with the request receiver: " + receiver;
					e.printStackTrace();
					rs.sendResponse("S-FEEDBACK\n" + feedback + "\nE-FEEDBACK");
				} catch (TransportFailure e) {
					String feedback = "Action status: MoveTo ACTION FAILED!!\n" +
						"   Unable to communicate with the request receiver: " + receiver +
						"\n   Transport to Directory Service failed!";
					e.printStackTrace();
					rs.sendResponse("S-FEEDBACK\n" + feedback + "\nE-FEEDBACK");
				}
			} // end of if the action is "MoveTo"
			
			// This is a separate if, not an else, but a key cannot equal both names, so at most
			// one branch runs per key.
			if (key.equals("GetPose")) {
				String receiver = (String)command.get("Receiver");
				if (receiver == null){
					continue;
				}
				try {
					// This overload takes no feedback receiver and returns the result to the
					// caller, so nothing is stored in _responseSenders.
					Object pose = _requestMgr.sendHashMapRequest(receiver, 
							"http://ontology.ihmc.us/Robot/RobotAction.owl#GetPose", null);
					// String.valueOf turns a null pose into the text "null" rather than failing.
					String result = String.valueOf(pose);
					System.out.println(" XMLToCSILink: returning pose: \nResult \n" + result);
					rs.sendResponse("S-FEEDBACK\nResult \n" + result + "\nE-FEEDBACK");
				} catch (Exception e) {
					e.printStackTrace();
					rs.sendResponse("S-FEEDBACK\nAction status: GetPose ACTION FAILED!!\nFrom: " + receiver + "\nE-FEEDBACK");
				}
			}
		}
	}

	
	// Implementation of the FeedbackReceiver interface
	@Override
	public void onAccepted(Calendar timeReceived, Object content,
			String reqId, String fromAgent) {
		// Accepted and started are intermediate events, so the sender is kept with get for the
		// later final event.
		if (_responseSenders.containsKey(reqId)) {
			ResponseSender rs = (ResponseSender)_responseSenders.get(reqId);
			rs.sendResponse("S-FEEDBACK\nAction status: onAccepted\nFrom: " + fromAgent + "\nE-FEEDBACK");			
		}
		else {
			System.out.println("XMLToCSILink.onAccepted: Did not find response sender to send an onAccepted from: " + fromAgent);
		}

	}

	@Override
	public void onRefused(Calendar timeReceived, Object content, String reqId,
			String fromAgent) {
		if (_responseSenders.containsKey(reqId)) {
			// Refused, completed and aborted end the request, so remove drops the mapping after
			// this last reply.
			ResponseSender rs = (ResponseSender)_responseSenders.remove(reqId);
			rs.sendResponse("S-FEEDBACK\nAction status: onRefused\nFrom: " + fromAgent + "\nE-FEEDBACK");			
		}
		else {
			System.out.println("XMLToCSILink.onRefused: Did not find response sender to send an onRefused from: " + fromAgent);
		}
	}

	@Override
	public void onCompleted(Calendar timeReceived, Object content,
			String reqId, String fromAgent) {
		if (_responseSenders.containsKey(reqId)) {
			ResponseSender rs = (ResponseSender)_responseSenders.remove(reqId);
			rs.sendResponse("S-FEEDBACK\nAction status: onCompleted\nFrom: " + fromAgent + "\nE-FEEDBACK");			
		}
		else {
			System.out.println("XMLToCSILink.onCompleted: Did not find response sender to send an onCompleted from: " + fromAgent);
		}
	}

	@Override
	public void onStarted(Calendar timeReceived, Object content,
			String reqId, String fromAgent) {
		if (_responseSenders.containsKey(reqId)) {
			ResponseSender rs = (ResponseSender)_responseSenders.get(reqId);
			rs.sendResponse("S-FEEDBACK\nAction status: onStarted\nFrom: " + fromAgent + "\nE-FEEDBACK");			
		}
		else {
			System.out.println("XMLToCSILink.onStarted: Did not find response sender to send a onStarted from: " + fromAgent);
		}
	}

	@Override
	public void onAborted(Calendar timeReceived, Object content,
			String reqId, String fromAgent) {
		if (_responseSenders.containsKey(reqId)) {
			ResponseSender rs = (ResponseSender)_responseSenders.remove(reqId);
			rs.sendResponse("S-FEEDBACK\nAction status: onAborted\nFrom: " + fromAgent + "\nE-FEEDBACK");			
		}
		else {
			System.out.println("XMLToCSILink.onAborted: Did not find response sender to send an onAborted from: " + fromAgent);
		}
	}

	@Override
	public void receiveKAoSStatus(String status, String kaosMsgId, String fromAgent) {
		System.out.println("XMLToCSILink.receiveKAoSStatus: " + status + " from: " + fromAgent);
	}
	
	/**
	 * Any failure obtaining the services is rethrown as a single Exception, leaving the shared
	 * fields unset so getInstance can retry.
	 */
	private void initialize(String transport) throws Exception {
		try {
		    CSIFactory.setCurrentTransport(transport);
		    _registration = CSIFactory.getRegistration();
		    _requestMgr = CSIFactory.getRequestManager();
		}
		catch (Exception e) {
		    e.printStackTrace();
		    throw new Exception("  **** Unable to obtain CSI services: Registration for transport: " + 
		    		transport + ". Exiting...");
		}
		_transportName = transport;
		_domains = new Vector();
		_domains.add(DOMAIN_FOR_ALL_TCP_BASED_PROTOCOL);
		// Created only here, so the callbacks and requestCommand depend on getInstance having run.
		_responseSenders = new Hashtable();
	}

	/**
	 * Failure leaves the flag false instead of throwing, and authorizeActions treats that as
	 * policy checking being unavailable.
	 */
	private void initializePolicyChecking() {
		try {
			_policyChecking = CSIFactory.getPolicyChecking();
			_policyCheckingInitialized = true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\n\n  **** XMLToCSILink: Unable to obtain CSI PolicyChecking! ");
		    _policyCheckingInitialized = false;
		}
	}

	/**
	 * A DirectoryFailure propagates to register's caller. An already registered domain is only
	 * logged and does not set _tcpDomainRegistered.
	 */
	public void registerTCPDomain() throws DirectoryFailure {
	    try {
	        _registration.registerDomain(DOMAIN_FOR_ALL_TCP_BASED_PROTOCOL);
	        _tcpDomainRegistered = true;
	    }
	    catch (DirectoryFailure df) {
	        throw df;
	    }
	    catch (AlreadyRegisteredException are) {
	        if (_logger.isEnabledFor(4)) {
	            _logger.logMessage(" The following domain has already been registered: " +
	                DOMAIN_FOR_ALL_TCP_BASED_PROTOCOL, 4);
	        }
	    }
	}

	
	/**
	 * Expects a file name and a transport, and exits with status 1 if fewer than two arguments are
	 * given.
	 */
	public static void main(String[] args) 
	throws Exception {
		if (args.length < 2) {
			System.exit(1);
		}
		String filename = args[0];
		String transport = args[1];
		System.out.println("\n  <> File to process: " + filename + "\n  <> Transport:       " + transport);
		XMLToCSILink.getInstance(transport);
	    // Waiting on the current thread's own monitor with no notify blocks main indefinitely, so
	    // the process stays alive for incoming requests and feedback callbacks.
	    synchronized (Thread.currentThread()) {
	    	Thread.currentThread().wait();
	    }
	}
}
