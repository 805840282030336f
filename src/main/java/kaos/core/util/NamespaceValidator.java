package kaos.core.util;

/**
 * Abstract class for namespace-based operations
 */
public abstract class NamespaceValidator{
	
    /**
     * The default URI Prefix used for KAoS ontology. For example, the URI prefix
     * of the concept named Agent is "urn:KAoS#Agent". 
     */
    public static final String URI_PREFIX = "urn:KAoS#";

	private static Logger _logger = Logger.getLogger(NamespaceValidator.class);
	
	/**
	 * Converts a string representing a KAoS ontology concept into a URI identifier,
	 * using the default KAoS prefix.
	 * @param s the string to be translated.
	 * @see #validateURI(String, String)
	 */
	public static String validateURI(String s){
	    // For example, "Agent" becomes "urn:KAoS#Agent".
	    return validateURI(s, URI_PREFIX);
	}
	
	/**
	 * Converts a string representing a KAoS ontology concept into a URI identifier.
	 * The translation depends on which case the string belongs to. The recognized
	 * cases are:<br>
	 * <ul>
	 * <li> No ':' and no '#': "Agent" -> prefix + "Agent"
	 * <li> Concept ID preceded by # (as defined in XML): "#Agent" -> prefix + "Agent"
	 * <li> '#' elsewhere but no ':': "KAoS#Agent" -> "urn:KAoS#Agent"
	 * <li> ':' but no '#', not starting with "urn:" or "http:": prefix is prepended
	 * <li> Other: returned unchanged.
	 * </ul>
	 * @param s the string to be translated.
	 * @param prefix the prefix to be prepended to plain concept names.
	 */
	public static String validateURI(String s, String prefix){
		// Null is passed back unchanged.
		if (s == null)
			return s;
		// If 's' has no prefix indication, then assumed to be a KAoS concept
		if(s.indexOf(':') < 0){			
			// If 's' has no other indications, assume it's a concept
			if (s.indexOf('#') < 0){										   
				s = (prefix + s);			
			}
			// If it uses XML notation, then take the rest of the id after #
			else if (s.indexOf('#') == 0){
				// The prefix supplies its own '#'. With the default prefix, "#Agent" becomes
				// "urn:KAoS#Agent".
				s = (prefix + s.substring(1));
			}			 
			// Otherwise, assume it's a standard URN
			else
				s = "urn:" + s;
		}
		// If 's' has a prefix indication, look for further '#' - if none, assume it's not a concept
		else if ((s.indexOf('#') < 0) && (!s.startsWith("urn:")) && (!s.startsWith("http:")))
			s = (prefix + s);	
		return s;
	}
	
	/**
	 * Converts a string representing a KAoS URI concept into a String identifier.
	 * The recognized cases are:<br>
	 * <ul>
	 * <li> String starting with "urn:KAoS#": e.g "urn:KAoS#Agent" -> "Agent"
	 * <li> Other: returned unchanged.
	 * </ul>
	 * @param s the URI string to be translated.
	 */
    public static String removePrefix(String s) {
        String id = s;
        // s must not be null. Only the default prefix is stripped, so a custom prefix given to
        // validateURI stays in place.
        if (s.startsWith(URI_PREFIX)) {
            id = s.substring(URI_PREFIX.length());
        }
        return id;
    }

}
