/*
 * Dialog for creating or editing an ontology instance, whose names use the namespace
 * "urn:KAoSInstance#". A listener on the base-class box adds a SpatialEditor map when the chosen
 * class is AREA or has AREA as a superclass, and removes the map otherwise; the area editor must
 * be enabled for this. When an instance is edited, its first type selects the base class, so the
 * same listener decides whether the instance is an area. An area's bounding points are then read
 * from the spatial database and drawn on the map. getResult returns the instance description, and
 * registerAreaInSpatialDB writes the drawn area's anchor points to the spatial database.
 */
package kaos.kpat.gui.hypertext;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.render.airspaces.Airspace;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.query.QueryKAoSOntologyService;
import kaos.core.service.directory.DirectoryService;
import kaos.kpat.tunnel.TunnelClient;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;
import kaos.spatial.SpatialDatabase;
import kaos.spatial.editor.SpatialEditor;
import kaos.spatial.editor.WWSpatialObject;
import kaos.xmlschema.repository.XMLRepository;

public class HTEditInstanceDialog extends HTOntStructureDialog {

    public static final String AREA = "http://ontology.ihmc.us/Spatial/PhysicalPlace.owl#Area";

	/**
	 * Read for bounding points when an area instance is edited and written by
	 * registerAreaInSpatialDB.
	 */
	private final SpatialDatabase _spatialDB;
	/**
	 * Set only by the base-class listener; isArea and registerAreaInSpatialDB both depend on it.
	 */
	private boolean _isArea = false;
	private SpatialEditor _areaCanvas;
	
	/**
	 * When false, the base-class listener never changes _isArea or the map, so the dialog edits
	 * plain instances only.
	 */
	private boolean _showAreaEditor = true;
	
	public HTEditInstanceDialog(Frame owner, TunnelClient serviceRegistry, String baseClass)
	{
		// The one TunnelClient serves as the query service, directory, repository and spatial
		// database.
		this(owner, serviceRegistry, serviceRegistry, serviceRegistry, baseClass, null, serviceRegistry);
	}



	public HTEditInstanceDialog(Frame owner, TunnelClient serviceRegistry, String baseClass, OntInstanceDescription instanceBuilder)
	{
		this(owner, serviceRegistry, serviceRegistry, serviceRegistry, baseClass, instanceBuilder, serviceRegistry);
	}



	public HTEditInstanceDialog( Frame owner,
								 QueryKAoSOntologyService ontServ,
								 DirectoryService registrar,
								 XMLRepository ontReposServ,
								 String baseClass,
								 OntInstanceDescription instanceBuilder,
								 SpatialDatabase spatialDB )
	{
		this(owner, ontServ, registrar, ontReposServ, baseClass, instanceBuilder, spatialDB, true);
	}



	public HTEditInstanceDialog( Frame owner,
								 QueryKAoSOntologyService ontServ,
								 DirectoryService registrar,
								 XMLRepository ontReposServ,
								 String baseClass,
								 OntInstanceDescription instanceBuilder,
								 SpatialDatabase spatialDB, boolean showAreaEd)
	{
		super( owner, ontServ, registrar, ontReposServ, baseClass, false, "urn:KAoSInstance#", new HTInstancePropertySet( registrar, null ) );

		_spatialDB = spatialDB;
		_instanceBuilder = instanceBuilder;
		_showAreaEditor = showAreaEd;
		// This listener must be registered before the editing branch below selects the base class.
		// That selection is what creates the map and sets _isArea before it is checked.
		_baseClassBox.addListener( new HypertextListener()
			{
				public void textChanged( HypertextComponent comp )
				{
					// A selection at index 0 leaves the area state and the map unchanged.
					if ( _baseClassBox.getSelectedIndex() > 0 )
					{
						try
						{
							// run through the ancestry to see if we are an Area.
							String aClass = (String) _baseClassBox.getSelectedItem();

                            if (_showAreaEditor) {

                                if (aClass.equals(AREA) || _ontReposServ.getSuperClassesOf(aClass).contains(AREA)) {
                                    _isArea = true;
                                    // An area always counts as changed, so the drawn shape is
                                    // saved even when no property was edited.
                                    _propsChanged = true;

                                    // if it is an Area, display a map and allow polygon drawing
                                    if (_areaCanvas == null) {
                                        _areaCanvas = new SpatialEditor(false);

                                        // The map is placed in grid row 1, spans two columns and
                                        // takes the extra space in both directions.
                                        GridBagConstraints gbc = new GridBagConstraints();
                                        gbc.fill = GridBagConstraints.BOTH;
                                        gbc.weightx = 2.0;
                                        gbc.weighty = 2.0;
                                        gbc.gridx = 0;
                                        gbc.gridy = 1;
                                        gbc.insets = new Insets(13, 13, 0, 13);
                                        gbc.gridwidth = 2;
                                        add(_areaCanvas.getGUI(), gbc);

                                        setSize(400, 600);

                                    }
                                } else {
                                    _isArea = false;
                                    // remove the map
                                    if (_areaCanvas != null) {

                                        // Removing the map also discards its drawn shapes; a later
                                        // Area selection starts with an empty canvas.
                                        remove(_areaCanvas.getGUI());
                                        _areaCanvas = null;
                                    }
                                }
                            } // else we are not editing spatial areas
						}
						catch( Exception x )
						{
							x.printStackTrace();
						}
					}
				}
			} );
		if ( null == instanceBuilder )
		{
			setTitle( "New Instance" );
		}
		else
		{
			setTitle( "Edit Instance" );
			try
			{
				setOntStructureName( instanceBuilder.getName() );
				// The first type becomes the base class. An instance with no types throws here,
				// and the catch below handles it.
				_baseClass = instanceBuilder.getTypes().iterator().next();
				_baseClassBox.setSelectedItem( _baseClass );
				( (HTInstancePropertySet)_propertySet ).setProperties( instanceBuilder );

                if (_isArea) {
					try {
						List<Location3D> coords = _spatialDB.getBoundingPoints(instanceBuilder.getName());

						List<Point2D.Double> pts = getSpatialPointsFromLocation3D(coords);
						WWSpatialObject airArea = _areaCanvas.addArea(pts, 10000.0);
						_areaCanvas.focusOnArea(airArea);
					} catch (NotRegisteredException e) {
						System.out.println("Area " + instanceBuilder.getName() + " is not registered in spatialDB");
					}

                }
				else
				{
					// Only non-area instances clear the flag after loading; areas keep the true
					// value set by the listener.
					_propsChanged = false;
				}
			}
			catch( Exception x )
			{
				x.printStackTrace();
			}
		}
	}


	/**
	 * Copies only the x and y of each location into a 2D point, keeping the input order.
	 */
	public static List<Point2D.Double> getSpatialPointsFromLocation3D(Collection<Location3D> coords) {
			List<Point2D.Double> pts = new ArrayList<Point2D.Double>(coords.size());

			for (Location3D loc : coords) {
				pts.add(new Point2D.Double(loc.getXCoordinate(), loc.getYCoordinate()));
			}
			return pts;
	}

	public boolean isArea()
	{
		return _isArea;
	}


	/**
	 * Returns false at once for non-area instances. Otherwise it registers the area under the full
	 * instance name and the selected base class.
	 */
	public boolean registerAreaInSpatialDB() throws DirectoryFailure{

		if (_isArea) {
			String className = _namespace + _nameFld.getSelectedText();

			Collection spatialObjs = _areaCanvas.getSpatialObjects();
			for (Iterator it = spatialObjs.iterator(); it.hasNext();){
				Airspace areaVolume = ((WWSpatialObject)it.next()).getVolume();
				WWSpatialObject spatialObj = _areaCanvas.findSpatialObjectForAirspace(areaVolume);
				if (spatialObj != null) {
					List locations = spatialObj.getAnchors(); // the locations should be the areaAnchorPoints
					System.out.println("found airspace");
				}
			}

			// register the anchor points of the first spatial object only
			Collection spatialObjs2 = _areaCanvas.getSpatialObjects();
			Airspace areaVolume = ((WWSpatialObject)spatialObjs2.iterator().next()).getVolume();
			WWSpatialObject tspatialObj = _areaCanvas.findSpatialObjectForAirspace(areaVolume);
			List locations = tspatialObj.getAnchors(); // the locations should be the areaAnchorPoints

			Vector anchors = new Vector();
			int ctr = 0;
			for (Iterator itC = locations.iterator(); itC.hasNext();) {
				LatLon location = (LatLon) itC.next();
				double[] values = location.asDegreesArray();
				// WorldWind's LatLon.asDegreesArray yields latitude then longitude, so x takes the
				// longitude, y takes the latitude and z is 0. Points are named Point0, Point1 and
				// so on, in anchor order.
				anchors.add(new Location3D("Point" + ctr, values[1], values[0], 0));
				ctr++;
			}

			HashSet classes = new HashSet(1);
			classes.add( (String)_baseClassBox.getSelectedItem() );
			try {
				// A name that is already registered is updated with the new anchors instead. It
				// returns false only if that update also reports the name as unregistered.
				_spatialDB.registerSpatialObject(className, classes, new Orientation3D(), anchors);
			} catch (AlreadyRegisteredException e) {
				try {
					_spatialDB.updateSpatialObject(className, new Orientation3D(), anchors);
				} catch (NotRegisteredException e1) {
					e1.printStackTrace();
					return false;
				}
			}

			return true;
		}
		return false;
	}

	public OntInstanceDescription getResult()
	{
		// The instance name is built the same way as in registerAreaInSpatialDB, so both refer to
		// the same object.
		String className = _namespace + _nameFld.getSelectedText();

		try
		{
			OntInstanceDescriptionImpl rv = new OntInstanceDescriptionImpl( className, (String)_baseClassBox.getSelectedItem() );
			( (HTInstancePropertySet)_propertySet ).getProperties( rv );
			return rv;
		}
		catch( Exception x )
		{
			x.printStackTrace();
		}
		// Returns null when building the description fails.
		return null;
	}

	private OntInstanceDescription _instanceBuilder;
}
