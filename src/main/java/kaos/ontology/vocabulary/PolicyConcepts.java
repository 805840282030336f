package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class PolicyConcepts {

    /**
     * The literal inside this method duplicates the private namespace field declared below and
     * must be kept equal to it by hand. Otherwise the namespace this method reports stops being
     * the prefix handed to the selector for every constant in the class.
     */
    public static String PolicyOwlURL() {
        String retVal = null;

        retVal = "http://ontology.ihmc.us/Policy.owl#";
        // The selector runs anew on each invocation and the result is not cached. The constants
        // below, by contrast, call the selector only once, during class initialization.
        return OntologyLanguageTagSelector.selectLanguageForTag(retVal);
    }


//  PolicyOwlURL

    private final static String PolicyOwlURL = "http://ontology.ihmc.us/Policy.owl#";

    //Class vocabulary

    public static final String PosAuthorizationPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "PosAuthorizationPolicy");
    public static final String Policy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "Policy");
    public static final String ObligationPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "ObligationPolicy");
    public static final String PosObligationPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "PosObligationPolicy");
    public static final String SiteOfEnforcement = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "SiteOfEnforcement");
    public static final String StartAfterRefActionEnd = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "StartAfterRefActionEnd");
    public static final String PolicyCondition = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "PolicyCondition");
    public static final String ObligationConstraint = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "ObligationConstraint");
    public static final String PrecedenceDescriptor = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "PrecedenceDescriptor");
    public static final String PolicySet = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "PolicySet");
    public static final String CollectiveObligationPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "CollectiveObligationPolicy");
    public static final String StartBeforeRefActionStart = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "StartBeforeRefActionStart");
    public static final String SatisfactionCondition = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "SatisfactionCondition");
    public static final String NegAuthorizationPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "NegAuthorizationPolicy");
    public static final String NegObligationPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "NegObligationPolicy");
    public static final String FinishBeforeRefActionEnd = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "FinishBeforeRefActionEnd");
    public static final String FinishBeforeRefActionStart = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "FinishBeforeRefActionStart");
    public static final String AuthorizationPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "AuthorizationPolicy");
    public static final String FinishWithSuccess = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "FinishWithSuccess");
    public static final String StartBeforeRefActionEnd = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "StartBeforeRefActionEnd");

    /**
     * Each accessor like this one returns the field already computed at class initialization, so
     * repeated calls never invoke the selector again. A method may share its field's name because
     * Java keeps method names and field names apart.
     */
    public static String PosAuthorizationPolicy() {
        return PosAuthorizationPolicy;
    }

    public static String Policy() {
        return Policy;
    }

    public static String ObligationPolicy() {
        return ObligationPolicy;
    }

    public static String PosObligationPolicy() {
        return PosObligationPolicy;
    }

    public static String SiteOfEnforcement() {
        return SiteOfEnforcement;
    }

    public static String StartAfterRefActionEnd() {
        return StartAfterRefActionEnd;
    }

    public static String PolicyCondition() {
        return PolicyCondition;
    }

    public static String ObligationConstraint() {
        return ObligationConstraint;
    }

    public static String PrecedenceDescriptor() {
        return PrecedenceDescriptor;
    }

    public static String PolicySet() {
        return PolicySet;
    }

    public static String CollectiveObligationPolicy() {
        return CollectiveObligationPolicy;
    }

    public static String StartBeforeRefActionStart() {
        return StartBeforeRefActionStart;
    }

    public static String SatisfactionCondition() {
        return SatisfactionCondition;
    }

    public static String NegAuthorizationPolicy() {
        return NegAuthorizationPolicy;
    }

    public static String NegObligationPolicy() {
        return NegObligationPolicy;
    }

    public static String FinishBeforeRefActionEnd() {
        return FinishBeforeRefActionEnd;
    }

    public static String FinishBeforeRefActionStart() {
        return FinishBeforeRefActionStart;
    }

    public static String AuthorizationPolicy() {
        return AuthorizationPolicy;
    }

    public static String FinishWithSuccess() {
        return FinishWithSuccess;
    }

    public static String StartBeforeRefActionEnd() {
        return StartBeforeRefActionEnd;
    }

    //Property vocabulary

    public final static String hasSiteOfEnforcement = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasSiteOfEnforcement");
    public final static String controls = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "controls");
    public final static String hasObligationStartDeadline = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasObligationStartDeadline");
    public final static String hasActionStateCondition = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasActionStateCondition");
    /**
     * The field name and the quoted local name are spelled identically here, as on every line of
     * this class. Any edit to the term must be made inside the quotes, since that text alone
     * becomes part of the IRI.
     */
    public final static String hasAdditionAuthorizationForThePeriodOfObligation = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasAdditionAuthorizationForThePeriodOfObligation");
    public final static String hasActionHistoryCondition = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasActionHistoryCondition");
    public final static String hasAlternativeActor = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasAlternativeActor");
    public final static String hasSourceAuthority = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasSourceAuthority");
    public final static String hasTrigger = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasTrigger");
    public final static String hasAdditionalPolicyIfObligationFailure = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasAdditionalPolicyIfObligationFailure");
    public final static String hasAuthority = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasAuthority");
    public final static String governs = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "governs");
    public final static String hasObligationConstraint = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasObligationConstraint");
    public final static String hasAction = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasAction");
    public final static String hasPrecedence = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasPrecedence");
    public final static String hasObligationFinishDeadline = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasObligationFinishDeadline");
    public final static String hasPolicyCondition = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasPolicyCondition");
    public final static String hasPriority = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasPriority");
    public final static String hasSatisfactionCondition = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasSatisfactionCondition");

    /**
     * Like the class accessors, each property accessor only hands back its stored field and
     * triggers no further selector call.
     */
    public static String hasSiteOfEnforcement() {
        return hasSiteOfEnforcement;
    }

    public static String controls() {
        return controls;
    }

    public static String hasObligationStartDeadline() {
        return hasObligationStartDeadline;
    }

    public static String hasActionStateCondition() {
        return hasActionStateCondition;
    }

    public static String hasAdditionAuthorizationForThePeriodOfObligation() {
        return hasAdditionAuthorizationForThePeriodOfObligation;
    }

    public static String hasActionHistoryCondition() {
        return hasActionHistoryCondition;
    }

    public static String hasAlternativeActor() {
        return hasAlternativeActor;
    }

    public static String hasSourceAuthority() {
        return hasSourceAuthority;
    }

    public static String hasTrigger() {
        return hasTrigger;
    }

    public static String hasAdditionalPolicyIfObligationFailure() {
        return hasAdditionalPolicyIfObligationFailure;
    }

    public static String hasAuthority() {
        return hasAuthority;
    }

    public static String governs() {
        return governs;
    }

    public static String hasObligationConstraint() {
        return hasObligationConstraint;
    }

    public static String hasAction() {
        return hasAction;
    }

    public static String hasPrecedence() {
        return hasPrecedence;
    }

    public static String hasObligationFinishDeadline() {
        return hasObligationFinishDeadline;
    }

    public static String hasPolicyCondition() {
        return hasPolicyCondition;
    }

    public static String hasPriority() {
        return hasPriority;
    }

    /**
     * A new property needs two things: a field built from the private namespace field, and a
     * method like this one so it can be reached by method as well as by field.
     */
    public static String hasSatisfactionCondition() {
        return hasSatisfactionCondition;
    }
}
