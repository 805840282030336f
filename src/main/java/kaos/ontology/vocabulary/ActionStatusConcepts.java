/*
 * Holds the names of the ActionStatus ontology as string constants: the action statuses, the
 * default outcome statuses, the reasons an obligation went unmet, and the properties that link an
 * action to its status, trigger and policy. Each public field is the private base URL with a local
 * name equal to the field's name appended, run through
 * OntologyLanguageTagSelector.selectLanguageForTag once when the class initializes. A same-named
 * static method returns each field; the base-URL accessor runs the selector on every call.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Names from the ActionStatus ontology. Each is the base URL plus a local name, passed through the
 * selector once at class initialization.
 */
public final class ActionStatusConcepts {
	/**
	 * A compile-time constant, so it is set before the fields below are computed from it.
	 */
	private static final String ActionStatusOwlURL = "http://ontology.ihmc.us/ActionStatus.owl#";
   /**
    * Names of the statuses themselves, each a capitalized local name.
    */
   public static final String Completed =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "Completed");
   public static final String Obliged =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "Obliged");
   public static final String Planned =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "Planned");
   public static final String Started =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "Started");
   public static final String DefaultCompletedActionStatus =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "DefaultCompletedActionStatus");
   public static final String DefaultFailureActionStatus =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "DefaultFailureActionStatus");
   public static final String DefaultFinishedActionStatus =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "DefaultFinishedActionStatus");
   /**
    * Two more capitalized names, the ObligedActor cases, kept apart from the default statuses
    * above.
    */
   public static final String ObligedActorNotFound =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "ObligedActorNotFound");
   public static final String ObligedActorNotReachable =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "ObligedActorNotReachable");
   /**
    * Property names from here on start with a lowercase letter; each is spelled exactly as its
    * field, so a lookup must use the same spelling.
    */
   public static final String hasStatus =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "hasStatus");
   public static final String hasReasonForUnfulfillment =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "hasReasonForUnfulfillment");
   public static final String hasRelationToTrigger =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "hasRelationToTrigger");
   public static final String hasBeenTrigerredBy =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "hasBeenTrigerredBy");
   public static final String involvedPolicy =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "involvedPolicy");

   /**
    * Runs the selector on the bare base URL on each call; the accessors below only return their
    * cached fields.
    */
   public static String ActionStatusOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL); }
   public static String Completed() { return Completed; }
   public static String Obliged() { return Obliged; }
   public static String Planned() { return Planned; }
   public static String Started() { return Started; }
   public static String DefaultCompletedActionStatus() { return DefaultCompletedActionStatus; }
   public static String DefaultFailureActionStatus() { return DefaultFailureActionStatus; }
   public static String DefaultFinishedActionStatus() { return DefaultFinishedActionStatus; }
   public static String ObligedActorNotFound() { return ObligedActorNotFound; }
   public static String ObligedActorNotReachable() { return ObligedActorNotReachable; }
   public static String hasStatus() { return hasStatus; }
   public static String hasReasonForUnfulfillment() { return hasReasonForUnfulfillment; }
   public static String hasRelationToTrigger() { return hasRelationToTrigger; }
   public static String hasBeenTrigerredBy() { return hasBeenTrigerredBy; }
   public static String involvedPolicy() { return involvedPolicy; }
}
