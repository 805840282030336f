package kaos.notification;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.TransportMessage;
import javax.mail.MessagingException;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.policy.ObligationActionDescription;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.policy.enforcement.Enforcer;
import kaos.core.csi.policy.enforcement.EnforcerManager;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.request.ObligationRequestReceiverImpl;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.MsgUtils;
import kaos.notification.email.EmailClient;
import kaos.notification.gui.NotifyWnd;
import kaos.notification.im.JabberClient;
import kaos.notification.ontologies.NotifiableHumanConcepts;
import kaos.notification.ontologies.NotificationActionConcepts;
import kaos.notification.ontologies.NotificationEntityConcepts;
import kaos.notification.ontologies.NotificationEntityInstances;
import kaos.notification.pager.PagerClient;

/**
 * The NotifyAgent is a KAoS agent that is capable of receiving directives
 * and alerts and sending them on to humans with an appropriate mode based 
 * on the preferences specified in the ontology.
 */
@SuppressWarnings("unchecked")
public class NotifyAgent extends ObligationRequestReceiverImpl 
			implements Enforcer {

	public static final String TRANSPORT_PROPERTY_KEY = "agent.msgtransport";
	
	public static final String LOCAL_HOST = "localhost";

	public static final String DEFAULT_PORT = "3300";

	protected EmailClient _emailClient = null;
	protected JabberClient _imClient = null;
	protected PagerClient _pagerClient = null;
	
	protected Hashtable _sentNotifications = null;

	protected NotifyWnd _notifyWnd = null;

	protected QueryState _queryState = null;
	
	protected PolicyChecking _policyChecking;

	protected Vector _controlledActions = null;

	protected Vector _policyTriggerActions = null;

	protected boolean _enforcerEnabled = true;

	/**
	 * Initialize the NotifyAgent members
	 *
	 */
	public NotifyAgent(String [] args) throws Exception {
		super(args);
	}
	
	/**
	 * Return the Actions this enforcer controls
	 */
	public Set<String> getOntologicalAttributes(){
		// The attributes are kept in a Vector, so they are handed out as a Set copy.
		return (_controlledActions == null) ? null : new java.util.HashSet<String>(_controlledActions);
	}
	
	public void addOntologicalAttribute(String ontAttribute) {
		if (_controlledActions == null) {
			_controlledActions = new Vector();
		}
		if (!_controlledActions.contains(ontAttribute)) {
			_controlledActions.add(ontAttribute);
		} 
	}
	  
	public void setOntologicalConcepts(Vector concepts){
		_controlledActions = concepts;
	}


	/**
	 * Get the name of the enforcer (derived from the owner's nickname)
	 *
	 */
	public String getName() {
		return _actorDesc.getAgentNickname() + "-Enforcer";
	}

	/**
	 * Set the name of the enforcer
	 */
	public void setName(String name) {
		// The name is applied only when no nickname has been set yet; an existing nickname is
		// never overwritten.
		if (_actorDesc.getAgentNickname() == null) {
			_actorDesc.setAgentNickname(name);
		}
	}

	/**
	 * Sets the enabledStatus of this enforcer.
	 *
	 * @param status
	 */
	public void setEnabledStatus(boolean status) {
		_enforcerEnabled = status;
	}

	/**
	 * Returns the enabledStatus of this enforcer.
	 */
	public boolean getEnabledStatus() {
		return _enforcerEnabled;
	}

	public void setProperties(ServiceProperties props) {
	}
	
	/**
	 * Add an action that our NotifyAgent(as a whole) should treat as
	 * enforcible.(e.g., in addition to any actions controlled by our trigger actions)
	 * This method effectively turns on an enforcer for the specified action class,
	 * so that whenever one of its instances is triggered, we will be notified.
	 *
	 * @param actionClassDaml The class to enforce firing for
	 */
	public void addEnforcedAction(String actionClassDaml) {
		// The action is added even if it is already present, unlike in addOntologicalAttribute.
		// _controlledActions must be non-null, which start() ensures.
		_controlledActions.add(actionClassDaml);

		OntClassDescription baDesc = new OntClassDescription(actionClassDaml);
		baDesc.setMainSuperClassName(actionClassDaml);
		EnforcerManager polEnforcement = null;
		try {
			CSIFactory.setCurrentTransport(_preferredTransportName);
			polEnforcement = CSIFactory.getPolicyEnforcement();
		} catch (Exception e) {
			e.printStackTrace();
			if (_logger.isEnabledFor(3)) 
				_logger.logMessage(
					".addEnforcedAction: " +
					"Unable to obtain a reference to the EnforcerManager to register for action: " +
					actionClassDaml,3);
			return;
		}
		// If the EnforcerManager could not be obtained, the method returns early and the enabled
		// flag is left as it was.
		if (polEnforcement.registerComponent(this)) {
			_enforcerEnabled = true;
		}
	}
	
	/**
	 * This is called by the notify agent to handle the case when an action
	 * occurs that is a trigger for a notification, and now might have the
	 * potential to have some assoicated notification
	 */
	public boolean checkObligations(ActionInstanceDescription aid) {
		// Default for the Notification agent is that we will always
		//   do the notifications.
		return true;
	}

	/**
	 * Creates and starts a NotifyAgent.
	 */
	public static void main(String[] args) {
		NotifyAgent na = null;
		try {
			na = new NotifyAgent(args);
			na.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() throws Exception {
		// Both vectors are replaced here, so any attributes added before start() are discarded.
		// addEnforcedAction below depends on _controlledActions being non-null.
		_controlledActions = new Vector();
		_policyTriggerActions = new Vector();
		_actorDesc.setEntityOntologicalType(
			NotificationEntityConcepts.NotificationAgent());
		// Registration must precede the transport lookups. On failure, removeAgent deregisters the
		// agent before the exception is rethrown.
		registerWithKAoS();

		_sentNotifications = new Hashtable();
		_notifyWnd = new NotifyWnd();
		try {
			_notifyWnd.setStatus("Registered with KAoS...");
			CSIFactory.setCurrentTransport(_preferredTransportName);
			_queryState = CSIFactory.getQueryState();
			_policyChecking = CSIFactory.getPolicyChecking();
		} catch (Exception e) {
			_notifyWnd.setStatus("Obtaining Query service failed!");
			logMessage("Failed to obtain Query service.",e,1);
			removeAgent();
			throw e;
		}

		// Set up this notify agent to receive any notification action
		addEnforcedAction(NotificationActionConcepts.NotificationAction());

		_notifyWnd.setStatus("initializing notification modes...");

		// Set up the e-mail mode
		try {
			// E-mail and pager setup failures are only logged. A later send in that mode then
			// fails with a NullPointerException on the missing client.
			_emailClient = new EmailClient();
		} catch (Exception e) {
			logMessage("error starting email mode.", e, 4);
		}

		// Set up the pager mode
		try {
			_pagerClient = new PagerClient();
		} catch (Exception e) {
			logMessage("error starting pager mode.", e, 4);
		}

		// Set up the instant message mode (server and account from the kaos.jabber.* settings)
		try {
			_imClient = new JabberClient();
		} catch (Exception e) {
			logMessage("error starting instant message mode.", e, 4);
		}

		_notifyWnd.setStatus("ready.");
	}

	protected void removeAgentFromKAoS() {
		try {
			_registration.deregisterEntity(_actorDesc);
		} catch (Exception e) {e.printStackTrace();}
	}

	protected void removeAgent() {
		logMessage("Shutdown requested. Disconnecting IM client.", 4);
		if (_imClient != null)
			_imClient.disconnect();

		removeAgentFromKAoS();
	}

	/**
	 * A NotifyRequest sent to this agent directly (as TestMonitor does) is carried out; every other
	 * message goes to the obligation request receiver.
	 */
	public void receiveMessage(TransportMessage transportMsg) {
		Object content = MsgUtils.unwrapObjectContent(transportMsg);
		if (content instanceof NotifyRequest) {
			notify((NotifyRequest) content);
			return;
		}
		super.receiveMessage(transportMsg);
	}

	/**
	 * Dispatch on Notification Action
	 */
	public void NotificationAction(ActionInstanceDescription obligationAID,
									ActionInstanceDescription triggerAID) {
		notify(new NotifyRequest(triggerAID,obligationAID));
	}

	/**
	 * Handle the actual notification
	 *
	 * @param nReq the collected notification request information
	 */
	public void notify(NotifyRequest nReq) {
		if (nReq == null) return;
		if (_logger.isEnabledFor(4))
			_logger.logMessage("notify: received\n\n\tNotifyRequest:\n" +
								nReq,4);
				
		
		// Send directly when the request names both recipient and mode
		if(nReq.get_recipient()!=null && nReq.get_mode()!=null){
			// This direct send does not end the method. The obligation-driven notifications below
			// still run, so a request that names a recipient and mode can be delivered more than
			// once.
			sendDefaultNotification(nReq);
		}


		// 4 cases:
		//  1) nReq has no notifyAction, trigger policies have no notify policies,
		//  2) nReq has notifyAction, trigger policies have no notify policies,
		//  3) nReq has notifyAction, trigger policies have notify policies,
		//  4) nReq has no notifyAction, trigger policies have notify policies,
		List <ObligationActionDescription> notifyAIDs = null;
		// An explicit notify action on the request takes precedence. Obligations for the trigger
		// are consulted only when the request has none.
		if (nReq.get_notifyAction() != null) {
			// cases 2 and 3
			notifyAIDs = new Vector();
			notifyAIDs.add((ObligationActionDescription) nReq.get_notifyAction());
		} else {
			// cases 1 and 4
			notifyAIDs = getObligedNotifyActions(nReq.get_triggerAction());
		}

		if (_logger.isEnabledFor(4)) {
			_logger.logMessage("notify: notifyAIDs\n\t" + notifyAIDs, 4);
		}

		// send notifications
		Iterator notifyIter = notifyAIDs.iterator();
		while(notifyIter.hasNext()){
			ActionInstanceDescription notifyAID = (ObligationActionDescription) notifyIter.next();

			NotifyAction na = new NotifyAction(notifyAID,nReq);
			if (_logger.isEnabledFor(4)) {
				_logger.logMessage("notify: NotifyAction\n\t" + na, 4);
			}
			sendNotification(na);
		}
	}



	/*
	 * Return the set notify actions obliged, modified with recipient and presence
	 * and aggregated with any other obliged notifies
	 */
	private List <ObligationActionDescription> getObligedNotifyActions(ActionInstanceDescription aid) {
		// checkObligations currently always returns true, so this early exit is never taken.
		if(!checkObligations(aid)){
			return new Vector();
		}

		// collect the notify actions
		List <ObligationActionDescription> obligNotifyActionVector = null;

		try {
			// If the lookup throws, the exception is printed and the list stays null. The method
			// then treats the trigger as having no obligations, not as a failure.
			obligNotifyActionVector = _policyChecking.getObligationsForTriggerCondition(aid, null);
		} catch (ServiceFailure e) {
			e.printStackTrace();
		} catch (ObligationViolationException e) {
			e.printStackTrace();
		}

		// Nothing obliged
		if (obligNotifyActionVector == null) {
			return new Vector();
		}
	
		logMessage("Got "
				+ obligNotifyActionVector.size() + " obliged notify actions.",
				4);

		// For each obliged notify action:
		//    -- Copy the recipient restriction from the trigger
		//    -- Check for presence of the recipient if there is one
		//    -- Check whether any other obligations stipulate additional notify actions
		Set seenRecipients = new HashSet();
		for(int n = 0; n < obligNotifyActionVector.size(); n++){
			ActionInstanceDescription notifyAID =
			obligNotifyActionVector.get(n);
			// Copy recipient restriction to obligation action
			copyActionRecipient(aid, notifyAID);
			
			// Add the presence constraint for the recipient (if we have one)
			addRecipientPresence(notifyAID);

			// Check whether there are any notification policies that modify
			// the notify action itself
			if(checkObligations(notifyAID)){
				// Get the obligations triggered by the notify action itself
				List <ObligationActionDescription> notifyModifiers = null;
				try {
					notifyModifiers = _policyChecking.getObligationsForTriggerCondition(notifyAID, null);
				} catch (ServiceFailure e1) {
					e1.printStackTrace();
				} catch (ObligationViolationException e) {
					e.printStackTrace();
				}
				
				if(notifyModifiers == null)
				{
					notifyModifiers = new Vector<ObligationActionDescription>();
				}

				// Aggregate the results of any notify actions on the notify action
				// and append those for new recipients
				Vector newNotifications = aggregateNotifyActions(notifyAID, notifyModifiers);
				// The new actions are appended to the list being iterated, and the loop re-reads
				// size() each pass. So appended actions are processed in turn, and their own
				// modifiers are expanded as well. An action is appended only once per recipient set.
				for (Object newNotify : newNotifications) {
					OntPropertyDescription newRecProp = ((ActionInstanceDescription) newNotify)
						.getProperty(NotificationActionConcepts.hasRecipientRestriction());
					if (seenRecipients.add(new HashSet(newRecProp.getValues())))
						obligNotifyActionVector.add((ObligationActionDescription) newNotify);
				}
			}
		}

		return obligNotifyActionVector;
	}


	/*
	 * Currently returns the specified AID unchanged.
	 */
	private ActionInstanceDescription setActorToNotifyAgent(ActionInstanceDescription notifyAID) {
		return notifyAID;

	}

	/*
	 * Copy the severity property from the source to the target.
	 *
	 *@param sourceAID the AID to copy the severity property from
	 *@param targetAID the AID to add the severity property to.
	 */
	private void copyActionSeverity(ActionInstanceDescription sourceAID,
			ActionInstanceDescription targetAID){
		OntPropertyDescription sevProp =
		sourceAID.getProperty(NotificationActionConcepts.hasSeverity());
		if(sevProp != null)
			targetAID.addProperty(sevProp);
	}

	/*
	 * Copy the recipient property from the source to the target.
	 *
	 *@param sourceAID the AID to copy the recipient property from
	 *@param targetAID the AID to add the recipient property to.
	 */
	private void copyActionRecipient(ActionInstanceDescription sourceAID,
			ActionInstanceDescription targetAID){
		OntPropertyDescription recProp =
			sourceAID.getProperty(NotificationActionConcepts.hasRecipientRestriction());
		if(recProp != null)
		{
			targetAID.addProperty(recProp);
		}
	}
	/*
	 * If an Instant Messaging client is running, determine the recipient
	 * presence and add the appropriate hasRecipientPresenceRestriction
	 *
	 * @param notifyAID the notification AID to add the property to.
	 */
	private void addRecipientPresence(ActionInstanceDescription notifyAID){
		if(_imClient != null){
			OntPropertyDescription recProp =
				notifyAID.getProperty(NotificationActionConcepts.hasRecipientRestriction());

			if(recProp != null){
				Set recipientSet = recProp.getValues();
				Iterator rIter = recipientSet.iterator();
				if(rIter.hasNext()){
					try{
						String recipientStr =(String) rIter.next();
						
						String recipientIMAddr =
							getRecipientAddress(recipientStr,NotificationEntityInstances.InstantMessage());

						String presence = _imClient.checkPresence(recipientIMAddr);

						OntPropertyDescription presenceProp =
							new OntPropertyDescriptionImpl(NotificationActionConcepts.hasRecipientPresenceRestriction());
						// Any presence other than exactly "available" is recorded as OnCall. Only
						// the first recipient's presence is checked, and a failed lookup adds no
						// presence property at all.
						if(presence.equals("available")){
							presenceProp.addValue(NotificationEntityInstances.Present());
						}else{
							presenceProp.addValue(NotificationEntityInstances.OnCall());
						}
						notifyAID.addProperty(presenceProp);
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	/*
	 * Merge properties from notify actions that target the same recipients into the
	 * trigger notify action, and collect those that name other recipients.
	 *
	 * @param notifyAID the notify action from the trigger to aggregate new ones with
	 * @param notifyModifiers new notify actions specified to change the notify action
	 * @return the notify actions for recipients not already covered by notifyAID
	 */
	private Vector aggregateNotifyActions(ActionInstanceDescription notifyAID,
			List <ObligationActionDescription> notifyModifiers) {
		Vector newRecipients = new Vector();
		OntPropertyDescription recipientProp =
			notifyAID.getProperty(NotificationActionConcepts.hasRecipientRestriction());

		for(int n = 0; n < notifyModifiers.size(); n++){

			ActionInstanceDescription modAID =
				 notifyModifiers.get(n);

			OntPropertyDescription modRecProp =
				modAID.getProperty(NotificationActionConcepts.hasRecipientRestriction());


			// A modifier whose recipients are all already in the trigger's recipient set is merged
			// into notifyAID. Any modifier naming at least one other recipient becomes a separate
			// notify action. If notifyAID has no recipient property, any modifier naming
			// recipients becomes a separate notify action.
			if ((modRecProp != null) && (recipientProp == null || !recipientProp.getValues().containsAll(modRecProp.getValues()))) {
				// Differing recipients are returned as new notify actions
				newRecipients.add(modAID);

			} else {
				// All other properties are just copied into the notify action
				Set modPropsSet = modAID.getProperties();
				Iterator modProps = modPropsSet.iterator();

				while(modProps.hasNext()){
					
					OntPropertyDescription modProp = (OntPropertyDescription) modProps.next(); 
					notifyAID.addProperty(modProp);

					
				}
			}

		}
		return newRecipients;
	}

	/*
	 * Handed the complete notification action with recipient, focus of attenation
	 * and (possibly) choice of mode for the notification.
	 *
	 * @param nAction the complete notification specification to process
	 */
	private void sendNotification(NotifyAction nAction) {
		// Get recipient, modality, and focus of attention
		OntPropertyDescription recipientProp =
			nAction._notifyActionID.getProperty(NotificationActionConcepts.hasRecipientRestriction());
		OntPropertyDescription modeProp =
			nAction._notifyActionID.getProperty(NotificationActionConcepts.hasNotificationMode());
		OntPropertyDescription focusProp =
			nAction._notifyActionID.getProperty(NotificationActionConcepts.hasFocusOfAttention());

		if (_logger.isEnabledFor(4)) {
			_logger.logMessage("sendNotification: \nrecipientProp:\n\t" + recipientProp
					+ "\nmodeProp:\n\t" + modeProp + "\nfocusProp:\n\t" + focusProp, 4);
		}

		// Take the first value of each property that is present
		if(modeProp != null){
			Set modeSet = modeProp.getValues();
			Iterator mIter = modeSet.iterator();
			
			if(mIter.hasNext()){
				nAction._mode =(String) mIter.next();
			}
		}

		if(focusProp != null){
			Set foaSet = focusProp.getValues();
				Iterator fIter = foaSet.iterator();
				
				if(fIter.hasNext()){
					nAction._focusOfAttention =(String) fIter.next();
				}
		

		}

		if(recipientProp != null){
			Set recipientSet = recipientProp.getValues();
			Iterator rIter = recipientSet.iterator();
			
			if(rIter.hasNext()){
				String recipientStr =(String) rIter.next();
				nAction._recipientID = recipientStr;
			}
		}

		// Get the recipient address
		if (nAction._recipientID != null) {
			// _mode may still be null here if no mode property was present. In that case
			// getRecipientAddress catches the resulting exception and returns the recipient ID
			// unchanged.
			nAction._recipientAddress = getRecipientAddress(nAction._recipientID, nAction._mode);
		}

		// Send the notification
		boolean priamryFocus = false;
		// Only the ShiftToPrimary focus sets the primary flag. That flag makes IM messages go out
		// as "chat" instead of "normal", and it is passed through to the e-mail and pager clients.
		if(nAction._focusOfAttention != null
				&& nAction._focusOfAttention 
				.equals(NotificationEntityInstances.ShiftToPrimary())){
			priamryFocus = true;
		}

		try{
			// indexOf(...) > 0 matches a mode name only when it follows at least one character,
			// such as a namespace prefix ending in '#'; a bare "Email" at position 0 is not
			// matched. If no branch matches, nothing is sent and no error is raised.
			if ((nAction._mode.indexOf("Email") > 0) || ((_imClient == null) && (nAction._mode.indexOf("InstantMessage") > 0)) ) {
				_emailClient.send(nAction._recipientAddress,
						nAction.get_subject(false),
						nAction.get_body(false),priamryFocus);
				_notifyWnd.addSentNotification("Email", nAction._recipientAddress,
						nAction.get_subject(false));
			} else if ((nAction._mode.indexOf("InstantMessage") > 0) && (_imClient != null)) {
				String imMsgType = "normal";
				if(priamryFocus){
					imMsgType = "chat";
				}
				_imClient.send(nAction._recipientAddress,
						nAction.get_subject(false),
						nAction.get_body(false), imMsgType);
				_notifyWnd.addSentNotification("Instant Messsage", nAction._recipientAddress,
						nAction.get_subject(false));
			} else if (nAction._mode.indexOf("TextPager") > 0) {
				// Pager sends use the get_subject(true) and get_body(true) variants, while the
				// sent-log entry below uses get_subject(false).
				_pagerClient.send(nAction._recipientAddress,
						nAction.get_subject(true),
						nAction.get_body(true), priamryFocus);
				_notifyWnd.addSentNotification("Text Pager", nAction._recipientAddress,
						nAction.get_subject(false));
			}
		}catch(MessagingException e){
			e.printStackTrace();
		}
	}

	/*
	 * Get the address that corresponds to the specified mode for the
	 * recipient.
	 *
	 * @param recipientID the recipient name
	 * @param mode the mode to return the address for
	 * @return the address corresponding to the specified mode
	 */
	private String getRecipientAddress(String recipientID, String mode){
		String recipientAddr = recipientID;
		try{
			String recipientAddrPropertyStr = null;
			if (mode.indexOf("Email") > 0) {
				recipientAddrPropertyStr = NotifiableHumanConcepts.hasEmailAddress();
			} else if (mode.indexOf("InstantMessage") > 0) {
				recipientAddrPropertyStr = NotifiableHumanConcepts.hasInstantMessageAddress();
			} else if (mode.indexOf("TextPager") > 0) {
				recipientAddrPropertyStr = NotifiableHumanConcepts.hasTextPagerAddress();
			}

			// If mode matched none of the three kinds, a null property name is passed here. The
			// original recipientID is kept as the address when this call throws or finds none
			// (a plain address).
			String foundAddr = _queryState.getUniqueValueForProperty(recipientAddrPropertyStr,recipientID);
			if (foundAddr != null)
				recipientAddr = foundAddr;

			System.out.println(recipientAddr);
		}catch(Exception e1){
			e1.printStackTrace();
		}
		return recipientAddr;
	}
	
	
	/*
	 * Sends the notification directly to the recipient and mode named in
	 * the request, resolving the address first if the recipient is a URI.
	 *
	 * @param nReq the request for notification
	 *
	 */
	protected void sendDefaultNotification(NotifyRequest nReq){
		String recAddr = null;
		if(recipientIsURI(nReq)){
			try{
				String recipientAddrPropertyStr = null;
				if (nReq.get_mode().indexOf("Email") > 0) {
					recipientAddrPropertyStr = NotifiableHumanConcepts.hasEmailAddress();
				} else if (nReq.get_mode().indexOf("InstantMessage") > 0) {
					recipientAddrPropertyStr = NotifiableHumanConcepts.hasInstantMessageAddress();
				} else if (nReq.get_mode().indexOf("TextPager") > 0) {
					recipientAddrPropertyStr = NotifiableHumanConcepts.hasTextPagerAddress();
				}
	
				recAddr = _queryState.getUniqueValueForProperty(recipientAddrPropertyStr,nReq.get_recipient());
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}else{
			recAddr = nReq.get_recipient();
		}

		try{
			boolean sent = true;
			if ((nReq.get_mode().indexOf("Email") > 0) || ((_imClient == null) && (nReq.get_mode().indexOf("InstantMessage") > 0)) ) {
				_emailClient.send(recAddr,
									nReq.get_subject(false),
									nReq.get_body(false),false);
			} else if ((nReq.get_mode().indexOf("InstantMessage") > 0) && (_imClient != null)) {
				_imClient.send(recAddr,
						nReq.get_subject(false),
						nReq.get_body(false),
						"chat");
			} else if (nReq.get_mode().indexOf("TextPager") > 0) {
				_pagerClient.send(recAddr,
									nReq.get_subject(true),
									nReq.get_body(true),false);
			}else{
				sent = false;
			}
			if (sent) {
				// The sent log shows the part of the mode after the last '#', for example
				// "ns#Email" is logged as "Email". A mode with no '#' is logged as an empty label.
				int hashIdx = nReq.get_mode().lastIndexOf('#');
				String modeUsed = (hashIdx == -1) ? "" :
									nReq.get_mode().substring(hashIdx+1);
				_notifyWnd.addSentNotification(modeUsed,recAddr,nReq.get_subject(false));
			}
		}catch(MessagingException e){
			e.printStackTrace();
		}
	}

	/**
	 * Records a policy trigger condition for notification.
	 *
	 * @param triggerCondition the policy action class representing the trggering event for notification
	 */
	public void updateTriggerCondition(OntClassDescription triggerCondition){
		// Just keep a list of all notify triggers
		_policyTriggerActions.add(triggerCondition);
	}

	/*
	 * Determines if the specified notification request has a short e-mail address
	 * specified instead of a URI.
	 *
	 * @param nReq the notification request to check
	 * @return true if recipient is a URI, false if an address
	 */
	protected boolean recipientIsURI(NotifyRequest nReq){
		String recStr = nReq.get_recipient();
		if(recStr.startsWith("http://") 
				||	recStr.startsWith("urn:")){
			 return true;
		}
		return false;
	}
	
	/**
	 * Without the transport system property, or on any lookup failure, the UUID itself is returned
	 * as the nickname.
	 */
	public static String lookupAgentNickname(String agentUUID) {
		String transportName = System.getProperty(TRANSPORT_PROPERTY_KEY);
		if (transportName == null) {
			return agentUUID;
		} else {
			try {
			CSIFactory.setCurrentTransport(transportName);
			QueryRegistration query = CSIFactory.getQueryRegistration();
			KAoSAgentDescription receiverDesc = query.getActor(agentUUID);
			return receiverDesc.getAgentNickname();
			} catch (Exception e) {
				return agentUUID;
			}
		}
	}

	public void setSubclassesForAttribute(String ontAttribute, Set<String> subclasses) {
	}

	public Set<String> getSubclassesForAttribute(String ontAttribute) {
		return null;
	}

}
