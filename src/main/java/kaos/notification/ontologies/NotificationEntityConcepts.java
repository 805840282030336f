/*
 * Gathers the notification-entity identifiers as strings: notification kinds, presence and
 * availability states, and supporting concepts such as latency and severity mode. Each is formed
 * by concatenating the private namespace prefix with a local name and passing the result through
 * OntologyLanguageTagSelector.selectLanguageForTag. This happens once, when the class is first
 * initialized. Each constant has a static getter returning the same stored string, so code can use
 * field or method interchangeably. Only the namespace getter invokes the selector at call time.
 */
package kaos.notification.ontologies;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class NotificationEntityConcepts {
    /**
     * Every constant below is this prefix plus a local name, so editing it changes all of them
     * together.
     */
    private static final String NotificationEntityOwlURL = "http://ontology.ihmc.us/Notification/NotificationEntity.owl#";
    
    /**
     * The local part is appended exactly as written, as with Unvailable here, so the field name
     * and its string must be edited together to stay matched.
     */
    public static final String Unvailable = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"Unvailable");
    /**
     * Static initializers run in textual order, but no field here reads another; each depends only
     * on the compile-time prefix, so declarations can be reordered freely.
     */
    public static final String EmailNotification = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"EmailNotification");
    public static final String Available = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"Available");
    public static final String FocusOfAttention = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"FocusOfAttention");
    public static final String Accessible = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"Accessible");
    public static final String InstantMessageNotification = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"InstantMessageNotification");
    public static final String SpeechNotification = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"SpeechNotification");
    public static final String ActionStatus = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"ActionStatus");
    public static final String Present = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"Present");
    public static final String PagerNotification = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"PagerNotification");
    public static final String Offline = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"Offline");
    public static final String NotificationMode = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"NotificationMode");
    public static final String OnCall = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"OnCall");
    public static final String Remote = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"Remote");
    public static final String LogNotification = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"LogNotification");
    public static final String Online = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"Online");
    public static final String NotificationAgent = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"NotificationAgent");
    public static final String Latency = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"Latency");
    public static final String Existing = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"Existing");
    public static final String SeverityMode = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"SeverityMode");
    public static final String DisplayNotification = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"DisplayNotification");
    public static final String Nearby = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"Nearby");
    public static final String RemotelyPresent = OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL+"RemotelyPresent");
  
    
    /**
     * Re-runs the selector on the raw prefix on every call instead of caching it, so the result is
     * not tied to the value the selector gave when the constants were built.
     */
    public static String NotificationEntityOwlURL() {
        return OntologyLanguageTagSelector.selectLanguageForTag(NotificationEntityOwlURL);
    }

    /**
     * Each getter from here down returns its stored field without calling the selector again, so
     * repeated calls cost nothing extra and return the same string reference.
     */
    public static String Unvailable() {
        return Unvailable;
    }

    public static String EmailNotification() {
        return EmailNotification;
    }

    public static String Available() {
        return Available;
    }

    public static String FocusOfAttention() {
        return FocusOfAttention;
    }

    public static String Accessible() {
        return Accessible;
    }

    public static String InstantMessageNotification() {
        return InstantMessageNotification;
    }

    public static String SpeechNotification() {
        return SpeechNotification;
    }

    public static String ActionStatus() {
        return ActionStatus;
    }

    public static String Present() {
        return Present;
    }

    public static String PagerNotification() {
        return PagerNotification;
    }

    public static String Offline() {
        return Offline;
    }

    public static String NotificationMode() {
        return NotificationMode;
    }

    public static String OnCall() {
        return OnCall;
    }

    public static String Remote() {
        return Remote;
    }

    public static String LogNotification() {
        return LogNotification;
    }

    public static String Online() {
        return Online;
    }

    public static String NotificationAgent() {
        return NotificationAgent;
    }

    public static String Latency() {
        return Latency;
    }

    public static String Existing() {
        return Existing;
    }

    public static String SeverityMode() {
        return SeverityMode;
    }

    public static String DisplayNotification() {
        return DisplayNotification;
    }

    public static String Nearby() {
        return Nearby;
    }

    /**
     * A new concept needs both a constant above and a getter like this one, because callers may
     * use either form.
     */
    public static String RemotelyPresent() {
        return RemotelyPresent;
    }
        
}
