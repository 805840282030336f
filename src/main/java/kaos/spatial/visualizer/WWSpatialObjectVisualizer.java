/*
 * Provides a WorldWind canvas on which polygonal spatial objects are shown as airspaces, then
 * selected, highlighted, moved and reshaped. Registered objects are kept in a list mirrored by an
 * airspace layer, along with one highlighted and one selected object and a sphere airspace used as
 * the corner-editing handle. Two listeners act on this state: the default one selects and moves,
 * the edit one reshapes. toggleEditMode swaps between them and needs a selected object. Key
 * presses enter or leave edit mode, remove the selection or hide help, then redraw.
 */
package kaos.spatial.visualizer;

import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.event.RenderingEvent;
import gov.nasa.worldwind.event.RenderingListener;
import gov.nasa.worldwind.geom.Extent;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.AirspaceLayer;
import gov.nasa.worldwind.layers.AnnotationLayer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.render.AnnotationAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.ScreenRelativeAnnotation;
import gov.nasa.worldwind.render.airspaces.Airspace;
import gov.nasa.worldwind.render.airspaces.AirspaceAttributes;
import gov.nasa.worldwind.render.airspaces.BasicAirspaceAttributes;
import gov.nasa.worldwind.render.airspaces.SphereAirspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import kaos.spatial.editor.WWSpatialObject;

public class WWSpatialObjectVisualizer extends WorldWindowGLCanvas
{
	/**
	 * Lazily built by getInstance; instances made with a constructor are separate from it.
	 */
	private static WWSpatialObjectVisualizer _INSTANCE = null ;
	private WWSpatialObject _highlighted = null;
	private WWSpatialObject _selected = null;
	/**
	 * Handle sphere on the anchor being edited; the first findClosestAnchor call creates it, and
	 * later calls only move it.
	 */
	private SphereAirspace _editor = null;
	/**
	 * Objects whose volumes sit in the area layer; registerWWSpatialObject and removeSpatialObject
	 * update both together.
	 */
	private List<WWSpatialObject> _spatial_object = new ArrayList<WWSpatialObject>() ;
	private boolean _edit_mode = false;
	
	private DefaultSelectListener _default_select_listener = new DefaultSelectListener(this);
	private EditSelectListener _edit_select_listener = new EditSelectListener(this);

	/**
	 * Object whose focus was asked for before rendering was ready; the rendering listener focuses
	 * it later.
	 */
	private WWSpatialObject _focused = null;
	private boolean _render_ready=false ;

	public final static String AREA_LAYER = "SpatialObjectCreator.worldwind.area_layer";
	public final static String HELP_LAYER = "SpatialObjectCreator.worldwind.help_layer";

	
	public static WWSpatialObjectVisualizer getInstance()
	{
		if(_INSTANCE == null)
			_INSTANCE = new WWSpatialObjectVisualizer() ;
		return _INSTANCE ;
	}
	public WWSpatialObjectVisualizer()
	{
		this(true);
	}
	public WWSpatialObjectVisualizer(boolean with_listeners)
	{
		// Waits until an object is pending focus and a stage other than BEFORE_BUFFER_SWAP
		// arrives. It then removes itself, marks rendering ready and performs the deferred focus,
		// so this happens only once.
		addRenderingListener(new RenderingListener()
		{
			@Override
			public void stageChanged(RenderingEvent event)
			{
				if (_focused!=null && !event.getStage().equals(RenderingEvent.BEFORE_BUFFER_SWAP))
				{
					removeRenderingListener(this);
					_render_ready=true;
					focusOnArea(_focused);
				}
			}
		});	

		// The model class comes from WorldWind's configuration; the area and help layers are
		// appended over its layers.
		Model m = (Model) WorldWind.createConfigurationComponent(AVKey.MODEL_CLASS_NAME);

		// Deep picking reports every object under the cursor, which the edit listener needs to
		// reach the volume or the sphere beneath others.
		getSceneController().setDeepPickEnabled(true);
		this.setModel(m);
		_setupLayers();
		// Interaction (keys, selection, help) is wired when with_listeners is true, as the no
		// argument constructor passes.
		if(with_listeners)
		{
			// Any view change, such as a zoom, rescales the editor sphere so it keeps a steady
			// size on screen.
			this.getView().addPropertyChangeListener(new PropertyChangeListener()
			{               
				@Override
				public void propertyChange(PropertyChangeEvent pce)
				{
					updateEditor();
				}
			});
			
			this.addKeyListener(new KeyListener()
			{
				@Override
				public void keyTyped(KeyEvent event)
				{
					
				}	
				@Override
				public void keyReleased(KeyEvent e)
				{
					
				}
				@Override
				public void keyPressed(KeyEvent event)
				{
					System.out.println(event.getKeyCode());
					if(event.getKeyCode() == 69) // E
					{
						toggleEditMode();
					}else if (event.getKeyCode() == 8) // backspace
					{
						removeSelected();
					}
					else if (event.getKeyCode() == 27) // escape
					{
						hideHelp();
					}
					// Redraws after every key, whether or not the key was handled.
					redraw();
				}
			});
			
			this.addSelectListener(_default_select_listener);
			this.addMouseListener(_default_select_listener);
			showHelp();
		}
	}
	
	public void clearAreas()
	{
		// Runs later on the Swing event thread. Iterating over a copy lets removeSpatialObject
		// shrink the list without breaking the loop.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for(WWSpatialObject wwso : new ArrayList<WWSpatialObject>(_spatial_object))
				{
					removeSpatialObject(wwso);
				}
			}
		});
	}
	
	public void updateEditor() 
	{
		if(_editor!=null)
		{
			View view = getView();
			Globe globe = view.getGlobe();
			Vec4 cameraPos = view.getCurrentEyePoint();
		    Vec4 airspacePos = globe.computePointFromPosition(_editor.getReferencePosition());
		    double distance = cameraPos.distanceTo3(airspacePos);
		    // The radius is one percent of the eye distance: a sphere 500000 away gets radius
		    // 5000, which keeps it about the same size on screen.
		    double radius = (1d * distance)/ 100d;
		    _editor.setRadius(radius);

		}
	}
	public void focusOnArea(final WWSpatialObject wwso)
	{
		// Until the rendering listener sets _render_ready, the request is only stored, and a later
		// call replaces an earlier pending one.
		if(!_render_ready)
		{
			_focused=wwso ;
			return;
		}
		Globe globe = this.getModel().getGlobe();						
		Extent ext = wwso.getVolume().getExtent(globe, this.getSceneController().getVerticalExaggeration());
		final Position cam_pos = globe.computePositionFromPoint(ext.getCenter());
		// The camera targets the centre of the volume's extent from ten times its diameter: a
		// volume 2000 across is viewed from 20000.
		final double alt = ext.getDiameter();
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run()
			{
				getView().goTo(cam_pos, alt*10);
			}
		});
	}
	public WWSpatialObject addArea(Collection<Point2D.Double> area, double alt)
	{
		Collection<LatLon> corners = new ArrayList<LatLon>();
		Iterator<Point2D.Double> it = area.iterator();
		while(it.hasNext())
		{
			Point2D.Double ll = it.next();
			// Point2D x holds longitude and y latitude, in degrees, so they are swapped for
			// fromDegrees(lat, lon).
			corners.add(LatLon.fromDegrees(ll.getY(), ll.getX()));
		}
		WWSpatialObject wwso = WWSpatialObject.createPolygon(corners, alt);
		registerWWSpatialObject(wwso);
		return wwso ;
	}

	
	public void removeSelected()
	{
		// The selection is captured first because deselect clears _selected. Leaving edit mode
		// beforehand restores the default listeners and the other objects' look.
		WWSpatialObject obj = _selected;
		if (_edit_mode)
			toggleEditMode();
		deselect();
		removeSpatialObject(obj);
	}
	
	public void removeAllSpatialObjects()
	{
		// Unlike clearAreas, this runs on the calling thread and leaves _selected and _highlighted
		// as they are.
		for (WWSpatialObject wwso : _spatial_object)
			removeAirspace(wwso.getVolume());
		_spatial_object.clear();
	}
	
	public void removeSpatialObject(WWSpatialObject wwso)
	{
		if (_spatial_object.contains(wwso)) 
		{
			System.out.println("removing");
			removeAirspace(wwso.getVolume());
			_spatial_object.remove(wwso);
		}
	}
	
	public void addSpatialObject(Point p)
	{
		// Nothing is added when the point misses the globe.
		Position pos = this.getView().computePositionFromScreenPoint(p.getX(), p.getY()) ; 
		if (pos == null) 
			return;
		Globe globe = this.getView().getGlobe();
		Vec4 pos_ref_frame = globe.computePointFromPosition(pos);
		// offset is one millionth of the eye distance, used as degrees. At 2000000 away it is 2,
		// so the minimum corner sits 1 degree below the click in both latitude and longitude.
		double offset = this.getView().getCurrentEyePoint().distanceTo3(pos_ref_frame)/1000000;
		System.out.println(pos);
		System.out.println("Offset"+offset);
		double min_lat = pos.getLatitude().getDegrees()-offset/2;
		double min_lon = pos.getLongitude().getDegrees()-offset/2;
		WWSpatialObject wwso = WWSpatialObject.createSimplePolygon(min_lat, min_lon, offset, 10000);
		registerWWSpatialObject(wwso);
	}
	
	public WWSpatialObject findSpatialObjectForAirspace(Airspace airspace)
	{
		// Linear search by volume equality; it returns null for any airspace that is not a
		// registered volume, such as the editor sphere.
		for (WWSpatialObject wwso : _spatial_object) 
		{
			if (wwso.getVolume().equals(airspace)) 
				return wwso;
		}
		return null;
	}
	
	public WWSpatialObject getSelected()
	{
		return _selected ;
	}
	
	public SphereAirspace getEditor()
	{
		return _editor ;
	}
	
	public WWSpatialObject getHighlighted()
	{
		return _highlighted ;
	}
	
	private void registerWWSpatialObject(WWSpatialObject wwso)
	{
		_spatial_object.add(wwso);
		addAirspace(wwso.getVolume());
	}
	
	/**
	 * Projects each anchor of the selected object to screen pixels and keeps the one nearest p. y
	 * is flipped because projection counts from the bottom while AWT counts from the top. Ties
	 * keep the earlier anchor. A selected object is required.
	 */
	public LatLon findClosestAnchor(Point p) 
	{
		View view = getView();
		LatLon closest = null;
		// -1 marks that no distance has been measured yet.
		double dmin = -1;
		Iterator<LatLon> it = _selected.getAnchors().iterator();
		while(it.hasNext())
		{
			LatLon anchor = it.next();
			Vec4 point = view.getGlobe().computePointFromLocation(anchor);
			Vec4 project = view.project(point);
			Point 	arrow_point = new Point((int)project.x(),(int)(getHeight()-project.y()));
			double distance = p.distance(arrow_point);
			if (dmin==-1 || dmin > distance) 
			{
				dmin = distance;
				closest = anchor;
			}
		}
		//Airspace editor update
		if(_editor == null)
		{
			// The sphere starts with radius 10000, which updateEditor rescales. It goes into the
			// area layer, so it renders and is picked like the other volumes.
			_editor = WWSpatialObject.createSphere(closest, 10000) ;
			AirspaceAttributes sphereAttributes = new BasicAirspaceAttributes();
		
			sphereAttributes.setMaterial(new Material(Color.BLACK, new Color(127, 127, 255), Color.DARK_GRAY, Color.BLACK, 0.0f));
			sphereAttributes.setOutlineMaterial(Material.DARK_GRAY);
			sphereAttributes.setDrawOutline(true);
			sphereAttributes.setOpacity(1d);
			sphereAttributes.setOutlineOpacity(1d);
			sphereAttributes.setOutlineWidth(3);
			_editor.setAttributes(sphereAttributes);
			_editor.setTerrainConforming(true);
			addAirspace(_editor);	
		}
		_editor.setLocation(closest);
		return closest ;
	}
	
	private void toggleEditMode()
	{
		if (_selected==null)
		{
			System.out.println("You must select an airspace to edit !");
			return;
		}
		_edit_mode = !_edit_mode;
		if (_edit_mode) 
		{
			// Entering edit mode marks the selected object as edited and fades every other object.
			_selected.edit();
			Iterator<WWSpatialObject> it = _spatial_object.iterator();
			while(it.hasNext())
			{
				WWSpatialObject wwso = it.next();
				if (wwso != _selected)
				{
					wwso.fade();
				}
			}
			// Clears any drag in progress so default mode starts a fresh gesture after returning.
			_default_select_listener.stopDrag(); 
			
			// The listeners are swapped so only one set reacts to select and mouse events at a
			// time.
			removeSelectListener(_default_select_listener) ;
			removeMouseListener(_default_select_listener);
			
			addMouseMotionListener(_edit_select_listener);
			addMouseListener(_edit_select_listener) ;
			addSelectListener(_edit_select_listener) ;
			
			// Passing the canvas origin makes sure the editor sphere exists and sits on an anchor
			// before it is shown.
			findClosestAnchor(new Point());
			
			_editor.setVisible(true);
			
		}
		else
		{
			// Leaving edit mode re-applies the selected look, returns the others to defaut and
			// hides the sphere.
			_selected.select() ;
			Iterator<WWSpatialObject> it = _spatial_object.iterator();
			while(it.hasNext())
			{
				WWSpatialObject wwso = it.next();
				if (wwso != _selected)
				{
					wwso.defaut();
				}
			}
			
			_editor.setVisible(false);

			removeMouseMotionListener(_edit_select_listener);
			removeMouseListener(_edit_select_listener) ;
			removeSelectListener(_edit_select_listener) ;
			
			addSelectListener(_default_select_listener);
			addMouseListener(_default_select_listener) ;
		}
	}
	public void setHighlighted(WWSpatialObject sobj)
	{
		// The same object returns early. Otherwise the previous one is reset first, so at most one
		// object is highlighted.
		if (_highlighted == sobj)
			return ;
		if(_highlighted != null)
		{
			dehighlight() ;
		}
		_highlighted = sobj ;
		_highlighted.highlight() ;
	}
	
	public void dehighlight()
	{
		if(_highlighted == null)
			return ;
		_highlighted.defaut() ;
		_highlighted = null ;
	}
	
	public void setSelected(WWSpatialObject sobj)
	{
		// The object loses its highlight before taking the selected look, and any previous
		// selection is cleared through deselect.
		if (_highlighted == sobj) 
		{
			dehighlight();
		}
		if(_selected != null)
		{
			deselect() ;
		}
		_selected = sobj ;
		_selected.select() ;
	}
	
	public void deselect()
	{
		if(_selected == null)
			return ;
		_selected.deselect() ;
		_selected = null ;
	}

	public Iterable<Airspace> getAirspaces()
	{
		// Looks the area layer up by name on each call; the cast relies on _setupLayers having
		// added an AirspaceLayer under AREA_LAYER.
		return ((AirspaceLayer)getModel().getLayers().getLayerByName(AREA_LAYER)).getAirspaces();
	} 
	
	public void addAirspace(Airspace airspace)
	{
		((AirspaceLayer)getModel().getLayers().getLayerByName(AREA_LAYER)).addAirspace(airspace);
	}
	
	public void removeAirspace(Airspace airspace)
	{
		((AirspaceLayer)getModel().getLayers().getLayerByName(AREA_LAYER)).removeAirspace(airspace);
	}   
	
	public void hideHelp() 
	{
		this.getModel().getLayers().getLayerByName(HELP_LAYER).setEnabled(false);	
	}
	public void showHelp() 
	{
		this.getModel().getLayers().getLayerByName(HELP_LAYER).setEnabled(true);
	}
	
	private void _setupLayers() 
	{
		LayerList layers = this.getModel().getLayers() ;
		// Appending at the end draws these layers after the model's own layers, so they appear on
		// top.
		layers.add(layers.size(), _createAirspaceLayer());
		layers.add(layers.size(), _createHelpLayer());
	}
	
	private AirspaceLayer _createAirspaceLayer()
	{
		AirspaceLayer layer = new AirspaceLayer();
		layer.setName(AREA_LAYER);
		layer.setEnabled(true);
		layer.setEnableAntialiasing(true) ;
		layer.setEnableLighting(true) ;
		layer.setEnableBlending(true) ;
		layer.setEnableBatchPicking(false);
		return layer;
	}

	private AnnotationLayer _createHelpLayer()
	{
		AnnotationLayer layer = new AnnotationLayer();
		layer.setName(HELP_LAYER);
		// Starts disabled; showHelp and hideHelp switch it on and off.
		layer.setEnabled(false);

		// The coordinates 0.5, 0.5 are screen fractions, so the note is centred in the canvas.
		ScreenRelativeAnnotation ann = new ScreenRelativeAnnotation("Drag the area to move it.\nPress E to enter edit mode.\nDrag anchor (blue sphere) to move shape's vertex.\nPress Esc to show/quit this help.",0.5,0.5);
		AnnotationAttributes attribs = new AnnotationAttributes();
		attribs.setSize(new Dimension(500, 200));
		attribs.setDrawOffset(new Point(0, 0));
		attribs.setOpacity(0.95);
		attribs.setFrameShape(AVKey.SHAPE_RECTANGLE);
		attribs.setLeader(AVKey.SHAPE_NONE);
		attribs.setTextAlign(AVKey.CENTER);
		ann.setAttributes(attribs);

		layer.addAnnotation(ann);
		return layer ;
	}

	public static void main(String[] args) 
	{
		// The no-argument constructor wires all listeners and shows help.
		WWSpatialObjectVisualizer wwd = new WWSpatialObjectVisualizer();

		try 
		{
			final JFrame main_frame = new JFrame("Spatial Object Creator") ;

			main_frame.setPreferredSize(new Dimension(1080,720)) ;
			main_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			main_frame.getContentPane().add(wwd, BorderLayout.CENTER);
			main_frame.pack();
			main_frame.setResizable(true) ;
			// The frame is made visible on the event dispatch thread.
			EventQueue.invokeLater(new Runnable() 
			{
				public void run() 
				{
					main_frame.setVisible(true);
				}
			});
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}

	public void addNewAnchorPoint(Point p)
	{
		// Requires a selected object; the clicked screen point is turned into a globe position
		// before it becomes a corner.
		Position pos = this.getView().computePositionFromScreenPoint(p.getX(), p.getY()) ; 
		_selected.addNewCorner(pos);
	}
}
