/*
 * Wraps one World Wind airspace volume for the spatial editor, builds polygon volumes from lat/lon
 * corners or from a KAoS spatial object, and switches its look between default, highlighted,
 * selected, edit and faded styles. The static factories build the volume and store it through the
 * private setter, which only createPolygon calls; createSphere instead returns a bare sphere
 * airspace. Each style method replaces the whole attribute set with a freshly built one. Corner
 * editing copies the polygon's location list, changes the copy and hands it back through
 * setLocations.
 */
package kaos.spatial.editor;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.airspaces.Airspace;
import gov.nasa.worldwind.render.airspaces.AirspaceAttributes;
import gov.nasa.worldwind.render.airspaces.BasicAirspaceAttributes;
import gov.nasa.worldwind.render.airspaces.Polygon;
import gov.nasa.worldwind.render.airspaces.SphereAirspace;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import kaos.spatial.Location3D;
import kaos.spatial.SpatialObject;
import kaos.spatial.SphericalLocation;

/**
 * contains a WW airspace class to represent the spatial object, also contains
 * some methods to control its appearance and shape
 */
public class WWSpatialObject
{
    /**
     * Holds the Polygon built by createPolygon; the anchor and corner methods cast it to Polygon.
     */
    private Airspace _airspace = null;
    private boolean _edit = false;
    private List<SphericalLocation> anchorsAsSphericalLocation;

    private void _setVolume(Airspace vol)
    { _airspace = vol; }

    public Airspace getVolume()
    { return _airspace; }

    /**
     * Extrudes the anchors from ground level up to height metres.
     */
    public static WWSpatialObject createPolygon(Collection<LatLon> anchors, double height)
    {
        WWSpatialObject obj = new WWSpatialObject();
        obj._setVolume(WWSpatialObject.createPolygonVolume(anchors, height));
        return obj;
    }
    
    /**
     * Builds a triangle, not a square: LatLon.fromDegrees takes latitude first, so x is latitude;
     * for x=10, y=20, size=1 the corners are (10,20), (10,21) and (11,20).
     */
    public static WWSpatialObject createSimplePolygon(double x, double y, double size, double height)
    {
        List<LatLon> corners = Arrays.asList(LatLon.fromDegrees(x, y),LatLon.fromDegrees(x, y+size),LatLon.fromDegrees(x+size, y));
        return createPolygon(corners,height);
    }
    
    /**
     * Returns null when the object has no bounding points; an empty list still yields a polygon
     * with no corners.
     */
    public static WWSpatialObject createPolygonFromKAoSSpatialObject(SpatialObject object)
    {
        List<Location3D> points = object.getMyBoundingPoints();
        
        List<LatLon> anchors = new ArrayList<LatLon>();
        if(points==null)
        {
            return null;
        }
        // Each point's Y coordinate becomes latitude and X becomes longitude, and the volume is
        // given a fixed 10000 height.
        for(Location3D point:points)
            anchors.add(LatLon.fromDegrees(point.getYCoordinate(), point.getXCoordinate()));
        
        return WWSpatialObject.createPolygon(anchors,10000.);
    }
    
    public static Polygon createPolygonVolume(Collection<LatLon> anchors, double height)
    {
        Polygon p = new Polygon();
        p.setAltitudes(0, height);
        // The lower altitude follows the terrain while the upper altitude stays fixed.
        p.setTerrainConforming(true, false);
        p.setLocations(anchors);
        p.setAttributes(_getDefaultAttributes());
        // A random UUID keeps display names distinct between volumes.
        p.setValue("gov.nasa.worldwind.avkey.DisplayName", "Area " + UUID.randomUUID());
        return p;
    }

    /**
     * Styled like a new polygon, but returned unwrapped rather than as a WWSpatialObject.
     */
    public static SphereAirspace createSphere(LatLon anchor, double radius)
    {
        SphereAirspace sphere = new SphereAirspace();
        sphere.setLocation(anchor);
        sphere.setRadius(radius);
        sphere.setTerrainConforming(true, false);
        sphere.setAttributes(_getDefaultAttributes());
        sphere.setValue("gov.nasa.worldwind.avkey.DisplayName", "Anchor Area " + UUID.randomUUID());
        return sphere;
    }

    public void deselect()
    { defaut(); }

    /**
     * Each style call installs a newly built attribute object, so no two objects share attributes
     * and a later change to one does not reach another.
     */
    public void select()
    { _airspace.setAttributes(_getSelectedAttributes()); }

    public void edit()
    { _airspace.setAttributes(_getEditAttributes()); }

    public void highlight()
    { _airspace.setAttributes(_getHighlightedAttributes()); }

    public void defaut()
    { _airspace.setAttributes(_getDefaultAttributes()); }

    public void fade()
    { _airspace.setAttributes(_getFadeAttributes()); }
    
    public List<LatLon> getAnchors()
    {
        return ((Polygon)_airspace).getLocations();
    }
    
    /**
     * Converts each corner to radians; every result carries the same "tmp" name.
     */
    public List<SphericalLocation> getAnchorsAsSphericalLocation()
    {
        List<SphericalLocation> ret = new ArrayList<SphericalLocation>();
        for(LatLon a:getAnchors())
        {
            ret.add(SphericalLocation.fromRadian("tmp",
                                                 a.getLatitude().getRadians(),
                                                 a.getLongitude().getRadians()));
        }
        return ret;
    }

    /**
     * id must be an existing corner index, or ArrayList.set throws IndexOutOfBoundsException; the
     * polygon receives a new list via setLocations rather than being changed in place.
     */
    public void setCornerLocation(int id, LatLon loc)
    {
        List<LatLon> l = new ArrayList<LatLon>(((Polygon)_airspace).getLocations());
        l.set(id, loc);
        ((Polygon)_airspace).setLocations(l);
    }
    
    /**
     * The new corner is appended after the current last one.
     */
    public void addNewCorner(LatLon loc)
    {
        List<LatLon> l = new ArrayList<LatLon>(((Polygon)_airspace).getLocations());
        l.add(loc);
        ((Polygon)_airspace).setLocations(l);
    }

    /**
     * Baseline style: gray fill at 0.65 opacity with a 1 pixel outline; the other style builders
     * vary only the second material color, the opacities and the outline width.
     */
    private static AirspaceAttributes _getDefaultAttributes()
    {
        AirspaceAttributes attrs = new BasicAirspaceAttributes();

        attrs.setMaterial(new Material(Color.BLACK, Color.LIGHT_GRAY, Color.DARK_GRAY, Color.BLACK, 0));
        attrs.setOutlineMaterial(Material.DARK_GRAY);
        attrs.setDrawOutline(true);
        attrs.setOpacity(0.65);
        attrs.setOutlineOpacity(0.7);
        attrs.setOutlineWidth(1);

        return attrs;
    }

    private static AirspaceAttributes _getHighlightedAttributes()
    {
        AirspaceAttributes attrs = new BasicAirspaceAttributes();

        attrs.setMaterial(new Material(Color.BLACK, Color.LIGHT_GRAY.brighter(), Color.DARK_GRAY, Color.BLACK, 0));
        attrs.setOutlineMaterial(Material.DARK_GRAY);
        attrs.setDrawOutline(true);
        attrs.setOpacity(0.8);
        attrs.setOutlineOpacity(0.85);
        attrs.setOutlineWidth(1);

        return attrs;
    }

    private static AirspaceAttributes _getSelectedAttributes()
    {
        AirspaceAttributes attrs = new BasicAirspaceAttributes();

        // Light green fill and a 2 pixel outline mark the selection.
        attrs.setMaterial(new Material(Color.BLACK, new Color(192,255,192), Color.DARK_GRAY, Color.BLACK, 0));
        attrs.setOutlineMaterial(Material.DARK_GRAY);
        attrs.setDrawOutline(true);
        attrs.setOpacity(0.80);
        attrs.setOutlineOpacity(0.85);
        attrs.setOutlineWidth(2);

        return attrs;
    }

    private static AirspaceAttributes _getEditAttributes()
    {
        AirspaceAttributes attrs = new BasicAirspaceAttributes();

        // Blue-tinted fill, more see-through than selected, with the same 2 pixel outline.
        attrs.setMaterial(new Material(Color.BLACK, new Color(127,127,255), Color.DARK_GRAY, Color.BLACK, 0));
        attrs.setOutlineMaterial(Material.DARK_GRAY);
        attrs.setDrawOutline(true);
        attrs.setOpacity(0.60);
        attrs.setOutlineOpacity(0.85);
        attrs.setOutlineWidth(2);

        return attrs;
    }

    private static AirspaceAttributes _getFadeAttributes()
    {
        AirspaceAttributes attrs = new BasicAirspaceAttributes();

        attrs.setMaterial(new Material(Color.BLACK, Color.LIGHT_GRAY, Color.DARK_GRAY, Color.BLACK, 0));
        attrs.setOutlineMaterial(Material.DARK_GRAY);
        attrs.setDrawOutline(true);
        // Only the fill opacity drops, to 0.25, so faded volumes stay outlined as in default.
        attrs.setOpacity(0.25);
        attrs.setOutlineOpacity(0.7);
        attrs.setOutlineWidth(1);

        return attrs;
    }
    
    /**
     * Raises or lowers the top by h thousand metres and leaves the bottom unchanged; with a top of
     * 10000, h=0.5 gives 10500, while h=-10 gives 0, which is not above 10, so the top becomes 1
     * instead.
     */
    public void moveUp(double h)
    {

        double delta = 1000 * h;
        double[] bounds = _airspace.getAltitudes();
        if ((bounds[1] + delta) > 10)
            _airspace.setAltitudes(bounds[0], (bounds[1] + delta));
        else
            _airspace.setAltitudes(bounds[0], 1);
    }
}
