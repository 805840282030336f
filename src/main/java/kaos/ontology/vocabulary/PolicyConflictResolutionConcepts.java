package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class PolicyConflictResolutionConcepts {

    /**
     * This literal must stay equal to the private namespace field below. Only then is the
     * namespace this method reports the same prefix fed to the selector for the class and property
     * constants.
     */
    public static String PolicyConflictResolutionOwlURL() {
        String retVal = null;

        retVal = "http://ontology.ihmc.us/PolicyConflictResolution.owl#";
        // The result is not cached: the selector runs on each call, whereas every field is
        // selected once when the class is initialized.
        return OntologyLanguageTagSelector.selectLanguageForTag(retVal);
    }

    private final static String PolicyConflictResolutionOwlURL = "http://ontology.ihmc.us/PolicyConflictResolution.owl#";

    //Class vocabulary

    public static final String PolicyOverride = OntologyLanguageTagSelector.selectLanguageForTag(PolicyConflictResolutionOwlURL + "PolicyOverride");
    public static final String PrecedencePolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyConflictResolutionOwlURL + "PrecedencePolicy");
    public static final String ResolvePolicyConflicts = OntologyLanguageTagSelector.selectLanguageForTag(PolicyConflictResolutionOwlURL + "ResolvePolicyConflicts");
    public static final String PolicyPrecedenceAction = OntologyLanguageTagSelector.selectLanguageForTag(PolicyConflictResolutionOwlURL + "PolicyPrecedenceAction");
    public static final String ConflictResolutionPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyConflictResolutionOwlURL + "ConflictResolutionPolicy");
    public static final String PolicyActor = OntologyLanguageTagSelector.selectLanguageForTag(PolicyConflictResolutionOwlURL + "PolicyActor");
    public static final String ObtainConflictResolutionApproval = OntologyLanguageTagSelector.selectLanguageForTag(PolicyConflictResolutionOwlURL + "ObtainConflictResolutionApproval");

    public static String PolicyOverride() {
        return PolicyOverride;
    }

    public static String PrecedencePolicy() {
        return PrecedencePolicy;
    }

    public static String ResolvePolicyConflicts() {
        return ResolvePolicyConflicts;
    }

    public static String PolicyPrecedenceAction() {
        return PolicyPrecedenceAction;
    }

    public static String ConflictResolutionPolicy() {
        return ConflictResolutionPolicy;
    }

    public static String PolicyActor() {
        return PolicyActor;
    }

    public static String ObtainConflictResolutionApproval() {
        return ObtainConflictResolutionApproval;
    }

    //Property vocabulary

    public final static String includeOverlappingPolicies = OntologyLanguageTagSelector.selectLanguageForTag(PolicyConflictResolutionOwlURL + "includeOverlappingPolicies");
    public final static String hasDeferredConflict = OntologyLanguageTagSelector.selectLanguageForTag(PolicyConflictResolutionOwlURL + "hasDeferredConflict");
    public final static String hasPreferredPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyConflictResolutionOwlURL + "hasPreferredPolicy");
    public final static String hasOverriddenPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyConflictResolutionOwlURL + "hasOverriddenPolicy");

    public static String includeOverlappingPolicies() {
        return includeOverlappingPolicies;
    }

    public static String hasDeferredConflict() {
        return hasDeferredConflict;
    }

    public static String hasPreferredPolicy() {
        return hasPreferredPolicy;
    }

    public static String hasOverriddenPolicy() {
        return hasOverriddenPolicy;
    }

    //Instance vocabulary

    public final static String DefaultPrecedencePolicySet = OntologyLanguageTagSelector.selectLanguageForTag("urn:KAoS" + "#DefaultPrecedencePolicySet");
    /**
     * The instance IRIs join "urn:KAoS" with a fragment that starts with "#", so this line passes
     * "urn:KAoS#DefaultConflictResolutionPolicySet" to the selector. These instances do not share
     * the ontology namespace, so PolicyConflictResolutionOwlURL() is not their prefix.
     */
    public final static String DefaultConflictResolutionPolicySet = OntologyLanguageTagSelector.selectLanguageForTag("urn:KAoS" + "#DefaultConflictResolutionPolicySet");

    public static String DefaultPrecedencePolicySet() {
        return DefaultPrecedencePolicySet;
    }

    public static String DefaultConflictResolutionPolicySet() {
        return DefaultConflictResolutionPolicySet;
    }
}
