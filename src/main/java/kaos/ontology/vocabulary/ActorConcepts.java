package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Names from the Actor ontology. Each is the base URL plus a local name, passed through the
 * selector once at class initialization.
 */
public final class ActorConcepts {
	/**
	 * Kept private and unselected; reached from outside only through ActorOwlURL().
	 */
	private static final String ActorOwlURL = "http://ontology.ihmc.us/Actor.owl#";
   /**
    * Selected once on first use of the class and read by callers at run time.
    */
   public static final String Actor =
      OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL + "Actor");
   public static final String Human =
      OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL + "Human");
   public static final String Robot =
      OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL + "Robot");
   public static final String SoftwareAgent =
      OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL + "SoftwareAgent");

   /**
    * Runs the selector on each call, unlike the fields above.
    */
   public static String ActorOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL); }
   public static String Actor() { return Actor; }
   public static String Human() { return Human; }
   public static String Robot() { return Robot; }
   public static String SoftwareAgent() { return SoftwareAgent; }
}
