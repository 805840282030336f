/*
 * Holds the ontology concept name for a legacy-system user. The name is formed by appending a
 * fragment to a base ontology URI and passing the result through
 * OntologyLanguageTagSelector.selectLanguageForTag.
 */
package kaos.core.csi.usecase.legacy.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Language Constants for the LegacySystemActor ontology.
 */
public final class LegacySystemActorConcepts
{ 
    private final static String LegacySystemActorOwlURL = "http://ontology.ihmc.us/Usecase/LegacySystem/LegacySystemActor.owl#";

    /**
     * Computed once when the class loads; LegacySystemUser() returns this stored value.
     */
    public final static String LegacySystemUser = OntologyLanguageTagSelector.selectLanguageForTag(LegacySystemActorOwlURL + "LegacySystemUser");

    public final static String LegacySystemActorOwlURL()
    {
        return OntologyLanguageTagSelector.selectLanguageForTag(LegacySystemActorOwlURL);
    }

    public final static String LegacySystemUser()
    {
        return LegacySystemUser;
    }
}
