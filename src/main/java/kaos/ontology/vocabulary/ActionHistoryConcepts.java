package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Names from the ActionHistory ontology. Each is the base URL plus a local name, passed through the
 * selector once at class initialization.
 */
public final class ActionHistoryConcepts {
	/**
	 * Kept private and unselected; reached from outside only through ActionHistoryOwlURL().
	 */
	private static final String ActionHistoryOwlURL = "http://ontology.ihmc.us/ActionHistory.owl#";
   /**
    * Computed once when the class is first used, and read by callers at run time, not inlined.
    */
   public static final String ActionHistory =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionHistoryOwlURL + "ActionHistory");
   public static final String hasRegisteredAction =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionHistoryOwlURL + "hasRegisteredAction");

   /**
    * Selector runs on every call here, unlike the fields, which hold its result from class
    * initialization.
    */
   public static String ActionHistoryOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(ActionHistoryOwlURL); }
   public static String ActionHistory() { return ActionHistory; }
   public static String hasRegisteredAction() { return hasRegisteredAction; }
}
