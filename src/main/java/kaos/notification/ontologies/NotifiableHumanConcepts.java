/*
 * Holds the notifiable-human property identifiers as strings. Each is built by appending a local
 * name to a private namespace prefix and passing the result through
 * OntologyLanguageTagSelector.selectLanguageForTag. The fields are fixed once, at class
 * initialization, and their getters return them unchanged. The namespace getter is the exception:
 * it runs the selector again on every call.
 */
package kaos.notification.ontologies;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class NotifiableHumanConcepts {
    private static final String NotifiableHumanOwlURL = "http://ontology.ihmc.us/Notification/NotifiableHuman.owl#";
    
    public static final String hasInstantMessageAddress = OntologyLanguageTagSelector.selectLanguageForTag(NotifiableHumanOwlURL+"hasInstantMessageAddress");
    public static final String hasTextPagerAddress = OntologyLanguageTagSelector.selectLanguageForTag(NotifiableHumanOwlURL+"hasTextPagerAddress");
    public static final String hasEmailAddress = OntologyLanguageTagSelector.selectLanguageForTag(NotifiableHumanOwlURL+"hasEmailAddress");
    
    public static String NotifiableHumanOwlURL() {
        return OntologyLanguageTagSelector.selectLanguageForTag(NotifiableHumanOwlURL);
    }
            
    public static String hasInstantMessageAddress() {
        return hasInstantMessageAddress;
    }
    
    public static String hasTextPagerAddress() {
        return hasTextPagerAddress;
    }
    
    public static String hasEmailAddress() {
        return hasEmailAddress;
    }

    
}
