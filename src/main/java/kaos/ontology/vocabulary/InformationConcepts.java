/*
 * Provides the information ontology's term identifiers: Information, Message and two creation
 * properties. Each is selected once through OntologyLanguageTagSelector.selectLanguageForTag from
 * the base URL plus a local name, and each is returned by a matching getter.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class InformationConcepts {
	private static final String InformationOwlURL = "http://ontology.ihmc.us/Information.owl#";
   public static final String Information =
      OntologyLanguageTagSelector.selectLanguageForTag(InformationOwlURL + "Information");
   public static final String Message =
      OntologyLanguageTagSelector.selectLanguageForTag(InformationOwlURL + "Message");
   public static final String hasCreator =
      OntologyLanguageTagSelector.selectLanguageForTag(InformationOwlURL + "hasCreator");
   public static final String hasCreationDate =
      OntologyLanguageTagSelector.selectLanguageForTag(InformationOwlURL + "hasCreationDate");

   /**
    * Only this getter invokes the selector per call; the rest return the stored constants.
    */
   public static String InformationOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(InformationOwlURL); }
   public static String Information() { return Information; }
   public static String Message() { return Message; }
   public static String hasCreator() { return hasCreator; }
   public static String hasCreationDate() { return hasCreationDate; }
}
