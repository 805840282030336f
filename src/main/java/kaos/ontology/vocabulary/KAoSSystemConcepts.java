/*
 * Holds the names of the KAoSSystem ontology as string constants: the system's classes (directory
 * service, guard, user and the policy GUI template window elements) and the properties for
 * templates, priorities, privileges, tab access and policy state. Each public field is the private
 * base URL with a local name equal to the field's own name appended, run through
 * OntologyLanguageTagSelector.selectLanguageForTag once when the class initializes. A same-named
 * static method returns each field, while the base-URL accessor runs the selector on every call.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Names from the KAoSSystem ontology. Each is the base URL plus a local name, passed through the
 * selector once at class initialization.
 */
public final class KAoSSystemConcepts {
	/**
	 * A compile-time constant, so it is already set when the public fields below are computed from
	 * it.
	 */
	private static final String KAoSSystemOwlURL = "http://ontology.ihmc.us/KAoSSystem.owl#";
   /**
    * Class names come first and start with a capital letter; every local name matches its field
    * name exactly.
    */
   public static final String KAoSDirectoryService =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "KAoSDirectoryService");
   public static final String KAoSGuard =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "KAoSGuard");
   public static final String KAoSUser =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "KAoSUser");
   /**
    * The three template names form a nested series: template, then window, then window element.
    */
   public static final String PolicyGUITemplate =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "PolicyGUITemplate");
   public static final String PolicyGUITemplateWindow =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "PolicyGUITemplateWindow");
   public static final String PolicyGUITemplateWindowElement =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "PolicyGUITemplateWindowElement");
   /**
    * Property names begin here, all starting with a lowercase letter and listed alphabetically to
    * the end of the class.
    */
   public static final String createdUsingTemplate =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "createdUsingTemplate");
   public static final String createdUsingTemplateID =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "createdUsingTemplateID");
   public static final String defaultAuthorization =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "defaultAuthorization");
   /**
    * The KPAT tab and template access properties share the hasAccessToKPAT prefix and differ only
    * in their last word.
    */
   public static final String hasAccessToKPATTab =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "hasAccessToKPATTab");
   public static final String hasAccessToKPATTemplate =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "hasAccessToKPATTemplate");
   /**
    * Domain, policy template and user priority each have their own property name, spread through
    * the alphabetical list.
    */
   public static final String hasDomainPriority =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "hasDomainPriority");
   public static final String hasPassword =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "hasPassword");
   public static final String hasPolicyTemplatePriority =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "hasPolicyTemplatePriority");
   public static final String hasPrivilege =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "hasPrivilege");
   public static final String hasTemplateCategory =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "hasTemplateCategory");
   public static final String hasTemplateCreator =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "hasTemplateCreator");
   /**
    * Window, window element and element state properties follow the same nesting as the template
    * classes above.
    */
   public static final String hasTemplateWindow =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "hasTemplateWindow");
   public static final String hasTemplateWindowElement =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "hasTemplateWindowElement");
   public static final String hasTemplateWindowElementState =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "hasTemplateWindowElementState");
   public static final String hasUserPriority =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "hasUserPriority");
   public static final String isHarmonizedBy =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "isHarmonizedBy");
   public static final String isInForce =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "isInForce");
   public static final String originatedFromPolicy =
      OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL + "originatedFromPolicy");

   /**
    * Runs the selector on the bare base URL on each call instead of returning a cached field.
    */
   public static String KAoSSystemOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(KAoSSystemOwlURL); }
   /**
    * Each accessor from here returns the field of the same name, computed once when the class was
    * initialized.
    */
   public static String KAoSDirectoryService() { return KAoSDirectoryService; }
   public static String KAoSGuard() { return KAoSGuard; }
   public static String KAoSUser() { return KAoSUser; }
   public static String PolicyGUITemplate() { return PolicyGUITemplate; }
   public static String PolicyGUITemplateWindow() { return PolicyGUITemplateWindow; }
   public static String PolicyGUITemplateWindowElement() { return PolicyGUITemplateWindowElement; }
   public static String createdUsingTemplate() { return createdUsingTemplate; }
   public static String createdUsingTemplateID() { return createdUsingTemplateID; }
   public static String defaultAuthorization() { return defaultAuthorization; }
   public static String hasAccessToKPATTab() { return hasAccessToKPATTab; }
   public static String hasAccessToKPATTemplate() { return hasAccessToKPATTemplate; }
   public static String hasDomainPriority() { return hasDomainPriority; }
   public static String hasPassword() { return hasPassword; }
   public static String hasPolicyTemplatePriority() { return hasPolicyTemplatePriority; }
   public static String hasPrivilege() { return hasPrivilege; }
   public static String hasTemplateCategory() { return hasTemplateCategory; }
   public static String hasTemplateCreator() { return hasTemplateCreator; }
   public static String hasTemplateWindow() { return hasTemplateWindow; }
   public static String hasTemplateWindowElement() { return hasTemplateWindowElement; }
   public static String hasTemplateWindowElementState() { return hasTemplateWindowElementState; }
   public static String hasUserPriority() { return hasUserPriority; }
   public static String isHarmonizedBy() { return isHarmonizedBy; }
   public static String isInForce() { return isInForce; }
   public static String originatedFromPolicy() { return originatedFromPolicy; }
}
