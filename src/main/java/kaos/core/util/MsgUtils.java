package kaos.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.Payload;
import javax.agent.TransportMessage;

import kaos.core.service.transport.XMLCompressor;

import ri.acr.AclMessage;
import ri.acr.AcrAgentName;
import ri.acr.AcrElementHelper;
import ri.acr.AcrLocator;
import ri.acr.AcrNode;
import ri.acr.AcrObject;
import ri.acr.AcrPayload;
import ri.acr.AcrString;
import ri.acr.AcrTransportMessage;

public class MsgUtils {

	/**
	 * Opens a stream that resolves only the classes a transport message, its payload and a Msg's
	 * symbols carry (the JAS and KAoS message classes, Java's own classes, the DOM of a Msg and the
	 * schema exception); any other class raises InvalidClassException and fails the read.
	 */
	public static ObjectInputStream newMessageInputStream(InputStream is) throws IOException {
		return new ObjectInputStream(is) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName().replaceFirst("^\\[+L?", "");
				if (!(name.length() <= 1 || name.startsWith("java.") || name.startsWith("javax.")
						|| name.startsWith("kaos.") || name.startsWith("ri.") || name.startsWith("org.apache.xerces.dom.")
						|| name.equals("sun.util.calendar.ZoneInfo")
						|| name.equals("org.relaxng.datatype.DatatypeException"))) {
					throw new InvalidClassException(desc.getName(), "class not accepted");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * A static, unsynchronized switch shared by the whole JVM. It affects only outgoing Msgs;
	 * receivers decide from the content-type tag, so messages sent under either setting can be
	 * read.
	 */
	private static boolean _enableCompression = true;
	public static final String CONTENT_TYPE = "contentType";
    /**
     * Tag value stored under CONTENT_TYPE on an AcrObject whose body is compressed Msg bytes.
     */
    public static final String COMPRESSED_MSG = "compressedMsg" ;
	

    /**
     * Enable/disable the compression of the KAoS Msgs being circulated
     * @param toEnable true to enable the compression, false to disable it
     */
	public static void enableMsgCompression(boolean toEnable) {
	    _enableCompression = toEnable;
	}
	

	/**
     * Return the compression status of the KAoS Msgs
     * @return true if the compression is enabled, false otherwise
     */	
	public static boolean isMsgCompressionEnabled() {
	    return _enableCompression;
	}

    
	/**
	 * Converts the given <code>String</code> into a <code>boolean</code>.
	 * This class assumes that the string can only take either
	 * the "true" or "false" values as specified in the <code>boolean</code> 
	 * variable definition. Nevertheless, this class extends the definition
	 * inasmush the case is not taken into account in the parsing, so "tRuE" 
	 * is also a valid parameter. 
	 * 
	 * @param value the string to be translated.
	 * @return the <code>boolean</code> value contained in the string.
	 */
	public static boolean getBoolean(String value) {
	    // Boolean.valueOf gives true only for "true" in any case. Null or any other text gives
	    // false.
	    return Boolean.valueOf(value).booleanValue();
	}
	
	
	/**
	 * Wraps the given Msg inside a transport message from the given sender to the given receiver
	 * using default names for source and destination and a semantic content type of INFORM.
	 * @param source the transport locator of the sender.
	 * @param destination the transport locator of the receiver.
	 * @param msgToWrap the Msg that have to be packaged.
	 * @return the TransportMessage containing the Msg or null if the parameters are not properly set.
	 */
	public static TransportMessage wrapMsg(Locator source, Locator destination, Object msgToWrap) {
		// Returns null when either locator or the object is null. The agent names and performative
		// are fixed here.
		return wrapObject(source, destination, "unknownSenderName", "unknownReceiverName", "inform", msgToWrap);
	}
	
	/**
	 * Wraps the given Msg inside a transport message from the given sender to the given receiver using the given agent names.
	 * @param sourceLocator the source transport locator.
	 * @param destinationLocator the destination transport locator.
	 * @param sourceAgentName the name of the sender.
	 * @param destAgentName the name of the receiver.
	 * @param performative the performative to be used in the body of the encapsulated ACL message.
	 * @param objToWrap the object to be inserted in the body of the message.
	 * @return the TransportMessage containing the object.
	 */
	public static TransportMessage wrapObject(Locator sourceLocator, Locator destinationLocator, String sourceAgentName,  String destAgentName, 
	        String performative, Object objToWrap) {
		// Any null argument yields null instead of an exception.
		if ((sourceLocator == null) || 
		        (destinationLocator == null) || 
		        (sourceAgentName == null) || 
		        (destAgentName == null) || 
		        (performative == null) || 
		        (objToWrap == null)) {
			return null;
		}

		AcrAgentName sourceRepName = new AcrAgentName(sourceAgentName);
		AcrAgentName destinationRepName = new AcrAgentName(destAgentName);
		AcrPayload payload = createPayload(sourceRepName, destinationRepName, performative, objToWrap);
		// A null payload can only come from a null argument, which the check above already rules
		// out.
		if (payload == null) {
			return null;
		}

		return createTransportMessage(sourceLocator, destinationLocator, (Payload) (Object) payload);
	}

	
	public static TransportMessage wrapObject(
	        Locator sourceLocator, Locator destinationLocator, 
	        AgentName sourceAgentName,  AgentName destAgentName, 
	        String performative, Object objToWrap) {
		if ((sourceLocator == null) || 
		        (destinationLocator == null) || 
		        (sourceAgentName == null) || 
		        (destAgentName == null) || 
		        (performative == null) || 
		        (objToWrap == null)) {
			return null;
		}

		// The generic AgentName arguments are narrowed to AcrAgentName before building the ACL
		// message.
		AcrElementHelper aeh = AcrElementHelper.newInstance();
		AcrAgentName sourceRepName = aeh.narrowAgentName(sourceAgentName);
		AcrAgentName destinationRepName = aeh.narrowAgentName(destAgentName);
		AcrPayload payload = createPayload(sourceRepName, destinationRepName, performative, objToWrap);
		if (payload == null) {
			return null;
		}

		return createTransportMessage(sourceLocator, destinationLocator, (Payload) (Object) payload);
	}
	
	public static AcrPayload createPayload(AcrAgentName source, AcrAgentName destination, String performative, Object body) {
		if ((source == null) || (destination == null) || (performative == null) || (body == null)) {
			return null;
		}

		AclMessage aclMsg = createAclMessage(source, destination, performative, body);
		if (aclMsg == null) {
			return null;
		}

		AcrPayload payload = new AcrPayload();
		payload.setMessage(aclMsg);

		return  payload;
	}

	public static AclMessage createAclMessage(AcrAgentName source, AcrAgentName destination, String performative, Object body) {
		if ((source == null) || (destination == null) || (performative == null) || (body == null)) {
			return null;
		}

		AclMessage aclMsg = null;
		AcrNode content = null;
		
		aclMsg = new AclMessage();
		// Strings are never compressed, whatever the compression switch says.
		if (body instanceof String) {
		    aclMsg.setContent((String) body);
		    
		} else if (_enableCompression && ((body instanceof Msg)))   {
		    Msg msgBody = (Msg) body;
		    byte[] compressedMsg = XMLCompressor.compress(msgBody);
		    AcrObject acrObject = new AcrObject(compressedMsg);
		    // The tag tells unwrapObjectContent to decompress. Without it the receiver would get
		    // the raw byte array as the body.
		    acrObject.set(CONTENT_TYPE, COMPRESSED_MSG);
		    aclMsg.setContent(acrObject);

		} else{		    
		    aclMsg.setContent(new AcrObject(body));
		}
		
		aclMsg.setPerformative(performative);
		aclMsg.addReceiver(destination);
		aclMsg.setSender(source);
		
		return aclMsg;
	}
	
    public static Msg unwrapMsgContent(TransportMessage msg) {
	    // Throws ClassCastException when the body is a String or any other non-Msg object. Yields
	    // null when there is no content.
	    return (Msg) unwrapObjectContent(msg); 
	}
	
    /**
     * @param msg Transport message
     * @return The object inserted in the body of the acl message within the transport message
     */
    public static Object unwrapObjectContent(TransportMessage msg) {
        // Null when the payload is not an AcrPayload holding an AclMessage.
        AclMessage aclMsg = getAclMessage(msg);
        if (aclMsg == null)
            return null;
        AcrNode content = aclMsg.getContent();
        if (content == null) {
            return null; 
        }
        Object body = null;
        if (content instanceof AcrObject)  {
            AcrObject aco = (AcrObject)content;
            body = aco.getObject();
            // Only tagged content is decompressed. An untagged AcrObject, such as one sent with
            // compression off, returns its stored object as is.
            if (COMPRESSED_MSG.equals(aco.get(CONTENT_TYPE)))  {
                body = XMLCompressor.decompress((byte[])body);
            }
        } else if (content instanceof AcrString)  {
            body = ((AcrString)content).getString();
        } 
        // Null for content that is neither an AcrObject nor an AcrString.
        return body;
    }

    /**
     * Return the String object inserted in the body of the ACL message inside the given TransportMessage
     * @param msg the input TransportMessage.
     * @return the String object inserted in the body of the acl message within the transport message.
     */
	public static String unwrapStringContent(TransportMessage msg) {
	    // Throws ClassCastException when the body is not a String.
	    return (String) unwrapObjectContent(msg);
	}
	
	
	/**
	 * Create and return a transport message.
	 * 
	 * @param source the sender of the transport message.
	 * @param destination the receiver of the transport message.
	 * @param body the payload of the transport message.
	 * @return the transport message created using the given parameters. If the
	 *  arguments are not properly set, it returns null. 
	 */
	private static TransportMessage createTransportMessage(
	        Locator source, 
	        Locator destination, 
	        Payload body) {
		// Any null argument yields null rather than a partly built message.
		if ((source == null) || (destination == null) || (body == null)) {
			return null;
		}

		AcrElementHelper aeh = AcrElementHelper.newInstance();
		AcrLocator sourcelocator = aeh.narrowLocator(source);
		AcrLocator destinationlocator = aeh.narrowLocator(destination);

		TransportMessage trMsg = new AcrTransportMessage();
		trMsg.setSender(sourcelocator);
		trMsg.setReceiver(destinationlocator);
		trMsg.setPayload(body);

		return trMsg;
	}
	
	public static AclMessage getAclMessage(TransportMessage trMsg) {
	    // trMsg must not be null; it is dereferenced without a check.
	    Payload payload = trMsg.getPayload();
	    if (!((Object) payload instanceof AcrPayload)) {
	        return null;
	    }
	    AcrNode content = ((AcrPayload) (Object) payload).getMessage();
	    AclMessage aclMsg = null;
	    if (content instanceof AclMessage) {
	        aclMsg = (AclMessage)content;
	    }
	    return aclMsg;
	}
	
	/**
	 * Returns the name of the sender of the Msg inserted in the
	 * transport message passed as parameter.
	 * @param msg the transport message containing the Msg.
	 * @return name of the sender of the given Msg. In case the ACL message
	 * embedded in the TransportMessage is null, returns the string "UNKNOWN".
	 */
    public static String getSender(TransportMessage msg) {
        AclMessage aclMsg = getAclMessage(msg);
        String sender = null;
        if (aclMsg == null)
            sender = "UNKNOWN";
        else
            sender = aclMsg.getSender().getName();
        return sender;
    }
}
