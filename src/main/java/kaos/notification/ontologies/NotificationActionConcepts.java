/*
 * Exposes the notification-action class and its property identifiers as strings. Each one is the
 * private namespace prefix plus a local name, passed once through
 * OntologyLanguageTagSelector.selectLanguageForTag when the class initializes. Callers can read
 * either the public constant or its same-named getter, and both yield the same stored reference.
 * Only the namespace getter recomputes its value on each call.
 */
package kaos.notification.ontologies;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class NotificationActionConcepts {
    private static final String NotificationActionOwlURL = "http://ontology.ihmc.us/Notification/NotificationAction.owl#";
    
    /**
     * These values are resolved only once, at class initialization, so anything the selector would
     * return differently later is not reflected here.
     */
    public static final String NotificationAction = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+"NotificationAction");
    public static final String hasLatency = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+"hasLatency");
    public static final String hasNotificationMode = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+"hasNotificationMode");
    public static final String hasSeverity = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+"hasSeverity");
    public static final String hasRecipientPresenceRestriction = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+"hasRecipientPresenceRestriction");
    public static final String hasTriggerAction = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+"hasTriggerAction");
    public static final String hasFocusOfAttention = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+"hasFocusOfAttention");
    public static final String hasRecipientRestriction = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+"hasRecipientRestriction");

    
    /**
     * Unlike the other getters, this one calls the selector afresh on every invocation with the
     * bare prefix instead of returning a cached field.
     */
    public static String NotificationActionOwlURL() {
        return OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL);
    }

    public static String NotificationAction() {
        return NotificationAction;
    }    
    
    public static String hasLatency() {
        return hasLatency;
    }
    
    public static String hasNotificationMode() {
        return hasNotificationMode;
    }
    
    public static String hasSeverity() {
        return hasSeverity;
    }
    
    public static String hasRecipientPresenceRestriction() {
        return hasRecipientPresenceRestriction;
    }
    
    
    public static String hasTriggerAction() {
        return hasTriggerAction;
    }
    
    public static String hasFocusOfAttention() {
        return hasFocusOfAttention;
    }
        
    public static String hasRecipientRestriction() {
        return hasRecipientRestriction;
    }
}
