/*
 * NotifyAction holds one notification to deliver, built either from an action instance description
 * plus a NotifyRequest or from a recipient address, name and presence. The subject and body are
 * never stored here; they are always read from the request when asked for.
 */
package kaos.notification;

import kaos.core.csi.ActionInstanceDescription;

public class NotifyAction 
{
    public ActionInstanceDescription _notifyActionID = null;
    public NotifyRequest _nReq = null;

    public String _recipientID;
    public String _recipientName;
    public String _recipientAddress;
    public String _presence;

    public String _mode;
    public String _severity;
    public String _latency;
    public String _focusOfAttention;

    /**
     * Only the recipient and the mode are copied from req, so req must not be null; address, name,
     * presence, severity, latency and focus stay null.
     */
    public NotifyAction( ActionInstanceDescription aDesc, NotifyRequest req ) {
	_notifyActionID = aDesc;
	_nReq = req;
	_recipientID = req.get_recipient();
	_mode = req.get_mode();
    }

    /**
     * Address, name and presence are stored; _nReq stays null, so
     * get_subject and get_body throw NullPointerException on such an instance.
     */
    public NotifyAction( String address, String name, String presence ) {
	_recipientAddress = address;
	_recipientName = name;
	_presence = presence;
    }

    public String get_subject(boolean original) { return _nReq.get_subject(original); }
    public String get_body(boolean original) { return _nReq.get_body(original); }


    /**
     * Two actions match when recipient address, subject and body agree, ignoring case, using the
     * non-original subject and body; ID, mode and severity are not compared.
     */
    public boolean equals( NotifyAction notifyAction ) {
	if ( _recipientAddress.equalsIgnoreCase( notifyAction._recipientAddress ) &&
	     get_subject(false).equalsIgnoreCase( notifyAction.get_subject(false) ) &&
	     get_body(false).equalsIgnoreCase( notifyAction.get_body(false) ) ) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Builds one labelled line per field, and unset fields print as null.
     */
    public String toString() {
	StringBuffer returnString = new StringBuffer();

	returnString.append( "NotifyActionID: " + _notifyActionID + "\n" );
	returnString.append( "FocusOfAttention: " + _focusOfAttention + "\n" );
	returnString.append( "RecipientAddress: " + _recipientID + "\n" );
	returnString.append( "RecipientID: " + _recipientAddress + "\n" );
	returnString.append( "RecipientName: " + _recipientName + "\n" );
	returnString.append( "Mode: " + _mode + "\n" );
	returnString.append( "Latency: " + _latency + "\n" );
	returnString.append( "Severity: " + _severity + "\n" );
	
	return returnString.toString();
    }
}
