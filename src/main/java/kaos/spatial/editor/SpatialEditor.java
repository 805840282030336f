/*
 * Embeds a WorldWind globe canvas in a Swing panel and keeps a list of spatial objects whose
 * volumes are drawn on an airspace layer, next to an annotation layer that holds an info box and a
 * help box. Its methods add and remove objects, move objects between highlighted and selected
 * states, place an anchor-handle sphere, and swap the option pane shown in the header. Camera
 * focusing is deferred: a request made before rendering has begun is stored, then replayed by a
 * one-shot rendering listener, and later requests move the camera at once.
 */
package kaos.spatial.editor;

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
import gov.nasa.worldwind.layers.AirspaceLayer;
import gov.nasa.worldwind.layers.AnnotationLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.render.AnnotationAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.ScreenAnnotation;
import gov.nasa.worldwind.render.airspaces.Airspace;
import gov.nasa.worldwind.render.airspaces.AirspaceAttributes;
import gov.nasa.worldwind.render.airspaces.BasicAirspaceAttributes;
import gov.nasa.worldwind.render.airspaces.SphereAirspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import kaos.core.csi.CSIFactory;
import kaos.spatial.SpatialReasoner;

public class SpatialEditor extends WorldWindowGLCanvas
{

   private static final boolean DEBUG = false;

   private static final String HTML_HELP = "<p><b><font color=\"#FF8080\">CONTROLS :</font></b></p>"
      + "<p>Click and drag to pan the view<br />"
      + "Click and drag while maintaining shift to rotate the camera<br />"
      + "Click a location to center the view on the this location<br />"
      + "Scroll to zoom in and out</p>";

   /**
    * Holds both the info box and the help box; it is appended after the airspace layer so it draws
    * above it.
    */
   private AnnotationLayer _info_layer;

   private ScreenAnnotation _info_annotation;

   /**
    * Shared by the H key and the "?" button, so either one can show or hide it.
    */
   private ScreenAnnotation _tool_specific_help_annotation;

   private AirspaceLayer _airspace_layer;

   private SpatialEditorToolsPane _tool_pane = null;

   private JPanel _header = new JPanel(new BorderLayout());

   private JPanel _tool_option_pane = null;

   /**
    * Objects managed by the editor; the add and remove methods keep this list and the airspace
    * layer in step. The handle sphere in _editor is put on the layer but never into this list.
    */
   private List<WWSpatialObject> _sos = new ArrayList<WWSpatialObject>();
   /**
    * At most one object is highlighted and at most one selected; setSelected clears the highlight
    * when it lands on the same object.
    */
   private WWSpatialObject _highlighted = null;
   private WWSpatialObject _selected = null;
   private WWSpatialObject _created = null;

   private JPanel _gui = null;

   /**
    * Fetched lazily by getSpatialReasoner and reused after the first success.
    */
   private SpatialReasoner _sr = null;

   /**
    * Handle sphere, created on the first findClosestAnchor call and then only moved and resized.
    */
   private SphereAirspace _editor = null;

   /**
    * Set once, by the rendering listener, after which focusOnArea moves the camera instead of
    * storing its argument.
    */
   private boolean _render_ready = false;
   /**
    * Pending focus request, kept until the listener can replay it.
    */
   private WWSpatialObject _focused = null;

   /** Constructor.
    *
    * @param disable_tool Whether the tool pane is left out.
    */
   public SpatialEditor(boolean disable_tool)
   {

      // Focus on the pending area once rendering has started
      this.addRenderingListener(new RenderingListener() {

         // Acts only when a focus request is pending, so the camera move happens after the globe
         // and scene controller are in use.
         @Override
         public void stageChanged(RenderingEvent event) {
            if(SpatialEditor.this._focused != null && !event.getStage()
               .equals(RenderingEvent.BEFORE_BUFFER_SWAP)) {
               // Removing itself first makes this a one-shot hook, so later frames do not keep
               // moving the camera back.
               SpatialEditor.this.removeRenderingListener(this);
               SpatialEditor.this._render_ready = true;
               // _render_ready is now true, so this call reaches the camera code instead of
               // storing the area again.
               focusOnArea(SpatialEditor.this._focused);
            }
         }

      });

      // Retrieve the WorldWind model.
      this.setModel((Model)WorldWind.createConfigurationComponent(AVKey.MODEL_CLASS_NAME));
      // Build the layers
      _setupLayers();

      // Set up help key.
      this.getInputHandler().addKeyListener(new KeyListener() {
         @Override
         public void keyTyped(KeyEvent e) {}

         @Override
         public void keyPressed(KeyEvent e) {
            // Holding H shows the help and releasing H hides it; the tool-specific text is added
            // only when a tool is selected.
            if(e.getKeyCode() == KeyEvent.VK_H) {
               if(_tool_pane != null && _tool_pane.getSelectedTool() != null) {
                  toggleHelp(true, _tool_pane.getSelectedTool().getHelp());
               } else {
                  toggleHelp(true);
               }
            }
         }

         @Override
         public void keyReleased(KeyEvent e) {
            if(e.getKeyCode() == KeyEvent.VK_H) {
               toggleHelp(false);
            }
         }
      });

      // Build tool pane.
      if(!disable_tool) {
         // Built before _buildGUI, which places the tool pane only when this field is non-null.
         this._tool_pane = new SpatialEditorToolsPane(this);
      }
      // Kept so getGUI returns the same panel on every call, with this canvas at its centre.
      this._gui = _buildGUI();
   }

   /** Initialize and add the layers to the WorldWind world.
    *
    */
   private void _setupLayers()
   {
      this._airspace_layer = _createAirspaceLayer();
      this._info_layer = _createInfoLayer();
      Model worldwind_model = this.getModel();
      worldwind_model.getLayers().add(_airspace_layer);
      // Inserting at the current size appends the info layer at the end of the layer list.
      worldwind_model.getLayers().add(worldwind_model.getLayers().size(), _info_layer);

      // world map and compass layers to off
      for(Layer c_layer : worldwind_model.getLayers()) {
         // Layers are matched by their display name; any other layer keeps its state.
         if(c_layer.getName().equals("World Map") || c_layer.getName().equals("Compass")) {
            c_layer.setEnabled(false);
         }
      }
   }

   public SpatialReasoner getSpatialReasoner() throws Exception
   {
      // If the factory throws, _sr stays null and the next call tries again.
      if(this._sr == null) {
        this._sr = CSIFactory.getSpatialReasoner();
      }
      return this._sr;
   }

   public void focusOnArea(final WWSpatialObject area)
   {
      // Before the first qualifying rendering event only the latest area is remembered, so an
      // earlier request is replaced by a later one.
      if(!this._render_ready) {
        this._focused = area;
        return;
      }

      // Compute the extent
      final Extent extent = area.getVolume().getExtent(this.getModel().getGlobe(), this.getSceneController().getVerticalExaggeration());
      // Turns the extent's centre point into a geographic position for the camera target.
      final Position cam_pos = this.getModel().getGlobe().computePositionFromPoint(extent.getCenter());
      double alt = extent.getDiameter();

      // Apply
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            // Runs on the Swing thread with a zoom distance of ten times the extent diameter, so a
            // 5 km wide area is viewed from about 50 km.
            SpatialEditor.this.getView().goTo(cam_pos, alt * 10.0);
         }
      });
   }

   /** Retrieves the tool pan of the editor.
    * @return The tool pane.
    */
   public JPanel getToolPane()
   {
      return this._tool_pane;
   }

   public void addSpatialObject(WWSpatialObject area)
   {
      // A null area is ignored, which also makes removeSelected a no-op when nothing is selected.
      if(area == null) {
         return;
      }

      this._sos.add(area);
      // The object's volume is what gets drawn; redraw then schedules a repaint to show it.
      this._airspace_layer.addAirspace(area.getVolume());

      this.redraw();
   }

   public WWSpatialObject addArea(Collection<Point2D.Double> geopoints,
                                  double altitude)
   {
      Collection<LatLon> positions = new ArrayList<LatLon>();
      for(Point2D.Double c_geopoint : geopoints) {
         // Point2D x is read as longitude and y as latitude, both in degrees, because
         // LatLon.fromDegrees takes latitude first.
         positions.add(LatLon.fromDegrees(c_geopoint.getY(), c_geopoint.getX()));
      }
      // Builds a polygon volume from the corner positions at the given altitude and registers it
      // like any other object.
      WWSpatialObject pa = WWSpatialObject.createPolygon(positions, altitude);

      this.addSpatialObject(pa);
      return pa;
   }

   public void removeSpatialObject(WWSpatialObject area)
   {
      if(area == null) {
         return;
      }

      this._sos.remove(area);
      // The volume leaves the layer together with the list entry, so the object stops being drawn.
      this._airspace_layer.removeAirspace(area.getVolume());

      this.redraw();
   }

   public void removeAllSpatialObjects()
   {
      // Unlike the single-object remove, this does not request a redraw.
      for(WWSpatialObject c_area : this._sos) {
        this._airspace_layer.removeAirspace(c_area.getVolume());
      }
      this._sos.clear();
   }

   public void removeSelected()
   {
      removeSpatialObject(this.getSelected());
   }

   public List<WWSpatialObject> getSpatialObjects()
   {
      // Returns the live list, so a caller that changes it also changes what the editor manages.
      return this._sos;
   }

   public void setInfoVisible(boolean visible)
   {
      this._info_annotation.getAttributes().setVisible(visible);
   }

   public void setInfoPosition(int x, int y)
   {
      // Screen coordinates in pixels, given to the annotation as its screen point.
      this._info_annotation.setScreenPoint(new java.awt.Point(x, y));
   }

   public void setInfoText(String text)
   {
      this._info_annotation.setText(text);
   }

   public void setOptionPane(JPanel pane)
   {
      // The old option pane is taken out before the new one is added, so the header's centre holds
      // at most one.
      if(this._tool_option_pane != null) {
         this._header.remove(this._tool_option_pane);
      }

      this._tool_option_pane = pane;
      if(pane != null) {
         this._header.add(pane, BorderLayout.CENTER);
      }

      // Refreshes the header so that adding or removing the pane shows up.
      this._header.updateUI();
   }

   public JPanel getToolOptionPane()
   {
      return this._tool_option_pane;
   }

   public WWSpatialObject getSelected()
   {
      return _selected;
   }

   public void setHighlighted(WWSpatialObject pa)
   {
      // Passing the object that is already highlighted changes nothing.
      if(this._highlighted == pa) {
         return;
      }

      if(this._highlighted != null) {
         this.dehighlight();
      }

      this._highlighted = pa;
      this._highlighted.highlight();
   }

   public void dehighlight()
   {
      if(this._highlighted == null) {
         return;
      }

      // Puts the object back to its default look before the reference is cleared.
      this._highlighted.defaut();
      this._highlighted = null;
   }

   public void setSelected(WWSpatialObject pa)
   {
      // An object is not kept both highlighted and selected, so highlighting is dropped when that
      // object becomes the selection.
      if(this._highlighted == pa) {
         this.dehighlight();
      }

      if(this._selected != null) {
         this.deselect();
      }

      this._selected = pa;
      this._selected.select();
   }

   public void deselect()
   {
      if(this._selected == null) {
         return;
      }

      this._selected.deselect();
      this._selected = null;
   }

   public WWSpatialObject getCreated()
   {
      return this._created;
   }

   public SphereAirspace getEditor()
   {
      return this._editor;
   }

   public void setCreated(WWSpatialObject pa)
   {
      // The created object is registered like any other object, so it is also drawn and listed.
      this._created = pa;
      addSpatialObject(pa);
   }

   public LatLon findClosestAnchor(Point pos)
   {
      View view = this.getView();
      LatLon closest = null;
      double closest_dist = -1;
      // Works on the anchors of the selected object only.
      for(LatLon c_anchor : this._selected.getAnchors()) {
         Vec4 ca = view.project(view.getGlobe().computePointFromLocation((c_anchor)));
         // Projected y is measured from the bottom of the viewport, so it is flipped into AWT's
         // top-down coordinates; on a 720 px high canvas a projected y of 100 becomes 620.
         double dist = pos.distance(new Point((int)ca.x(),
                                              (int)(this.getHeight() - ca.y())));
         // -1 marks "no anchor seen yet", so the first anchor is always taken and later ones
         // replace it only when strictly closer.
         if(closest_dist == -1 || closest_dist > dist) {
            closest = c_anchor;
            closest_dist = dist;
         }
      }

      if(this._editor == null) {
         // Starts with a 10 km radius; updateEditor later rescales it to the current eye distance.
         this._editor = WWSpatialObject.createSphere(closest, 10000.0);
         AirspaceAttributes sa = new BasicAirspaceAttributes();
         sa.setMaterial(new Material(Color.BLACK, new Color(127, 127, 255),
                                     Color.DARK_GRAY, Color.BLACK, 0.0f));
         sa.setOutlineMaterial(Material.DARK_GRAY);
         sa.setDrawOutline(true);
         sa.setOpacity(1.0);
         sa.setOutlineOpacity(1.0);
         sa.setOutlineWidth(3.0);
         this._editor.setAttributes(sa);
         this._editor.setTerrainConforming(true);
         // The handle lives on the airspace layer but not in _sos, so findSpatialObjectForAirspace
         // returns null for it.
         this._airspace_layer.addAirspace(this._editor);
      }

      // Every call moves the existing handle onto the anchor it found.
      this._editor.setLocation(closest);

      return closest;
   }

   public void updateEditor()
   {
      if(this._editor != null) {
         View view = this.getView();
         Vec4 loc = view.getGlobe().computePointFromPosition(this._editor.getReferencePosition());
         final double PIXEL_SIZE = 1;
         final double DISTANCE_FACTOR = 75.0;
         // Scaling the radius with eye distance keeps the handle about the same size on screen; an
         // eye 750 km away gives 750000 / 75 = 10000 m.
         double distance = PIXEL_SIZE *
            view.getCurrentEyePoint().distanceTo3(loc) / DISTANCE_FACTOR;
         _editor.setRadius(distance);
      }
   }

   public void addNewAnchorPoint(Point position)
   {
      // The screen point is converted to a globe position before it is added as a corner of the
      // selected object.
      this._selected
        .addNewCorner(this.getView().computePositionFromScreenPoint(position.getX(), position.getY()));

      this.redraw();
   }

   public WWSpatialObject findSpatialObjectForAirspace(Airspace ai)
   {
      for(WWSpatialObject c_pa : this._sos) {
         // Linear search by volume equality; returns the first match or null when no managed
         // object owns that airspace.
         if(c_pa.getVolume().equals(ai)) {
            return c_pa;
         }
      }

      return null;
   }

   /** Create and initialize a layer on which airspace are displayed.
    * @return The created airspace layer.
    */
   private AirspaceLayer _createAirspaceLayer()
   {
      AirspaceLayer airspace_layer = new AirspaceLayer();
      airspace_layer.setEnabled(true);
      airspace_layer.setEnableAntialiasing(true);
      airspace_layer.setEnableLighting(true);
      airspace_layer.setEnableBlending(true);
      // Batch picking is turned off for this layer.
      airspace_layer.setEnableBatchPicking(false);
      return airspace_layer;
   }

   private AnnotationLayer _createInfoLayer()
   {
      AnnotationLayer info_layer = new AnnotationLayer();
      info_layer.setEnabled(true);
      this._info_annotation = new ScreenAnnotation("Info", new Point(0, 0));
      AnnotationAttributes attrs = new AnnotationAttributes();
      // The info box widens to fit its text, while the help box keeps a fixed size.
      attrs.setAdjustWidthToText(AVKey.SIZE_FIT_TEXT);
      attrs.setOpacity(0.95);
      attrs.setFrameShape(AVKey.SHAPE_RECTANGLE);
      attrs.setLeader(AVKey.SHAPE_NONE);
      attrs.setTextColor(Color.WHITE);
      attrs.setBackgroundColor(Color.BLACK);
      attrs.setLeaderGapWidth(15);
      attrs.setInsets(new java.awt.Insets(5, 5, 5, 5));
      attrs.setCornerRadius(2);
      attrs.setBorderColor(Color.LIGHT_GRAY);
      attrs.setTextAlign(AVKey.CENTER);
      // Hidden until setInfoVisible(true) is called.
      attrs.setVisible(false);
      attrs.setDrawOffset(new Point(0, 5));
      this._info_annotation.setAttributes(attrs);
      info_layer.addAnnotation(this._info_annotation);

      this._tool_specific_help_annotation = new ScreenAnnotation("Help", new Point(0, 0));
      AnnotationAttributes help_attrs = new AnnotationAttributes();
      help_attrs.setOpacity(0.95);
      help_attrs.setFrameShape(AVKey.SHAPE_RECTANGLE);
      help_attrs.setLeader(AVKey.SHAPE_NONE);
      help_attrs.setTextColor(Color.WHITE);
      help_attrs.setBackgroundColor(Color.decode("#141F2E"));
      help_attrs.setLeaderGapWidth(0);
      help_attrs.setInsets(new java.awt.Insets(5, 5, 5, 5));
      help_attrs.setDrawOffset(new Point(0, 0));
      help_attrs.setCornerRadius(2);
      help_attrs.setBorderColor(Color.LIGHT_GRAY);
      help_attrs.setTextAlign(AVKey.LEFT);
      // The fixed size is set on each toggle from the canvas size.
      help_attrs.setAdjustWidthToText(AVKey.SIZE_FIXED);
      help_attrs.setVisible(false);
      this._tool_specific_help_annotation.setAttributes(help_attrs);
      info_layer.addAnnotation(this._tool_specific_help_annotation);

      return info_layer;
   }

   private void toggleHelp(boolean visible)
   {
     // Shows only the general controls, with no tool-specific section.
     toggleHelp(visible, null);
   }

   private void toggleHelp(boolean visible, String tool_specific_help)
   {
      ScreenAnnotation annotation = this._tool_specific_help_annotation;
      String text = HTML_HELP;
      if(tool_specific_help != null) {
        // The tool text goes into an extra HTML paragraph under its own heading after the general
        // controls.
        text += "<br /><p><b><font color=\"#FF8080\">TOOL SPECIFIC HELP :</font></b></p><p>" +
          tool_specific_help + "</p>";
      }
      annotation.setText(text);
      // Sized to half the canvas and anchored at half its width and a quarter of its height; a
      // 1080 by 720 canvas gives a 540 by 360 box at (540, 180).
      annotation.getAttributes().setSize(new Dimension(this.getWidth() / 2, this.getHeight() / 2));
      annotation.setScreenPoint(new Point(this.getWidth() / 2, this.getHeight() / 4));
      annotation.getAttributes().setVisible(visible);
      // Redraws at once so the box appears or hides as the key or button is used.
      this.redrawNow();
   }

   public JPanel getGUI()
   {
      return this._gui;
   }

   private JPanel _buildGUI()
   {
      JPanel result = new JPanel();
      result.setLayout(new BorderLayout());
      result.setBorder(new EmptyBorder(1, 1, 1, 1));
      result.add(this, BorderLayout.CENTER);

      JButton help_button = new JButton(new AbstractAction("?") {

         @Override
         public void actionPerformed(ActionEvent e) {
           String tool_specific_help = null;
           if(_tool_pane != null && _tool_pane.getSelectedTool() != null) {
             tool_specific_help = _tool_pane.getSelectedTool().getHelp();
           }
           // Flips the current visibility, so each click shows or hides the help.
           toggleHelp(!_tool_specific_help_annotation.getAttributes().isVisible(), tool_specific_help);
         }

      });
      // Square 36-pixel button placed at the east side of the header.
      help_button.setPreferredSize(new Dimension(36, 36));
      this._header.add(help_button, BorderLayout.EAST);
      this._header.setBorder(BorderFactory.createEtchedBorder());
      this._header.setBackground(SpatialEditorToolsPane.DEFAULT_COLOR);
      result.add(this._header, BorderLayout.NORTH);
      // Without a tool pane, the west side of the layout is left empty.
      if(getToolPane() != null) {
         result.add(getToolPane(), BorderLayout.WEST);
      }
      return result;
   }

   public static void main(String[] args)
   {
      // Standalone launch with the tool pane, in a fixed-size window that ends the program when
      // closed.
      SpatialEditor map = new SpatialEditor(false);
      JFrame popup = new JFrame("Spatial Object editor");
      popup.setPreferredSize(new Dimension(1080, 720));
      popup.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      popup.getContentPane().setLayout(new BorderLayout());
      popup.getContentPane().add(map.getGUI(), BorderLayout.CENTER);
      popup.pack();
      popup.setLocationRelativeTo(null);
      popup.setResizable(false);
      popup.setVisible(true);
   }

}
