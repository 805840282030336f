/*
 * Holds the names of the Action ontology's classes and properties as string constants. Each public
 * field is the private base URL with a local name equal to the field's own name appended, run
 * through OntologyLanguageTagSelector.selectLanguageForTag once when the class initializes.
 * Because those fields come from a method call, they are not compile-time constants, so other
 * classes read them at run time through this class. A same-named static method returns each field,
 * while the base-URL accessor runs the selector on every call.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Names from the Action ontology. Each is the base URL plus a local name, passed through the
 * selector once at class initialization.
 */
public final class ActionConcepts {
	/**
	 * A compile-time constant, so it is already set when the public fields that follow are
	 * computed from it.
	 */
	private static final String ActionOwlURL = "http://ontology.ihmc.us/Action.owl#";
   /**
    * Class names come first; they start with a capital letter, as in the local names appended to
    * the base URL.
    */
   public static final String Action =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "Action");
   public static final String AccessAction =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "AccessAction");
   public static final String CommunicationAction =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "CommunicationAction");
   public static final String ConfigureAction =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "ConfigureAction");
   public static final String MobilityAction =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "MobilityAction");
   public static final String MonitorAction =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "MonitorAction");
   public static final String EventHistory =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "EventHistory");
   public static final String TextEncodedOWLMessage =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "TextEncodedOWLMessage");
   /**
    * Property names from here to the end start with a lowercase letter, and each local name
    * matches the field name exactly.
    */
   public static final String performedBy =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "performedBy");
   public static final String performedOn =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "performedOn");
   public static final String requestedBy =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "requestedBy");
   public static final String capableOfPerforming =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "capableOfPerforming");
   public static final String carriesMessage =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "carriesMessage");
   public static final String hasBeginTime =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasBeginTime");
   public static final String hasDataContext =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasDataContext");
   public static final String hasDataResource =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasDataResource");
   public static final String hasDestination =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasDestination");
   public static final String hasEvent =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasEvent");
   public static final String hasFulfillmentDurationValidity =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasFulfillmentDurationValidity");
   public static final String hasObjectContext =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasObjectContext");
   public static final String hasObjectResource =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasObjectResource");
   public static final String movingTo =
      OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "movingTo");

   /**
    * Unlike the other accessors, this passes the bare base URL to the selector on each call
    * instead of returning a cached field.
    */
   public static String ActionOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL); }
   /**
    * Each accessor from here returns its cached field, so repeated calls give the same String
    * object.
    */
   public static String Action() { return Action; }
   public static String AccessAction() { return AccessAction; }
   public static String CommunicationAction() { return CommunicationAction; }
   public static String ConfigureAction() { return ConfigureAction; }
   public static String MobilityAction() { return MobilityAction; }
   public static String MonitorAction() { return MonitorAction; }
   public static String EventHistory() { return EventHistory; }
   public static String TextEncodedOWLMessage() { return TextEncodedOWLMessage; }
   public static String performedBy() { return performedBy; }
   public static String performedOn() { return performedOn; }
   public static String requestedBy() { return requestedBy; }
   public static String capableOfPerforming() { return capableOfPerforming; }
   public static String carriesMessage() { return carriesMessage; }
   public static String hasBeginTime() { return hasBeginTime; }
   public static String hasDataContext() { return hasDataContext; }
   public static String hasDataResource() { return hasDataResource; }
   public static String hasDestination() { return hasDestination; }
   public static String hasEvent() { return hasEvent; }
   public static String hasFulfillmentDurationValidity() { return hasFulfillmentDurationValidity; }
   public static String hasObjectContext() { return hasObjectContext; }
   public static String hasObjectResource() { return hasObjectResource; }
   public static String movingTo() { return movingTo; }
}
