/*
 * Exercises the spatial reasoner singleton against shapes registered once for the whole class: a
 * triangular zone, several point objects, and a few objects that individual tests add themselves.
 * The setup starts the loopback directory before it asks for the TCP reasoner instance. Tests then
 * query containment, side and front relations, distances, moves and lookups of unregistered ids.
 * One test drives a use-case agent over the same transport and reads its location back from the
 * shared reasoner. Objects registered by one test stay in the reasoner for the later tests, so ids
 * must not clash.
 */
package kaos.spatial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.ontology.roleValueMap.KAoSRoleValueMapChecker;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;
import kaos.test.LoopbackDirectory;
import kaos.spatial.usecase.SpatialUsecase;
import kaos.spatial.vocabulary.SpatialRelationsConcepts;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The central spatial database and reasoner (as SpatialUsecase -Dglobal.spatial.reasoner runs
 * them), registered with a TCP directory service started on loopback ports.
 */
public class SpatialReasonerTest {

    /**
     * Shared by every test; set once in registerShapes and never replaced.
     */
    static SpatialReasoner _reasoner;
    /**
     * Every object registered here gets this one ontology type.
     */
    static final Set<String> TYPES = new HashSet<String>(Arrays.asList("http://ontology.ihmc.us/Actor.owl#Actor"));

    @BeforeClass
    public static void registerShapes() throws Exception {
        // Started before the reasoner is requested, so the TCP instance created next can find a
        // directory on the loopback ports.
        LoopbackDirectory.start();
        _reasoner = SpatialReasoner.getInstance("TCP", true);

        // a triangular restricted area and three robots
        Vector<Location3D> corners = new Vector<Location3D>();
        corners.add(new Location3D("c1", 0, 0, 0));
        corners.add(new Location3D("c2", 10, 0, 0));
        corners.add(new Location3D("c3", 0, 10, 0));
        // The zone has no single location, only its corner list. The corners give a right triangle
        // with its legs on the x and y axes, running from the origin to 10, so its hypotenuse is
        // x+y=10.
        _reasoner.registerSpatialObject("urn:test#zone", TYPES, new Orientation3D("o_zone", 0, 0, 0), corners);
        // At (2,2), x+y=4 is below 10, so this robot lies inside the triangle.
        register("urn:test#robotIn", 2, 2, 0);
        register("urn:test#robotOut", 8, 8, 0);   // inside the zone's box, outside the triangle
        // (20,20) lies outside even the zone's 0..10 bounding box.
        register("urn:test#robotFar", 20, 20, 0);
        // The house and the tree sit on the x axis on either side of the origin, 10 apart, for the
        // side and distance checks.
        register("urn:test#house", -5, 0, 0);
        register("urn:test#tree", 5, 0, 0);
    }

    /**
     * Registers a point object with zero orientation and no corner list. The location and
     * orientation names are built from the id, so each object's names differ from every other's.
     */
    static void register(String id, double x, double y, double z) throws Exception {
        _reasoner.registerSpatialObject(id, TYPES, new Location3D("l_" + id, x, y, z),
                                        new Orientation3D("o_" + id, 0, 0, 0), null);
    }

    @Test
    public void pointsInsideTheAreaAreContainedAndOthersNot() throws Exception {
        String inside = SpatialRelationsConcepts.inside();
        assertTrue(_reasoner.testSpatialRelationBetween(inside, "urn:test#robotIn", "urn:test#zone"));
        assertFalse(_reasoner.testSpatialRelationBetween(inside, "urn:test#robotOut", "urn:test#zone"));
        assertFalse(_reasoner.testSpatialRelationBetween(inside, "urn:test#robotFar", "urn:test#zone"));
    }

    @Test
    public void partlyOverlappingAreasIntersect() throws Exception {
        // Both instances carry their area as a value of this same property, so the role-value map
        // compares the first one's values with the second one's.
        String area = "urn:test#hasArea";
        OntInstanceDescriptionImpl first = new OntInstanceDescriptionImpl("urn:test#first");
        OntPropertyDescriptionImpl firstArea = new OntPropertyDescriptionImpl(area);
        firstArea.addValue("urn:test#fieldA");
        // Box (0,0)-(10,10); the second box, (4,4)-(40,40), shares the square (4,4)-(10,10) with
        // it.
        firstArea.setValueDescForValue("urn:test#fieldA", new Block3D("b_fieldA", new Location3D("a1", 0, 0, 0), new Location3D("a2", 10, 10, 0)));
        first.addProperty(firstArea);
        OntInstanceDescriptionImpl second = new OntInstanceDescriptionImpl("urn:test#second");
        OntPropertyDescriptionImpl secondArea = new OntPropertyDescriptionImpl(area);
        secondArea.addValue("urn:test#fieldB");
        secondArea.setValueDescForValue("urn:test#fieldB", new Block3D("b_fieldB", new Location3D("b1", 4, 4, 0), new Location3D("b2", 40, 40, 0)));
        second.addProperty(secondArea);
        // The two value names differ (fieldA, fieldB), so the expected non-empty intersection must
        // come from the overlapping blocks attached to those values.
        assertTrue(KAoSRoleValueMapChecker.matchRoleValueMapWith(new KAoSRoleValueMapImpl(Arrays.asList(area), Arrays.asList(area),
                KAoSRoleValueMapImpl.UNEMPTY_INTERSECTION_MAP), first, second, null, null, null));
    }

    @Test
    public void sidesAreSeenFromTheSubjectsOrientation() throws Exception {
        // robotIn at (2,2) has zero orientation; the house at x=-5 is expected on its left and the
        // tree at x=5 not.
        assertTrue(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.toTheLeft(), "urn:test#robotIn", "urn:test#house"));
        assertFalse(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.toTheLeft(), "urn:test#robotIn", "urn:test#tree"));
        // The house (-5,0) and the tree (5,0) differ only in x, by 10.
        assertEquals(10.0, _reasoner.getDistanceBetween("urn:test#house", "urn:test#tree"), 1e-9);
    }

    @Test
    public void objectAheadOfASubjectFacingWestIsInFront() throws Exception {
        // A yaw of 3π/2 turns the walker at the origin to face west, toward the house at (-5,0).
        _reasoner.registerSpatialObject("urn:test#walker", TYPES, new Location3D("l_walker", 0, 0, 0),
                                        new Orientation3D("o_walker", 0, 0, 3 * Math.PI / 2), null);
        assertTrue(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.inFront(), "urn:test#walker", "urn:test#house"));
    }

    @Test
    public void movedObjectIsFetchedAtItsNewLocation() throws Exception {
        register("urn:test#mover", 1, 1, 0);
        // Only a location is passed. A fresh fetch must then report x=7 rather than the registered
        // 1.
        _reasoner.updateSpatialObject("urn:test#mover", new Location3D("l_mover", 7, 7, 0), null, null);
        assertEquals(7.0, _reasoner.getSpatialObject("urn:test#mover").getMyLocation().getXCoordinate(), 1e-9);
    }

    @Test
    public void unknownObjectIsReported() throws Exception {
        try {
            // An id that was never registered must raise NotRegisteredException.
            _reasoner.getObjectLocation("urn:test#nobody");
            fail("found an object that was never registered");
        }
        catch (NotRegisteredException expected) {
        }
    }

    @Test(timeout = 20000)
    public void unknownObjectIsReportedToARemoteCaller() throws Exception {
        try {
            // The same lookup goes through the local database client over TCP. The timeout fails
            // the test if the remote error never comes back, instead of letting it hang.
            LocalSpatialDB.getLSRInstance("TCP").getObjectLocation("urn:test#nobody");
            fail("found an object that was never registered");
        }
        catch (NotRegisteredException expected) {
        }
    }

    @Test(timeout = 120000)
    public void usecaseMoveReachesTheDatabase() throws Exception {
        // Set before the agent is built, so the boot setting is in place when it starts.
        System.setProperty("kaos.core.policy.service.boot", "kaos-guard.boot");
        // The guid given here is the key the reasoner is queried with below.
        SpatialUsecase agent = new SpatialUsecase(new String[] { "-name", "SpatialUsecase1", "-guid", "urn:KAoS#SpatialUsecase1",
                                                                 "-transport", "TCP", "-domains", "TestDomain" });
        agent.registerWithSpatialProperties(new Location3D("l_uc", 1, 2, 3), new Orientation3D("o_uc", 0, 0, 0), null);
        agent.modifySpatialProperties(new Location3D("l_uc", 4, 5, 6), null, null);
        // Expects the modified x of 4, not the registered 1, in the shared reasoner.
        assertEquals(4.0, _reasoner.getObjectLocation("urn:KAoS#SpatialUsecase1").getXCoordinate(), 1e-6);
    }
}
