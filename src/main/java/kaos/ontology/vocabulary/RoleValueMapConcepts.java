package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class RoleValueMapConcepts {

    /**
     * The literal here duplicates the private namespace field and the two must stay equal.
     * Otherwise this method's result no longer corresponds to the prefix used for every constant
     * below.
     */
    public static String RoleValueMapOwlURL() {
        String retVal = null;

        retVal = "http://ontology.ihmc.us/RoleValueMap.owl#";
        // This value is evaluated per call and never stored, unlike the fields, whose selector
        // call happens once at class initialization.
        return OntologyLanguageTagSelector.selectLanguageForTag(retVal);
    }

    //RoleValueMapOwlURL
    private final static String RoleValueMapOwlURL = "http://ontology.ihmc.us/RoleValueMap.owl#";

    //Class vocabulary
    public static final String RolePath = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "RolePath");
    public static final String RoleValueMapType = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "RoleValueMapType");
    public static final String RoleValueMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "RoleValueMap");

    public static String RolePath() {
        return RolePath;
    }

    public static String RoleValueMapType() {
        return RoleValueMapType;
    }

    public static String RoleValueMap() {
        return RoleValueMap;
    }

    //Property vocabulary
    public final static String hasRoleValueMapType = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "hasRoleValueMapType");
    /**
     * hasLeftRolePath and hasRightRolePath are distinct terms with distinct IRIs. Swapping the
     * quoted local names between these two lines would exchange them for every reader of the
     * fields and accessors.
     */
    public final static String hasLeftRolePath = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "hasLeftRolePath");
    public final static String hasRightRolePath = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "hasRightRolePath");
    public final static String hasPathElementContent = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "hasPathElementContent");
    public final static String hasRoleValueMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "hasRoleValueMap");

    public static String hasRoleValueMapType() {
        return hasRoleValueMapType;
    }

    public static String hasLeftRolePath() {
        return hasLeftRolePath;
    }

    public static String hasRightRolePath() {
        return hasRightRolePath;
    }

    public static String hasPathElementContent() {
        return hasPathElementContent;
    }

    public static String hasRoleValueMap() {
        return hasRoleValueMap;
    }

    //Instance vocabulary
    public final static String ContainmentFromRightToLeftMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "ContainmentFromRightToLeftMap");
    public final static String ContainmentFromLeftToRightMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "ContainmentFromLeftToRightMap");
    public final static String StringStartsWithMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "StringStartsWithMap");
    public final static String UnemptyIntersectionMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "UnemptyIntersectionMap");
    /**
     * The field and its quoted local name are spelled alike here. The IRI depends only on the
     * quoted text, so renaming the field alone leaves the term unchanged.
     */
    public final static String DisjoinmentMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "DisjoinmentMap");
    public final static String NumericEqualityMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "NumericEqualityMap");
    public final static String LessThanMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "LessThanMap");
    public final static String GreaterOrEqualMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "GreaterOrEqualMap");
    public final static String StringContainmentMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "StringContainmentMap");
    public final static String StringEqualityMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "StringEqualityMap");
    public final static String LessOrEqualMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "LessOrEqualMap");
    public final static String EqualityMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "EqualityMap");
    public final static String GreaterThanMap = OntologyLanguageTagSelector.selectLanguageForTag(RoleValueMapOwlURL + "GreaterThanMap");

    /**
     * Each instance accessor returns its stored field without calling the selector again, so it
     * yields the same string as reading the public field directly.
     */
    public static String ContainmentFromRightToLeftMap() {
        return ContainmentFromRightToLeftMap;
    }

    public static String ContainmentFromLeftToRightMap() {
        return ContainmentFromLeftToRightMap;
    }

    public static String StringStartsWithMap() {
        return StringStartsWithMap;
    }

    public static String UnemptyIntersectionMap() {
        return UnemptyIntersectionMap;
    }

    public static String DisjoinmentMap() {
        return DisjoinmentMap;
    }

    public static String NumericEqualityMap() {
        return NumericEqualityMap;
    }

    public static String LessThanMap() {
        return LessThanMap;
    }

    public static String GreaterOrEqualMap() {
        return GreaterOrEqualMap;
    }

    public static String StringContainmentMap() {
        return StringContainmentMap;
    }

    public static String StringEqualityMap() {
        return StringEqualityMap;
    }

    public static String LessOrEqualMap() {
        return LessOrEqualMap;
    }

    public static String EqualityMap() {
        return EqualityMap;
    }

    public static String GreaterThanMap() {
        // Any new term needs both a field built from the private namespace field and a matching
        // method like this one to be reachable both ways.
        return GreaterThanMap;
    }
}
