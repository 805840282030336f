/*
 * Holds the notification entity names as string constants: the modes Email, InstantMessage and
 * TextPager, the presence values Present and OnCall, and ShiftToPrimary. Each is the private base
 * URL with a local name equal to the field's name appended, run through
 * OntologyLanguageTagSelector.selectLanguageForTag once when the class initializes. A same-named
 * static method returns each field.
 */
package kaos.notification.ontologies;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Static holder for the instances of the notification entity namespace: the notification modes
 * (Email, InstantMessage, TextPager), the presence values and the focus-of-attention shift.
 */
public final class NotificationEntityInstances {

    /**
     * A compile-time constant, so its value is already there when the public fields below are
     * initialized.
     */
    private static final String NotificationEntityOwlURL = "http://ontology.ihmc.us/Notification/NotificationEntity.owl#";

    public static final String Email = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"Email");
    public static final String InstantMessage = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"InstantMessage");
    public static final String TextPager = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"TextPager");
    public static final String Present = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"Present");
    public static final String OnCall = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"OnCall");
    public static final String ShiftToPrimary = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"ShiftToPrimary");

    /**
     * Returns the cached field; it does not call the selector again.
     */
    public static String Email() {
        return Email;
    }

    public static String InstantMessage() {
        return InstantMessage;
    }

    public static String TextPager() {
        return TextPager;
    }

    public static String Present() {
        return Present;
    }

    public static String OnCall() {
        return OnCall;
    }

    public static String ShiftToPrimary() {
        return ShiftToPrimary;
    }
}
