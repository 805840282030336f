/*
 * Checks JTPOntologyRepository against the ontologies it loads from local copies. The checks cover
 * the class hierarchy, disjointness, property ranges narrowed by restrictions, facts told and
 * untold, and compound queries written as prefix expressions with ?variables. One repository is
 * loaded once for the class and shared, so facts told in one test stay visible to later tests
 * unless that test removes them. Other tests build their own repository from an inline RDF/XML
 * string, or use anonymous subclasses whose overridden methods always throw. Those check that
 * failures in loading, registration or reasoning reach the caller as ReasoningException or
 * ModificationException.
 */
package kaos.ontology.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Set;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;
import kaos.core.csi.registration.Property;
import kaos.core.csi.registration.PropertyImpl;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.service.directory.ModificationException;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.GroupConcepts;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ontology repository loads KAoSOntologies.owl and its imports from the local copies (Jena
 * location mapping, no network) and answers class, instance, property and disjointness queries.
 */
public class JTPOntologyRepositoryTest {

    /**
     * Loading this ontology brings in KAoSOntologies.owl, Action.owl and the others it imports, as
     * the first test checks.
     */
    private static final String ROBOT_ACTION = "http://ontology.ihmc.us/Robot/RobotAction.owl";
    /**
     * MoveTo is used below as a class that sits under MobilityAction.
     */
    private static final String MOVE_TO = ROBOT_ACTION + "#MoveTo";
    private static final String ROBOT_1 = "urn:KAoSInstance#robot1";
    private static final String ROBOT_2 = "urn:KAoSInstance#robot2";
    private static final String GROUP_1 = "urn:KAoSGroup#rovers";

    private static JTPOntologyRepository repository;

    @BeforeClass
    public static void loadDefaultOntologies() throws Exception {
        repository = new JTPOntologyRepository();
        repository.loadOntology(ROBOT_ACTION, true);
    }

    @Test
    public void loadsTheImportsAndAnswersClassQueries() throws Exception {
        Set<String> loaded = repository.getListOfLoadedOntologies();
        assertTrue(loaded.contains("http://ontology.ihmc.us/KAoSOntologies.owl"));
        assertTrue(loaded.contains("http://ontology.ihmc.us/Action.owl"));
        assertTrue(loaded.contains("http://ontology.ihmc.us/Computing/ComputingAction.owl"));

        // MoveTo sits under MobilityAction, so finding it here shows getSubClassesOf returns
        // indirect subclasses, not only direct ones.
        Set<String> subClasses = repository.getSubClassesOf(ActionConcepts.Action());
        assertTrue(subClasses.contains(ActionConcepts.CommunicationAction()));
        assertTrue(subClasses.contains("http://ontology.ihmc.us/Computing/ComputingAction.owl#SendDataAction"));
        assertTrue(subClasses.contains(MOVE_TO));
        assertFalse(subClasses.contains(ActorConcepts.Robot()));
        assertTrue(repository.getSuperClassesOf(MOVE_TO).contains(ActionConcepts.MobilityAction()));

        // Disjointness is asked in both argument orders so the answer cannot depend on which class
        // states it; Robot and SoftwareAgent, by contrast, are not disjoint.
        assertTrue(repository.areClassesDisjoint(ActorConcepts.Human(), ActorConcepts.Robot()));
        assertTrue(repository.areClassesDisjoint(ActorConcepts.Robot(), ActorConcepts.Human()));
        assertFalse(repository.areClassesDisjoint(ActorConcepts.Robot(), ActorConcepts.SoftwareAgent()));
    }

    @Test
    public void givesPropertiesWithTheirRanges() throws Exception {
        OntClassDescription moveTo = repository.getClassDesc(MOVE_TO);
        OntClassPropertyDescription performedBy = moveTo.getProperty(ActionConcepts.performedBy());
        // the restriction on MoveTo narrows the declared range (Actor) to Robot
        assertEquals(ActorConcepts.Robot(), performedBy.getRangeName());
        assertTrue(performedBy.isFunctionalProperty());
        // requestedBy has no narrowing restriction on MoveTo, so its declared range Actor comes
        // back.
        assertEquals(ActorConcepts.Actor(),
                moveTo.getProperty(ActionConcepts.requestedBy()).getRangeName());
        // carriesMessage does not apply to MoveTo, so getProperty returns null rather than
        // throwing.
        assertEquals(null, moveTo.getProperty(ActionConcepts.carriesMessage()));
        assertTrue(moveTo.getProperty(ActionConcepts.hasBeginTime()).isDatatypeProperty());
    }

    @Test
    public void toldFactsAreAnsweredUntilUntold() throws Exception {
        // ROBOT_1 is told to be a Robot; finding it among Actor instances shows instance queries
        // follow the subclass chain.
        repository.addOntologicalTypeToEntity(ROBOT_1, ActorConcepts.Robot(), null);
        assertTrue(repository.getInstancesOf(ActorConcepts.Actor()).contains(ROBOT_1));
        assertTrue(repository.getOntologyTypesOfIndividual(ROBOT_1).contains(ActorConcepts.Robot()));

        repository.addPropertyToEntity(ROBOT_1, GroupConcepts.isMemberOf(), GROUP_1, null);
        assertTrue(repository.testTrue(ROBOT_1, GroupConcepts.isMemberOf(), GROUP_1));
        // Removing the fact must make testTrue false again; otherwise the shared repository would
        // keep it for later tests.
        repository.removePropertyFromEntity(ROBOT_1, GroupConcepts.isMemberOf(), GROUP_1);
        assertFalse(repository.testTrue(ROBOT_1, GroupConcepts.isMemberOf(), GROUP_1));

        // The type is removed last, so ROBOT_1 leaves the shared repository with no facts from
        // this test.
        repository.removeOntologicalTypeFromEntity(ROBOT_1, ActorConcepts.Robot());
        assertFalse(repository.getInstancesOf(ActorConcepts.Actor()).contains(ROBOT_1));
    }

    @Test
    public void answersCompoundQueries() throws Exception {
        String subClassOf = "http://www.w3.org/2000/01/rdf-schema#subClassOf";
        String disjointWith = "http://www.w3.org/2002/07/owl#disjointWith";
        // askQuery takes the variable name without its question mark and returns that variable's
        // bindings; the and form keeps only classes satisfying both parts, here exactly Robot and
        // SoftwareAgent.
        Set<String> actorsDisjointWithHumans = repository.askQuery("c",
                "(and (" + subClassOf + " ?c " + ActorConcepts.Actor() + ")"
                + " (" + disjointWith + " ?c " + ActorConcepts.Human() + "))");
        assertEquals(2, actorsDisjointWithHumans.size());
        assertTrue(actorsDisjointWithHumans.contains(ActorConcepts.Robot()));
        assertTrue(actorsDisjointWithHumans.contains(ActorConcepts.SoftwareAgent()));

        // The or form joins the answers of its branches: superclasses of Human together with
        // superclasses of MoveTo.
        Set<String> either = repository.askQuery("c",
                "(or (" + subClassOf + " " + ActorConcepts.Human() + " ?c)"
                + " (" + subClassOf + " " + MOVE_TO + " ?c))");
        assertTrue(either.contains(ActorConcepts.Actor()));
        assertTrue(either.contains(ActionConcepts.MobilityAction()));

        // holds puts a variable in the place of the relation
        repository.addPropertyToEntity(ROBOT_2, GroupConcepts.isLeaderOf(), GROUP_1, null);
        // This fact is left in the shared repository; the first binding of ?p must be isLeaderOf,
        // the relation just told.
        assertEquals(GroupConcepts.isLeaderOf(),
                repository.askQuery("p", "(holds ?p " + ROBOT_2 + " " + GROUP_1 + ")").iterator().next());
    }

    @Test
    public void answersAnOrQueryWhoseBranchesBindDifferentVariables() throws Exception {
        String subClassOf = "http://www.w3.org/2000/01/rdf-schema#subClassOf";
        // an answer of one branch leaves the other branch's variable without a binding
        Set<String> classes = repository.askQuery("c",
                "(or (" + subClassOf + " " + ActorConcepts.Human() + " ?c)"
                + " (" + subClassOf + " " + MOVE_TO + " ?d))");
        // The query must still return Actor even though answers from the MoveTo branch bind only
        // ?d.
        assertTrue(classes.contains(ActorConcepts.Actor()));
    }

    /**
     * The timeout turns endless following of the p2 and p3 cycle into a failure after sixty
     * seconds.
     */
    @Test(timeout = 60000)
    public void propertiesApplicableWhenSuperPropertiesAreEquivalent() throws Exception {
        // p2 and p3 are sub-properties of each other; none of the three properties has a domain
        JTPOntologyRepository own = new JTPOntologyRepository();
        // The one-argument loadOntology takes the RDF/XML text itself rather than an ontology URI.
        own.loadOntology("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\" xmlns:owl=\"http://www.w3.org/2002/07/owl#\">"
                + "<owl:Class rdf:about=\"urn:test#C\"/>"
                + "<owl:ObjectProperty rdf:about=\"urn:test#p1\"><rdfs:subPropertyOf rdf:resource=\"urn:test#p2\"/></owl:ObjectProperty>"
                + "<owl:ObjectProperty rdf:about=\"urn:test#p2\"><rdfs:subPropertyOf rdf:resource=\"urn:test#p3\"/></owl:ObjectProperty>"
                + "<owl:ObjectProperty rdf:about=\"urn:test#p3\"><rdfs:subPropertyOf rdf:resource=\"urn:test#p2\"/></owl:ObjectProperty>"
                + "</rdf:RDF>");
        // properties with no domain anywhere up their chain fall back to owl:Thing
        assertTrue(own.getPropertiesApplicableTo("urn:test#C").isEmpty());
    }

    @Test
    public void anUnknownConceptIsRefused() throws Exception {
        try {
            // A concept the loaded ontologies never define must raise UnknownConceptException
            // carrying the exact name asked for.
            repository.getClassDesc(ActionConcepts.Action() + "ThatNobodyDefined");
            fail("an unknown class must be refused");
        } catch (QueryState.UnknownConceptException e) {
            assertEquals(ActionConcepts.Action() + "ThatNobodyDefined", e.unknownConcept);
        }
    }

    @Test
    public void anOntologyWithNoLocalCopyIsNotLoaded() throws Exception {
        // with no directory service to report to, the failure reaches the caller (the ontology tools)
        try {
            repository.loadOntology("http://ontology.ihmc.us/NoSuchOntology.owl", false);
            fail("a failed load must reach the caller");
        } catch (OntologyService.ReasoningException e) {
        }
        // A failed load must also leave the name out of the loaded ontologies.
        assertFalse(repository.getListOfLoadedOntologies().contains("http://ontology.ihmc.us/NoSuchOntology.owl"));
    }

    @Test
    public void aDomainTheDirectoryRefusesReachesTheCaller() throws Exception {
        // register always throws, so any domain that registerGroupsFromLoadedOntology tries to
        // register is refused.
        KAoSDirectoryService refusing = new KAoSDirectoryService() {
            public void register(AgentDescription agentDesc) throws DirectoryFailure {
                throw new DirectoryFailure("refused");
            }
        };
        // Tells the directory that an entity named under urn:GroupTest, the ontology name passed
        // below, is a Group, giving the registration below one group to register.
        refusing.addOntologicalTypeToEntity("urn:GroupTest#Lab", GroupConcepts.Group(), null);
        try {
            // The DirectoryFailure from register must come out as ReasoningException rather than
            // being swallowed.
            GroupOntologySupport.registerGroupsFromLoadedOntology(Collections.singleton("urn:GroupTest"));
            fail("a domain that was not registered must reach the caller");
        } catch (OntologyService.ReasoningException e) {
        }
    }

    @Test
    public void aValueTheReasonerRefusesFailsTheModification() throws Exception {
        // The overridden one-argument loadOntology refuses all ontology text; the test expects
        // modifyEntityProperties to add the value through it, so the refusal must become a
        // ModificationException.
        JTPOntologyRepository refusing = new JTPOntologyRepository(false) {
            public void loadOntology(String ontologyString) throws OntologyService.ReasoningException {
                throw new OntologyService.ReasoningException("refused");
            }
        };
        try {
            refusing.modifyEntityProperties(ROBOT_1, Collections.<Property>singletonList(
                    new PropertyImpl(GroupConcepts.isMemberOf(), null, null, 0, GROUP_1)));
            fail("a value that was not added must fail the modification");
        } catch (ModificationException e) {
        }
    }
}
