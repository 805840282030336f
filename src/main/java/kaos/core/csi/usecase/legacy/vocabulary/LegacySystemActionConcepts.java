/*
 * Holds the ontology concept name for the legacy-system action. The name is built by appending a
 * fragment to a base ontology URI and passing the result through
 * OntologyLanguageTagSelector.selectLanguageForTag.
 */
package kaos.core.csi.usecase.legacy.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Language Constants for the LegacySystemAction ontology.
 */
public final class LegacySystemActionConcepts
{ 
    private final static String LegacySystemActionOwlURL = "http://ontology.ihmc.us/Usecase/LegacySystem/LegacySystemAction.owl#";

    /**
     * Computed once when the class loads; LegacySystemAction() returns this stored value.
     */
    public final static String LegacySystemAction = OntologyLanguageTagSelector.selectLanguageForTag(LegacySystemActionOwlURL + "LegacySystemAction");

    public final static String LegacySystemActionOwlURL()
    {
        return OntologyLanguageTagSelector.selectLanguageForTag(LegacySystemActionOwlURL);
    }

    public final static String LegacySystemAction()
    {
        return LegacySystemAction;
    }
}
