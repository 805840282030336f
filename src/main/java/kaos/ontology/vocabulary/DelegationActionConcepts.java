/*
 * Publishes the delegation-action ontology terms as string constants. Each constant is built once,
 * when the class initializes, by appending a local name to a shared base URL and passing the
 * result through OntologyLanguageTagSelector.selectLanguageForTag. The static getters hand back
 * those stored strings, so callers can use the field and the getter interchangeably.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class DelegationActionConcepts {
	/**
	 * Kept private and unselected. As a constant variable it is set before any of the initializers
	 * below run, whatever their order.
	 */
	private static final String DelegationActionOwlURL = "http://ontology.ihmc.us/DelegationAction.owl#";
   public static final String RevertDelegationAction =
      OntologyLanguageTagSelector.selectLanguageForTag(DelegationActionOwlURL + "RevertDelegationAction");
   public static final String DelegationAction =
      OntologyLanguageTagSelector.selectLanguageForTag(DelegationActionOwlURL + "DelegationAction");
   public static final String hasDelegationContext =
      OntologyLanguageTagSelector.selectLanguageForTag(DelegationActionOwlURL + "hasDelegationContext");
   public static final String hasDelegee =
      OntologyLanguageTagSelector.selectLanguageForTag(DelegationActionOwlURL + "hasDelegee");
   public static final String hasDelegationAction =
      OntologyLanguageTagSelector.selectLanguageForTag(DelegationActionOwlURL + "hasDelegationAction");
   public static final String hasDelegatedRole =
      OntologyLanguageTagSelector.selectLanguageForTag(DelegationActionOwlURL + "hasDelegatedRole");

   /**
    * Unlike the other getters, this one calls selectLanguageForTag on every call instead of
    * returning a stored value.
    */
   public static String DelegationActionOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(DelegationActionOwlURL); }
   public static String RevertDelegationAction() { return RevertDelegationAction; }
   public static String DelegationAction() { return DelegationAction; }
   public static String hasDelegationContext() { return hasDelegationContext; }
   public static String hasDelegee() { return hasDelegee; }
   public static String hasDelegationAction() { return hasDelegationAction; }
   public static String hasDelegatedRole() { return hasDelegatedRole; }
}
