/*
 * Holds the URIs of the test ontology's concepts and properties. Each constant is the ontology
 * namespace plus a local name, passed through OntologyLanguageTagSelector.selectLanguageForTag,
 * and each has a static accessor of the same name. The constants are computed once, when the class
 * is initialized. TestOntologyOwlURL() instead applies the selector to the raw namespace on every
 * call. TestAgent uses hasTestProperty as the key for its optional action property.
 */
package kaos.test.ontology;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class TestOntologyConcepts {

    /**
     * Raw namespace without selection; every constant below is built by appending a local name to
     * it before selection.
     */
    private static final String TestOntologyOwlURL =
        "http://mj.ihmc.us/TestOntology.owl#";

    public static String TestOntologyOwlURL() {
        return OntologyLanguageTagSelector.selectLanguageForTag(
            TestOntologyOwlURL);
    }
    /**
     * Action concept URIs; an action's short name is what TestAgent matches against method names
     * when it performs obligations.
     */
    public static final String TestAction_1 =
        OntologyLanguageTagSelector.selectLanguageForTag(TestOntologyOwlURL +
                                                            "TestAction_1");
    public static final String TestAction =
        OntologyLanguageTagSelector.selectLanguageForTag(TestOntologyOwlURL +
                                                            "TestAction");
    ;
    public static final String TestAction_4 =
        OntologyLanguageTagSelector.selectLanguageForTag(TestOntologyOwlURL +
                                                            "TestAction_4");
    ;
    public static final String TestProperty =
        OntologyLanguageTagSelector.selectLanguageForTag(TestOntologyOwlURL +
                                                            "TestProperty");
    ;
    public static final String TestAction_2 =
        OntologyLanguageTagSelector.selectLanguageForTag(TestOntologyOwlURL +
                                                            "TestAction_2");
    ;
    public static final String TestAction_3 =
        OntologyLanguageTagSelector.selectLanguageForTag(TestOntologyOwlURL +
                                                            "TestAction_3");
    ;


    public static String TestAction_1() {
        return TestAction_1;
    }


    public static String TestAction() {
        return TestAction;
    }


    public static String TestAction_4() {
        return TestAction_4;
    }


    public static String TestProperty() {
        return TestProperty;
    }


    public static String TestAction_2() {
        return TestAction_2;
    }


    public static String TestAction_3() {
        return TestAction_3;
    }


    /**
     * The property key TestAgent.TestAction puts into the action's properties when a value is
     * supplied.
     */
    public static final String hasTestProperty =
        OntologyLanguageTagSelector.selectLanguageForTag(TestOntologyOwlURL +
                                                            "hasTestProperty");
    ;

    public static String hasTestProperty() {
        return hasTestProperty;
    }
    /**
     * Individual values meant for use with hasTestProperty.
     */
    public static final String value_1 =
        OntologyLanguageTagSelector.selectLanguageForTag(TestOntologyOwlURL +
                                                            "value_1");
    ;
    public static final String value_2 =
        OntologyLanguageTagSelector.selectLanguageForTag(TestOntologyOwlURL +
                                                            "value_2");
    ;


    public static String value_1() {
        return value_1;
    }


    public static String value_2() {
        return value_2;
    }
}
