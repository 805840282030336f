/*
 * Exposes the group ontology's classes, such as Group and ActorGroup, and its membership and
 * leadership properties as string constants computed once at class initialization. Each is the
 * base URL plus a local name, passed through OntologyLanguageTagSelector.selectLanguageForTag. The
 * accompanying static getters return those stored values unchanged.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class GroupConcepts {
	/**
	 * Private and unselected. Being a constant variable, it is initialized before the
	 * concatenations below.
	 */
	private static final String GroupOwlURL = "http://ontology.ihmc.us/Group.owl#";
   public static final String GroupActor =
      OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "GroupActor");
   public static final String ExtensionalGroup =
      OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "ExtensionalGroup");
   public static final String IntensionalGroup =
      OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "IntensionalGroup");
   public static final String Group =
      OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "Group");
   public static final String ActorGroup =
      OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "ActorGroup");
   /**
    * Paired properties such as isLeaderOf and hasLeader, or hasMember and isMemberOf, are
    * independent strings. Nothing in this class ties one to the other, so changing one leaves its
    * partner as it was.
    */
   public static final String isLeaderOf =
      OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "isLeaderOf");
   public static final String hasPartner =
      OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "hasPartner");
   public static final String hasSubGroup =
      OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "hasSubGroup");
   public static final String isMemberOf =
      OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "isMemberOf");
   public static final String hasMember =
      OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "hasMember");
   public static final String hasLeader =
      OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "hasLeader");
   public static final String isSubGroupOf =
      OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "isSubGroupOf");

   /**
    * Recomputes the selected base URL on every call rather than storing it like the term
    * constants.
    */
   public static String GroupOwlURL() { return OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL); }
   /**
    * These getters return the fields fixed at class load; none of them calls the selector again.
    */
   public static String GroupActor() { return GroupActor; }
   public static String ExtensionalGroup() { return ExtensionalGroup; }
   public static String IntensionalGroup() { return IntensionalGroup; }
   public static String Group() { return Group; }
   public static String ActorGroup() { return ActorGroup; }
   public static String isLeaderOf() { return isLeaderOf; }
   public static String hasPartner() { return hasPartner; }
   public static String hasSubGroup() { return hasSubGroup; }
   public static String isMemberOf() { return isMemberOf; }
   public static String hasMember() { return hasMember; }
   public static String hasLeader() { return hasLeader; }
   public static String isSubGroupOf() { return isSubGroupOf; }
}
