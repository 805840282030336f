/*
 * Runs a policy obligation receiver that turns notification actions into email or text-pager
 * messages and lists each sent one in a NotifyWnd window. start registers the actor, opens the
 * window, gets the query service and starts whichever of the email and pager clients succeed, so
 * it must run before any notification is handled. NotificationAction wraps the two descriptions in
 * a NotifyRequest, and notify builds a NotifyAction from it. sendNotification then reads mode,
 * focus and recipient from that action's properties, resolves an address through the query service
 * and sends.
 */
package kaos.core.csi.usecase.policy;

import java.util.Hashtable;
import java.util.Iterator;

import javax.mail.MessagingException;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.request.ObligationRequestReceiverImpl;
import kaos.notification.NotifyAction;
import kaos.notification.NotifyRequest;
import kaos.notification.email.EmailClient;
import kaos.notification.gui.NotifyWnd;
import kaos.notification.ontologies.NotifiableHumanConcepts;
import kaos.notification.ontologies.NotificationActionConcepts;
import kaos.notification.ontologies.NotificationEntityConcepts;
import kaos.notification.ontologies.NotificationEntityInstances;
import kaos.notification.pager.PagerClient;

/**
 * Simple actor the sends notifications based on policy notification actions.  When activated this
 * actor starts up a GUI.  As notifications are sent, they are listed in the GUI.
 * 
 *
 */
public class ObligationActorForNotificationAction extends ObligationRequestReceiverImpl
{
	/**
	 * Set only if its constructor succeeded in start; stays null when that mode failed to start.
	 */
	protected EmailClient _emailClient = null;
	protected PagerClient _pagerClient = null;
	protected Hashtable _sentNotifications = null;

	protected NotifyWnd _notifyWnd = null;
	/**
	 * Query service from CSIFactory, used to look up a recipient's address for the chosen mode.
	 */
	protected QueryState _queryState = null;
	
    public ObligationActorForNotificationAction(String[] args) throws Exception
    {
        super(args);
    }

    public void start() throws Exception
    {
        boolean emailStatus = false;
        boolean pagerStatus = false;
        
        // Marks the actor as a notification agent; this is done before registerWithKAoS is called.
        _actorDesc.setEntityOntologicalType(NotificationEntityConcepts.NotificationAgent());
        registerWithKAoS();
        
        _sentNotifications = new Hashtable();

        _notifyWnd = new NotifyWnd();

        // Check to see if Query service is available
        try
        {
            _notifyWnd.setStatus("Registered with KAoS...");
            // Without a query service no address can be resolved, so a failure here deregisters
            // the actor and rethrows, aborting start.
            _queryState = CSIFactory.getQueryState();
        }
        catch (Exception e)
        {
            _notifyWnd.setStatus("Obtaining Query service failed!");
            logMessage("\n\n\t*** Failed to obtain Query service. ", e, 3);
            removeAgent();
            throw e;
        }
        
        _notifyWnd.setStatus("Initializing notification modes...");

        // Attempt to start notification modes
        try
        {
            // Each mode is tried on its own: a failure is logged and leaves that client null
            // instead of stopping start.
            _emailClient = new EmailClient();
            emailStatus = true;
        }
        catch (Exception e)
        {
        	logMessage("\n\n\t***Error starting email mode.", e, 4);
        }

        try
        {
        	_pagerClient = new PagerClient();
            pagerStatus = true;
        }
        catch (Exception e)
        {
        	logMessage("\n\n\t***Error starting pager mode.", e, 4);
        }
        
        // Throws only when neither mode started; one working mode is enough to go on.
        if (!emailStatus && !pagerStatus)
        {
            _notifyWnd.setStatus("Notification modes failed to initialize.");
            logMessage("\n\n\t***Notification modes failed to initialize!", 3);
            removeAgent();
            throw new Exception("***Notification modes failed to initialized.  Terminating...");
        }

        _notifyWnd.setStatus("Ready.");
    }

    /**
     * The NotifyRequest constructor takes the notify description first and the obligation second,
     * the reverse of this method's parameter order.
     */
    public void NotificationAction(ActionInstanceDescription obligationAID, 
    							   ActionInstanceDescription notifyAID) 
    {
		NotifyRequest nr = new NotifyRequest(notifyAID, obligationAID);
		this.notify(nr);
    }
    
    /**
     * An overload distinct from the no-argument Object.notify; a null request, or one without a
     * notify action description, is logged and dropped.
     */
    private void notify(NotifyRequest notifyRequest) 
    {
      if (notifyRequest == null)
          return; // null request, do nothing
      
      logMessage("notify: received\n\n\tNotifyRequest:\n"+notifyRequest, 4);

      ActionInstanceDescription notificationAID = notifyRequest.get_notifyAction();
      if (notificationAID == null) {
          logMessage("notify: AID for notify Action is null! No notifications will be sent...", 4);
          return;
      }
      logMessage("notify: obligation AID: \n\tNotification Action:"+notificationAID, 4);

      NotifyAction na = new NotifyAction(notificationAID, notifyRequest);
      
      logMessage("notify: NotifyAction\n\t"+na, 4);
      sendNotification(na);
    }

    private void sendNotification(NotifyAction na) 
    {
        logMessage("sendNotification: got: "+na, 4);
        
        // Each of the three properties may be absent; when one is present, only the first of its
        // values is used and the rest are ignored.
        OntPropertyDescription recipientProp = 
        	na._notifyActionID.getProperty(
        		NotificationActionConcepts.hasRecipientRestriction()
        	);
        OntPropertyDescription modeProp =
        	na._notifyActionID.getProperty(
        		NotificationActionConcepts.hasNotificationMode()
        	);
        OntPropertyDescription focusProp = 
        	na._notifyActionID.getProperty(
        		NotificationActionConcepts.hasFocusOfAttention()
        	);
        
        logMessage("sendNotification: \nrecipientProp:\n\t"+recipientProp+"\nmodeProp:"+
                   "\n\t"+modeProp+"\nfocusProp:\n\t"+focusProp, 4);
        if (modeProp != null) {
            Iterator values = modeProp.getValues().iterator();
            if (values.hasNext()) {
                na._mode = (String) values.next();
            }
        }
        if (focusProp != null) {
            Iterator values = focusProp.getValues().iterator();
            if (values.hasNext()) {
                na._focusOfAttention = (String) values.next();
            }
        }
        if (recipientProp != null) {
            Iterator values = recipientProp.getValues().iterator();
            if (values.hasNext()) {
                na._recipientID = (String) values.next();
            }
        }
        if (na._recipientID != null) {
            na._recipientAddress = 
            	getRecipientAddress(na._recipientID, na._mode);
        }
        boolean shiftToPrimary = false;
        // A focus of attention equal to ShiftToPrimary sets the flag that both clients receive as
        // their last argument.
        if ((na._focusOfAttention!=null)&&na._focusOfAttention.equals(NotificationEntityInstances.ShiftToPrimary()))
        {
            shiftToPrimary = true;
        }
        
        try
        {
            // The mode is matched by a substring found after its first character; a mode naming
            // neither Email nor TextPager sends nothing.
            if (na._mode.indexOf("Email") > 0)
            {
            	// If email mode did not start, _emailClient is null and nothing is sent.
            	if (_emailClient == null)
            	{
            		logMessage("sendNotification: email mode is not available; notification not sent.", 3);
            		return;
            	}
            	// Sent with get_subject(false) and get_body(false); if send throws
            	// MessagingException, the window entry below is skipped and the error is printed.
            	_emailClient.send(
           			na._recipientAddress, 
           			na.get_subject(false),	
           			na.get_body(false),
           			shiftToPrimary
           		);            
                _notifyWnd.addSentNotification("Email", na._recipientAddress, na.get_subject(false));
            }
            else if (na._mode.indexOf("TextPager") > 0)
            {
                // The pager gets get_subject(true) and get_body(true), while the window entry
                // still records the get_subject(false) form.
                _pagerClient.send(
               		na._recipientAddress, 
               		na.get_subject(true),
               		na.get_body(true),
               		shiftToPrimary
               	);            
                _notifyWnd.addSentNotification("Text Pager", na._recipientAddress, na.get_subject(false));
            }
        }
        catch (MessagingException e)
        {
            e.printStackTrace();
        }
    }
  
    private String getRecipientAddress(String recipientID, String mode) 
    {
        // The recipient ID is the fallback: if the lookup throws, it is returned unchanged. For
        // example, a mode with TextPager after its first character queries the text pager address
        // property for that recipient.
        String address = recipientID;
        try {  
            String prop = null;
            if (mode.indexOf("Email") > 0) {
                prop = NotifiableHumanConcepts.hasEmailAddress();
            }
            else if (mode.indexOf("InstantMessage") > 0) {
                prop = NotifiableHumanConcepts.hasInstantMessageAddress();
            }
            else if (mode.indexOf("TextPager") > 0) {
                prop = NotifiableHumanConcepts.hasTextPagerAddress();
            }
            address = _queryState.getUniqueValueForProperty(prop, recipientID);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return address;
    }
  
    private void removeAgent() 
    {
        // Any deregistration error is printed, not thrown, so start still rethrows its own
        // exception.
        logMessage("Shutdown requested. Deregistering from KAoS, disconnecting the service.", 4);

        try
        {
            deregisterFromKAoS();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) 
    {
        ObligationActorForNotificationAction actor = null;
        try
        {
            actor = new ObligationActorForNotificationAction(args);
            // Any failure in construction or start is printed and main returns without retrying.
            actor.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }
}
