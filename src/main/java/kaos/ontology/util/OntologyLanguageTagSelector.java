package kaos.ontology.util;

import java.util.HashSet;
import java.util.Set;

import kaos.core.util.Logger;

/**
 * Holds the process-wide ontology language, OWL unless changed.
 */
public class OntologyLanguageTagSelector{
	public final static String DAMLplusOIL = "http://www.daml.org/2001/03/daml+oil#";
	
	public final static String OWL = "http://www.w3.org/2002/07/owl#";
	
    private final static String DamlPlusOilURL = "http://www.daml.org/2001/03/daml+oil#";

    private final static String OldIHMCOntologySite = "http://ontology.oldsite.example/";
	
	private static String currentlySelectedOntologyLanguage = OWL;

    private static Logger _logger = Logger.getLogger(OntologyLanguageTagSelector.class);

    static {
    		// Check System.properties
    		String prop = System.getProperty("kaos.ontology.util.OntologyLanguageTagSelector.currentOntologyLanguage"); 
    		if(prop != null){
    			try {
					selectedOntologyLanguage(prop);
				} catch (UnsuportedOntologyLangageSelected e) {
					printDebugString(".init: Selected Unsuported Ontology Langage - " + prop,1);
				}
    		}
    }
    
    /**
     * Only the exact DAML+OIL or OWL namespace strings are accepted, with their trailing '#'.
     */
    public static void selectedOntologyLanguage(String ontologyLanguage) throws UnsuportedOntologyLangageSelected {
    		if (ontologyLanguage.equals(DAMLplusOIL) || ontologyLanguage.equals(OWL))
    			currentlySelectedOntologyLanguage = ontologyLanguage; 
    		else
    			throw new UnsuportedOntologyLangageSelected();
    }

    
    public static String getCurrentOntologyLanguage() {
        return (currentlySelectedOntologyLanguage);
    }
    
    public static boolean isOWL() {
    		return (currentlySelectedOntologyLanguage.equals(OWL));
    }
	
	public static class UnsuportedOntologyLangageSelected extends Exception {
		
		private static final long serialVersionUID = -6292687960248374076L;

		public UnsuportedOntologyLangageSelected() {
			super();
		}

		/** Constructor with diagnostic string */
		public UnsuportedOntologyLangageSelected(String diagnosticString) {
			super(diagnosticString);
		}
	}

	/**
	 * Translates a tag for use with DAML+OIL when that language is selected:
	 * OWL namespace tags are moved to the DAML+OIL namespace, other tags get
	 * ".owl" replaced by ".daml". With OWL selected the tag is returned unchanged.
	 * 
	 * @param appearedTag
	 *            tag to translate
	 * @return returns the string translated
	 */
	static public String selectLanguageForTag(String appearedTag) {
	
		// returns null for a null input
		if (appearedTag == null)
			return (appearedTag);
	
		// OWL tags need no translation when OWL is selected
		if (currentlySelectedOntologyLanguage.equals(OWL))
			return (appearedTag);
	
		// Non-OWL tags only get their first ".owl" changed to ".daml".
		if (appearedTag.indexOf(OWL) < 0) {
			String returnedTag = new String(appearedTag);
				
			int position = appearedTag.indexOf(".owl");
			if (position != -1) {
				returnedTag = appearedTag.substring(0, position) + ".daml"
						+ appearedTag.substring(position + 4);
			}
	
			if (appearedTag.indexOf("ontology-home.example") >= 0) {
				// move the path onto the old ontology site
	
				String pathWithNoHeader = returnedTag.substring(returnedTag
						.indexOf('/', 7) + 1);
	
				returnedTag = OldIHMCOntologySite + pathWithNoHeader;
	
			}
			return (returnedTag);
		}
	
		else if (appearedTag.indexOf(OWL) >= 0) {
			// keep the local name and put it into the DAML+OIL namespace
			String adTag = appearedTag.substring(appearedTag.lastIndexOf('#') + 1);
			// Example: an OWL "...#Class" tag becomes the DAML+OIL namespace plus "Class".
			return (DamlPlusOilURL + adTag);
		}
		else {
			return (appearedTag);
		}
	}


    /** Returns the namespaces of the built-in ontologies without their trailing '#',
     *  plus the empty string.
     */
   
    public static Set<String> getDefaultOntologies() {
        Set<String> defaultOntologies = new HashSet<String>();
        // Removing the last character drops the '#', so entries match the prefixes trimOntModel
        // builds.
        defaultOntologies.add("http://www.w3.org/1999/02/22-rdf-syntax-ns#".substring(0,
                ("http://www.w3.org/1999/02/22-rdf-syntax-ns#".length() - 1)));
        defaultOntologies.add("http://www.w3.org/2000/01/rdf-schema#".substring(0,
                ("http://www.w3.org/2000/01/rdf-schema#".length() - 1)));
        if (OntologyLanguageTagSelector.isOWL()) {
            defaultOntologies.add(OWL.substring(0,
                    (OWL.length() - 1)));
        }
        else {
            defaultOntologies.add(DAMLplusOIL.substring(0,
                    (DAMLplusOIL.length() - 1)));
        }
        // Lets ids with no '#' count as already loaded in trimOntModel.
        defaultOntologies.add("");
        return defaultOntologies;
    }
    
    private static void printDebugString(String aMessage,int level)
	{
		_logger.logMessage("**** OntologyLanguageTagSelector" + "\n                " + aMessage,level);
	}

}
