package kaos.notification;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntPropertyDescription;
import kaos.notification.ontologies.NotificationActionConcepts;
import kaos.ontology.vocabulary.ActionStatusConcepts;

/**
 * Holds what a notification is about (the trigger action) and how to deliver it: an explicit
 * notify action, or a subject, body, recipient and mode. Every field may be null.
 */
public class NotifyRequest implements Serializable {

	/**
	 * Fixed so serialized requests stay compatible while the field layout matches.
	 */
	private static final long serialVersionUID = -3883551846191767628L;
	private ActionInstanceDescription _triggerAction;
	private ActionInstanceDescription _notifyAction;
	private String _subject = null;
	private String _body = null;
	private String _recipient = null;
    private String _mode = null;

	
	public NotifyRequest(ActionInstanceDescription triggerAction) {
		init(triggerAction, null, null, null, null, null);
	}
	
	public NotifyRequest(ActionInstanceDescription triggerAction,
			String subject,
			String body) {
		init(triggerAction, null, subject, body, null, null);	
	}

    public NotifyRequest(ActionInstanceDescription triggerAction,
            String subject,
            String body,
            String recipient) {
        init(triggerAction, null, subject, body, recipient, null);  
    }

    public NotifyRequest(ActionInstanceDescription triggerAction,
            String subject,
            String body,
            String recipient,
            String mode) {
        init(triggerAction, null, subject, body, recipient, mode);  
    }

	
	public NotifyRequest(ActionInstanceDescription triggerAction,
							ActionInstanceDescription notifyAction) {
		init(triggerAction, notifyAction, null, null, null, null);
	}
	
	public NotifyRequest(ActionInstanceDescription triggerAction,
			ActionInstanceDescription notifyAction,
			String subject,
			String body) {
		init(triggerAction, notifyAction, subject, body, null, null);
	}

    public NotifyRequest(ActionInstanceDescription triggerAction,
            ActionInstanceDescription notifyAction,
            String subject,
            String body,
            String recipient) {
        init(triggerAction, notifyAction, subject, body, recipient, null);
    }
    
    public NotifyRequest(ActionInstanceDescription triggerAction,
            ActionInstanceDescription notifyAction,
            String subject,
            String body,
            String recipient,
            String mode) {
        init(triggerAction, notifyAction, subject, body, recipient, mode);
    }
	
	/**
	 * Single assignment point shared by all constructors; arguments a constructor does not take
	 * are passed as null.
	 */
	private void init (ActionInstanceDescription triggerAction, 
							ActionInstanceDescription notifyAction,
							String subject, String body, String recipient, String mode) {
		_triggerAction = triggerAction;
		_notifyAction = notifyAction;
		_subject = subject;
		_body = body;
        _recipient = recipient;
        _mode = mode;
	}
	
	
    /**
     * Get the body of an email to send.
     * If raw is true and the _body member is not null, that body is returned as is.
     * Otherwise the _body member contents (if any) are followed by a
     * description built from the trigger action.
     * 
     * @param raw - if true, return the raw _body member contents when set. Without
     *         a _body member, only the trigger action's properties are listed
     */
    public String get_body (boolean raw) {
    	
    	// A set body wins only in raw mode; an empty but non-null body is still returned as is.
    	if (raw && _body != null) return _body;
    	
    	String result = "";
    	if (_body != null) result = _body;
    	
    	// Without a trigger action only the body text (or "") can be produced.
    	if (_triggerAction == null) {
    		return result;
    	}
    	
    	// Keeps a blank line between caller text and the generated description, but adds none when
    	// there is no caller text.
    	if (result.length() > 0) {
    		result = result + "\n\n";
    	}
    	
    	if (!raw) {
	    	
	    	String actorName = "";
	    	Object actor = _triggerAction.getActor();
	    	if (actor instanceof String) {
	    		actorName = (String)actor;
	    	} else if (actor instanceof OntPropertyDescription) {
	    		// Only the first value of the actor property is used; with no values the name
	    		// stays empty.
	    		Set values = ((OntPropertyDescription)actor).getValues();
	    		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
	    			actorName = (String)iterator.next(); 
	    			break;
	    		}
	    	}
	    	
	    	// Fallback so an unresolvable actor still yields a name for the nickname lookup.
	    	if (actorName.length() == 0) actorName = _triggerAction.getActor();
	    	
	    	String nickname = lookupAgentNickname (actorName);
	    	result = result + getNameFromDaml(nickname);
	        // Always true here, since this block runs only when raw is false.
	        if (!raw) result = result + " performed a";
	    	
	    	String verb = _triggerAction.getActionClassName();
	    	verb = getNameFromDaml(verb);
	    	result = result + " " + verb;
	    	
    	}
    	
    	if (!raw) {
    		result = result + " with the following properties:\n";
    	}
    	
    	// Runs in both modes, so a raw request without a body still lists the trigger action's
    	// properties.
    	Set properties = _triggerAction.getProperties();
    	for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
    		OntPropertyDescription property = (OntPropertyDescription)iterator.next();
    		String propName = property.getName();
    		// Each property becomes one line, for example "\nhasSpeed = fast slow " with a space
    		// after every value.
    		result = result + "\n" + getNameFromDaml(propName) + " = ";
    		Set values = _triggerAction.getProperty(propName).getValues();
    		for (Iterator iterator2 = values.iterator();iterator2.hasNext();) {
    			result = result + getNameFromDaml((String)iterator2.next()) + " ";
    		}
    	}
    	
    	return result;
    }
     
    
    /**
     * Get the subject of an email to send.
     * If raw is true and the _subject member is not null, that subject is returned as is.
     * Otherwise a subject is built from the _subject member (or "KAoS"), followed by
     * the severity, actor, action and status of the trigger action.
     * 
     * @param raw - if true, return the raw _subject member contents when set
     */
    public String get_subject (boolean raw) {
    	if (raw && _subject != null) return _subject;
    	
    	String result = "";
    	if (_subject != null) result = _subject;
    	
    	// Without a trigger action the result is the caller's subject or "".
    	if (_triggerAction == null) return result;
    	
    	// A caller subject gets a "-" joiner; otherwise "KAoS" is the prefix. Example: "Alert"
    	// gives "Alert- high: ..." and null gives "KAoS high: ...".
    	if (result.length() > 0)
    		result = result + "-";
    	else
    		result = "KAoS";

    	OntPropertyDescription severityProp = _triggerAction.getProperty(NotificationActionConcepts.hasSeverity());
    	if (severityProp != null) {
    		// Only the first severity value is shown.
    		for (Iterator iterator = severityProp.getValues().iterator(); iterator.hasNext();) {
    			result = result + " " + getNameFromDaml((String)iterator.next());
    			break;
    		}
    	}
    	
    	result = result + ": ";
    	
    	// add specifics based on action
    	String actorName = "";
    	Object actor = _triggerAction.getActor();
    	if (actor instanceof String) {
    		actorName = (String)actor;
    	} else if (actor instanceof OntPropertyDescription) {
    		Set values = ((OntPropertyDescription)actor).getValues();
    		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
    			actorName = (String)iterator.next(); 
    			break;
    		}
    	}
    	
    	
    	// Unlike get_body, an empty actor name is looked up here as is, with no fallback to
    	// getActor().
    	String nickname = lookupAgentNickname (actorName);
    	result = result + getNameFromDaml(nickname) + "'s";
    	
    	String verb = _triggerAction.getActionClassName();
    	verb = getNameFromDaml(verb);
    	result = result + " "+ verb;
    	
    	OntPropertyDescription statusProp = _triggerAction.getProperty(ActionStatusConcepts.hasStatus());
    	if (statusProp != null) {
    		// Only the first status value is shown.
    		for (Iterator iterator = statusProp.getValues().iterator(); iterator.hasNext();) {
    			result = result + " " + getNameFromDaml((String)iterator.next());
    			break;
    		}
    	}
    	
    	return result;
    }
  
    public String getNameFromDaml(String url) {
    	int index = url.indexOf('#');
    	if (index == -1) return url;
    	return url.substring(index+1);
    }
	
	public void set_body(String body) {
		_body = body;
	}
	
	public void set_subject(String subject) {
		_subject = subject;
	}

    public ActionInstanceDescription get_triggerAction() 
    {
        return _triggerAction;
    }
    
    public ActionInstanceDescription get_notifyAction() 
    {
        return _notifyAction;
    }
    
    public void set_triggerAction(ActionInstanceDescription triggerAction) {
        _triggerAction = triggerAction;
    }
    
    public void set_notifyAction(ActionInstanceDescription notifyAction) {
        _notifyAction = notifyAction;
    }
    
	public String get_recipient() {
		return _recipient;
	}
	
	public void set_recipient(String recipient) {
		_recipient = recipient;
	}
	
    public String get_mode() {
        return _mode;
    }
    
    public void set_mode(String mode) {
        _mode = mode;
    }
	
    @Override
    public String toString() {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("TriggerAction: " + _triggerAction + "\n");
    	buffer.append("NotifyAction: " + _notifyAction + "\n");
    	buffer.append("Recipient: " + _recipient + "\n");
    	buffer.append("Mode: " + _mode + "\n");
    	buffer.append("Subject: " + _subject + "\n");
    	buffer.append("Body: " + _body + "\n");
    	return buffer.toString();
    }
    
	/**
	 * Lookup the agent nickname based on its name.
	 * If you don't have a CSI installed, then you won't be
	 * able to lookup the nickname, and you'll just get the name back
	 * 
	 * @param agentName - the name of the agent
	 * @return - the nick name, or the name, if a friendly name is not found
	 */
	public String lookupAgentNickname (String agentName) {
		// Any failure during lookup, including a missing registry or actor, falls back to the
		// plain name.
		String result = agentName;
		try { 
			result = CSIFactory.getQueryRegistration().getActor(agentName).getAgentNickname();
		} catch (Exception ex) {
			result = agentName;
		}
		return result;
	}

}
