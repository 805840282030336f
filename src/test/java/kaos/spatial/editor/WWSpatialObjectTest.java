/*
 * Tests editor polygon areas entirely in memory: building the default triangle, converting a
 * stored SpatialObject's corners, and editing corners and height. Each check of the resulting
 * shape passes the anchors to SphericalLocation.isInside. Every test builds its own area, so the
 * tests share no state apart from the offline setting made once before them.
 */
package kaos.spatial.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.render.airspaces.Polygon;

import kaos.spatial.Location3D;
import kaos.spatial.SpatialObject;
import kaos.spatial.SphericalLocation;

import org.junit.BeforeClass;
import org.junit.Test;

/** The editor's polygon areas without a GL window: drawing, selecting, editing and containment. */
public class WWSpatialObjectTest {

    @BeforeClass
    public static void offline() {
        // World Wind's offline switch, set before any test creates World Wind objects, so that
        // nothing tries to retrieve data over the network.
        System.setProperty("gov.nasa.worldwind.avkey.OfflineMode", "true");
    }

    @Test
    public void drawnPolygonContainsPointsInsideOnly() {
        // right triangle (10,20) (10,21) (11,20), 1000 m high
        WWSpatialObject area = WWSpatialObject.createSimplePolygon(10, 20, 1, 1000);
        area.select();
        // select() gives 0.80 opacity. getAltitudes() returns lower then upper altitude, so index
        // 1 is the 1000 m top.
        assertEquals(0.80, area.getVolume().getAttributes().getOpacity(), 1e-9);
        assertEquals(1000, area.getVolume().getAltitudes()[1], 1e-9);

        List<SphericalLocation> corners = area.getAnchorsAsSphericalLocation();
        assertEquals(3, corners.size());
        // Inside because 0.2 + 0.2 is below the 1-degree legs.
        assertTrue(SphericalLocation.fromDegree("in", 10.2, 20.2).isInside(corners));
        // Outside because 0.8 + 0.8 = 1.6 exceeds the hypotenuse line, where the offsets sum to 1.
        assertFalse(SphericalLocation.fromDegree("beyond the hypotenuse", 10.8, 20.8).isInside(corners));
        assertFalse(SphericalLocation.fromDegree("far", 40.0, 20.5).isInside(corners));
    }

    @Test
    public void areaFromTheSpatialDatabaseIsDrawnWithItsCorners() {
        // as LoadTool draws the registered areas: x is the longitude, y the latitude
        List<Location3D> corners = Arrays.asList(new Location3D("c1", 20, 10, 0), new Location3D("c2", 21, 10, 0),
                                                 new Location3D("c3", 20, 11, 0));
        SpatialObject stored = new SpatialObject("urn:test#zone", new HashSet<String>(), null, null, null, corners);
        WWSpatialObject area = WWSpatialObject.createPolygonFromKAoSSpatialObject(stored);
        assertEquals(LatLon.fromDegrees(10, 21), area.getAnchors().get(1));
        assertTrue(SphericalLocation.fromDegree("in", 10.2, 20.2).isInside(area.getAnchorsAsSphericalLocation()));
        // A SpatialObject built without a corner list yields no polygon, so the result is null.
        assertNull(WWSpatialObject.createPolygonFromKAoSSpatialObject(
                new SpatialObject("urn:test#point", new HashSet<String>(), null, null, null)));
    }

    @Test
    public void editingCornersChangesTheArea() {
        WWSpatialObject area = WWSpatialObject.createSimplePolygon(10, 20, 1, 1000);
        area.edit();
        // a fourth corner turns the triangle into a square
        area.addNewCorner(LatLon.fromDegrees(11, 21));
        // With corners 0 and 1 still at (10,20) and (10,21), setting corners 2 and 3 orders the
        // ring as a square instead of a crossed shape.
        area.setCornerLocation(2, LatLon.fromDegrees(11, 21));
        area.setCornerLocation(3, LatLon.fromDegrees(11, 20));
        assertEquals(4, ((Polygon) area.getVolume()).getLocations().size());
        // (10.8, 20.8) lay beyond the triangle's hypotenuse but is inside the square.
        assertTrue(SphericalLocation.fromDegree("now in", 10.8, 20.8).isInside(area.getAnchorsAsSphericalLocation()));
        // moveUp(0.5) takes the top from 1000 to 1500.
        area.moveUp(0.5);
        assertEquals(1500, area.getVolume().getAltitudes()[1], 1e-9);
        // A change that would take the top below zero leaves it at 1.
        area.moveUp(-10);
        assertEquals(1, area.getVolume().getAltitudes()[1], 1e-9);
    }
}
