package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Names from the Place ontology. Each is the base URL plus a local name, passed through the
 * selector once at class initialization.
 */
public final class PlaceConcepts {
	/**
	 * Kept private and unselected; reached from outside only through PlaceOwlURL().
	 */
	private static final String PlaceOwlURL = "http://ontology.ihmc.us/Place.owl#";
   /**
    * Selected once on first use of the class and read by callers at run time.
    */
   public static final String Place =
      OntologyLanguageTagSelector.selectLanguageForTag(PlaceOwlURL + "Place");
   public static final String hasPlace =
      OntologyLanguageTagSelector.selectLanguageForTag(PlaceOwlURL + "hasPlace");
   public static final String hasAddress =
      OntologyLanguageTagSelector.selectLanguageForTag(PlaceOwlURL + "hasAddress");
   public static final String isEncompassedBy =
      OntologyLanguageTagSelector.selectLanguageForTag(PlaceOwlURL + "isEncompassedBy");

   /**
    * Runs the selector on every call, unlike the stored fields.
    */
   public static String PlaceOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(PlaceOwlURL); }
   public static String Place() { return Place; }
   public static String hasPlace() { return hasPlace; }
   public static String hasAddress() { return hasAddress; }
   public static String isEncompassedBy() { return isEncompassedBy; }
}
