package kaos.policy.guard;

import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.transport.MessageListener;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.csi.util.FailureMessage;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DirectoryService;
import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;

/**
 * Client class for the KAoS Permission classification Service. Other agents can
 * instantiate this class to use the PCS. Right now the agents that can be called
 * by this service are slik and Kaa.
 */

public class PermissionClassifier implements MessageListener {

  /**
   * The nickname of the Permission Classification Service
   */
  protected String _nickName= "PermissionClassifier";

  /**
   * The type of the transport used for communications with the service and its clients.
   */

  protected String _transportType;

  private Logger _logger = Logger.getLogger(this);
  /**
   * The directory service controlling this classifier.
   */
  protected DirectoryService _kaosDirectoryService;

  /**
   * The transport layer for this classifier.
   */

  protected TransportSupport _transport;

  /**
   * The locator of this service.
   */

  protected Locator _myLocator;

  /**
   *  The queue of messages received by this service.
   */
  protected Vector _msgQueue;

  /**
   * The list of actions that this classifier may be able to evaluate.
   */

  protected Vector _actionsForAppeal;

  protected Locator _slikLocator;
  protected Locator _kaaLocator;

  protected String _firstContact;
  protected String _secondContact;
  protected int _timeout;

  private boolean _msgAvailable = false;

  public static final String SLIK = "slik";
  public static final String KAA = "Kaa";

  public PermissionClassifier(DirectoryService kaosDirectoryService,
			      String transportType,
			      Vector actionsForAppeal) {

    _kaosDirectoryService = kaosDirectoryService;
    _transportType = transportType;
    _actionsForAppeal = actionsForAppeal;

    _msgQueue = new Vector();
    // These defaults only affect alternateCheckPermission. checkPermission always asks SLIK and
    // then KAA, whatever the setters were given.
    _firstContact = SLIK;
    _secondContact = KAA;
    // Each wait below uses this many milliseconds, so checkPermission can block for up to 2 ×
    // 15000 = 30000 ms when neither agent replies.
    _timeout = 15000;

    try {
      _transport = CSIFactory.getTransportSupport();
      // The locator and listener are bound under _nickName, so messages addressed to that nickname
      // reach receiveMessage.
      _myLocator = _transport.createLocator(_nickName, null, _transportType);
      _transport.bindMsgListenerToTransport(this, _nickName, _myLocator, _transportType);
      printDebugString("initialize: got transport from factory", 4);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setFirstContact(String contact) {
    _firstContact = contact;
  }

  public void setSecondContact(String contact) {
    _secondContact = contact;
  }

  public void setTimeoutValue(int timeout) {
    _timeout = timeout;
  }

  public Locator getLocatorForAgentNickname(String nickname) {
    System.out.println("permissin classifier: getting locator for: "+nickname);
    DefaultKAoSAgentDescription description =
      (DefaultKAoSAgentDescription) _kaosDirectoryService.createAgentDescription();
    description.setAgentNickname(nickname);
    AgentDescription[] foundServices = null;

    try {
      foundServices = _kaosDirectoryService.search(description);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Only the first match and its first locator are used. When nothing is found, null is
    // returned.
    if (foundServices != null && foundServices.length > 0) {
      Locator[] locators = foundServices[0].getLocators();
      System.out.println("permissin classifier: locator for: "+nickname+" is: "+locators[0]);
      return locators[0];
    }
    else {
      return null;
    }

  }

  /**
   * This method can be used by the KAoS Guard in order to authorize some appealed action.
   * It sends a FailureMessage on the transport to slik, and to Kaa if slik does not reply,
   * and returns the decision.
   * @param action The action to be authorized.
   * @param failureExcpt The original exception that was intercepted
   * @return true if the action was allowed, throw the same KAoSSecurityException failureExcpt if not.
   */
  public boolean checkPermission (ActionInstanceDescription action,
				  KAoSSecurityException failureExcpt) throws KAoSSecurityException {

    // Locators are cached after the first successful lookup. A null result is looked up again on
    // the next call.
    if (_slikLocator == null) {
      _slikLocator = getLocatorForAgentNickname(SLIK);
    }
    if (_kaaLocator == null) {
      _kaaLocator = getLocatorForAgentNickname(KAA);
    }

    FailureMessage fMsg;
    Object obj;
    String reply=null;


    String failurePolicyId = failureExcpt.forbiddingPolicyId;

    System.out.println("permission classifier checkPermission called for policy "+failurePolicyId);
    String actionClassName = action.getActionClassName();
    // Action classes outside the appeal list are denied at once, without contacting any agent.
    if(! _actionsForAppeal.contains(actionClassName)) {
      System.out.println("\n "+actionClassName+
			 " not found in the action list" +
			 "of permission classifier");
      throw failureExcpt;
    }

    fMsg = null; obj = null;
    fMsg = new FailureMessage(PolicyConcepts.NegAuthorizationPolicy,
			      action, failurePolicyId );

    // Replies left over from an earlier call are discarded before asking again.
    synchronized (this) {
      _msgQueue.removeAllElements();
      _msgAvailable = false;
    }
    try {
      System.out.println("sending message to slik...");
      _transport.sendMessageTo( _myLocator,
				_slikLocator,
				_nickName,
				SLIK,
				"request",
				fMsg,
				_transportType);
      System.out.println("sent message to slik.waiting for reply...");
      // The lock must be held before waiting, because receiveMessage takes the same monitor to
      // notify. A reply that arrived before this block stays queued and is read after the wait
      // returns.
      synchronized (this) {
	try {
	  this.wait(_timeout); // got to have a timeout here and do something else	
	}catch(InterruptedException e) {
	}

	// An empty queue covers a timeout, an interrupt and a wakeup with no message. All of them send
	// the same FailureMessage on to Kaa.
	if (_msgQueue.size() == 0) {//timeout
	  System.out.println("slik timeout. sending message to kaa...");
	  _transport.sendMessageTo( _myLocator,
				    _kaaLocator,
				    _nickName,
				    KAA,
				    "request",
				    fMsg,
				    _transportType);
	  System.out.println("sent message to kaa...");
	  try {
	    this.wait(_timeout); // got to have a timeout here and do something else
	  }catch(InterruptedException e) {
	  }
	  
	  if (_msgQueue.size() == 0) {//timeout
	    System.out.println("kaa timeout. rethrowing exception...");
	    // If the handler below catches this, reply is still null and failureExcpt is thrown at the
	    // end, so the caller sees the same exception either way.
	    throw failureExcpt;
	  }
	  else {
	    TransportMessage replyingMessage = (TransportMessage) _msgQueue.remove(0);
	    Object obj2 = MsgUtils.unwrapStringContent(replyingMessage);
	    // Content that is not a String raises ClassCastException. The handler below catches it,
	    // reply stays null and the action is denied.
	    reply = (String)obj2;
	  }
	  
	}
	else {
	  TransportMessage replyingMessage = (TransportMessage) _msgQueue.remove(0);
	  Object obj2 = MsgUtils.unwrapStringContent(replyingMessage);
	  reply = (String)obj2;
	}
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    // reply is null after any send failure, unreadable reply or double timeout. Each of these
    // denies by rethrowing the original exception.
    if (reply == null) {
      throw failureExcpt;
    }
    else if (reply.equals(PolicyActionConcepts.GrantAuthorizationAction())) {
      System.out.println("\n action allowed");
      return true;
    }
    else {
      System.out.println("\n action not allowed");
      throw failureExcpt;
    }
  }

  /**
   * This method can be used by the KAoS Guard in order to authorize some appealed action.
   * It sends a FailureMessage on the transport to the first contact,
   * and retries to the second contact if no reply is received.
   * @param action The action to be authorized.
   * @param failureExcpt The original exception that was intercepted
   * @return true if the action was allowed
   * @throws kaos.core.csi.policy.KAoSSecurityException failureExcpt if the action was not allowed
   */
  public boolean alternateCheckPermission (ActionInstanceDescription action,
					   KAoSSecurityException failureExcpt) throws KAoSSecurityException {

    Locator firstContactLocator=null;
    Locator secondContactLocator=null;



    TransportMessage replyingMessage;
    FailureMessage fMsg;
    Object obj;

    String failurePolicyId = failureExcpt.forbiddingPolicyId;

    System.out.println("permission classifier checkPermission called for policy "+failurePolicyId);
    String actionClassName = action.getActionClassName();
    if(! _actionsForAppeal.contains(actionClassName)) {
      System.out.println("\n "+actionClassName+
			 " not found in the action list" +
			 "of permission classifier");
      throw failureExcpt;
    }

    fMsg = null; obj = null;
    fMsg = new FailureMessage(PolicyConcepts.NegAuthorizationPolicy,
			      action, failurePolicyId );

    // Contacts are looked up on every call, with no caching. A null nickname or an unknown agent
    // skips that contact.
    if (_firstContact != null) {
      firstContactLocator = getLocatorForAgentNickname(_firstContact);
    }
    if (_secondContact != null){
      secondContactLocator = getLocatorForAgentNickname(_secondContact);
    }

    synchronized (this) {
      _msgQueue.removeAllElements();
      _msgAvailable = false;
    }
    if (firstContactLocator != null) {
      try {
	System.out.println("sending message to "+_firstContact);
	_transport.sendMessageTo( _myLocator,
				  firstContactLocator,
				  _nickName,
				  _firstContact,
				  "request",
				  fMsg,
				  _transportType);
	System.out.println("waiting for reply...");
      } catch (Exception e) {
	e.printStackTrace();
      }
      synchronized (this) {
	try {
	  this.wait(_timeout); // got to have a timeout here and do something else
	}catch(InterruptedException e) {
	}
	// The flag is set only by receiveMessage, so a timeout or interrupt leaves it false and the
	// method falls through to the second contact.
	if (_msgAvailable) {
	  _msgAvailable = false;
	  replyingMessage = (TransportMessage) _msgQueue.remove(0);
	  Object obj2 = MsgUtils.unwrapStringContent(replyingMessage);
	  // A first reply always decides. A non-String content raises ClassCastException, which is not
	  // caught here and reaches the caller.
	  if ( !((String)obj2).equals(PolicyActionConcepts.GrantAuthorizationAction())) {
	    System.out.println("\n action not allowed");
	    throw failureExcpt;
	  }
	  else {
	    System.out.println("\n action allowed");
	    return true;
	  }
	}
      }// end synchronized
    }

    // This is reached only when the first contact is missing or sent no reply in time.
    if (secondContactLocator != null) {
      try {
	System.out.println("sending message to "+_secondContact);
	_transport.sendMessageTo( _myLocator,
				  secondContactLocator,
				  _nickName,
				  _secondContact,
				  "request",
				  fMsg,
				  _transportType);
	System.out.println("waiting for reply...");
      } catch (Exception e) {
	e.printStackTrace();
      }
      synchronized (this) {
	try {
	  this.wait(_timeout); // got to have a timeout here and do something else
	}catch(InterruptedException e) {
	}
	if (_msgAvailable) {
	  _msgAvailable = false;
	  replyingMessage = (TransportMessage) _msgQueue.remove(0);
	  Object obj2 = MsgUtils.unwrapStringContent(replyingMessage);
	  if (!((String)obj2).equals(PolicyActionConcepts.GrantAuthorizationAction())) {
	    throw failureExcpt;
	  }
	  else {
	    System.out.println("\n action allowed");
	    return true;
	  }
	}
      }// end synchronized
    }

    System.out.println("\n action not allowed");
    // No contact found, or no reply from either contact, ends in denial.
    throw failureExcpt;
  }

  @Override
  public void receiveMessage(TransportMessage msg) {
    synchronized (this) {
      // The queue and flag are updated under the monitor the check methods wait on. notifyAll
      // wakes the waiting caller.
      _msgQueue.addElement(msg);
      _msgAvailable = true;
      notifyAll();
    }
  }

  /**
   * Logs the given message at the given level.
   * @param msg the message to log
   * @param level the logging level
   */
  protected void printDebugString(String msg,
				  int level) {
    _logger.logMessage(msg, level);
  }
}
