/*
 * Gives other code string constants, and static accessors of the same names, for policy action
 * terms. These cover granting authorization, adding, removing, modifying or querying policies,
 * obligation, logging and decisions, plus the terms that link an action to its action, actor,
 * policy and trigger. Every constant is fixed when the class is initialized, so all users read the
 * same strings from then on. The namespace accessor is the one member that consults the selector
 * again on each call.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Names from the PolicyAction ontology. Each is the base URL plus a local name, passed through the
 * selector once at class initialization.
 */
public final class PolicyActionConcepts {
	/**
	 * The namespace is private and unconverted. Outside code gets it only through
	 * PolicyActionOwlURL(), which passes it through the selector.
	 */
	private static final String PolicyActionOwlURL = "http://ontology.ihmc.us/PolicyAction.owl#";
   /**
    * The fields from here through PolicyQueryAction have capitalized local names. Each value is
    * the selector's output for the namespace plus that name, computed once.
    */
   public static final String PolicyAction =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "PolicyAction");
   public static final String PolicyActor =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "PolicyActor");
   public static final String GrantAuthorizationAction =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "GrantAuthorizationAction");
   public static final String AuthorizationFailureAction =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "AuthorizationFailureAction");
   public static final String PolicyDecisionAction =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "PolicyDecisionAction");
   public static final String PolicyLoggingAction =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "PolicyLoggingAction");
   public static final String AddPolicyAction =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "AddPolicyAction");
   public static final String RemovePolicyAction =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "RemovePolicyAction");
   public static final String ObligateAction =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "ObligateAction");
   public static final String PolicyModificationAction =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "PolicyModificationAction");
   public static final String PolicyQueryAction =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "PolicyQueryAction");
   /**
    * From here on, the local names start with a lowercase letter, unlike the capitalized names
    * above. The same namespace-plus-name rule applies.
    */
   public static final String onAction =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "onAction");
   public static final String onActor =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "onActor");
   public static final String involvedPolicy =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "involvedPolicy");
   /**
    * A new term needs a field built in this same way and a matching accessor below. Otherwise
    * callers using the method style will not see it.
    */
   public static final String hasTriggerAction =
      OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "hasTriggerAction");

   /**
    * This recomputes the converted namespace on every call instead of caching it, so it can differ
    * from the prefix baked into the constants if the selector's result changes after
    * initialization.
    */
   public static String PolicyActionOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL); }
   /**
    * This and the accessors that follow return the stored constants. They do not call the selector
    * again.
    */
   public static String PolicyAction() { return PolicyAction; }
   public static String PolicyActor() { return PolicyActor; }
   public static String GrantAuthorizationAction() { return GrantAuthorizationAction; }
   public static String AuthorizationFailureAction() { return AuthorizationFailureAction; }
   public static String PolicyDecisionAction() { return PolicyDecisionAction; }
   public static String PolicyLoggingAction() { return PolicyLoggingAction; }
   public static String AddPolicyAction() { return AddPolicyAction; }
   public static String RemovePolicyAction() { return RemovePolicyAction; }
   public static String ObligateAction() { return ObligateAction; }
   public static String PolicyModificationAction() { return PolicyModificationAction; }
   public static String PolicyQueryAction() { return PolicyQueryAction; }
   public static String onAction() { return onAction; }
   public static String onActor() { return onActor; }
   public static String involvedPolicy() { return involvedPolicy; }
   public static String hasTriggerAction() { return hasTriggerAction; }
}
