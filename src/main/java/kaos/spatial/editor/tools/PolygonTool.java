/*
 * Draws a new regular polygon area by dragging on the terrain, with the edge count taken from a
 * combo box in the option panel. One mouse adapter records the drag's start point and, on each
 * later drag event, computes the vertices from the start and current globe positions. The first
 * computed shape creates the editor's polygon, and later drags move its corners in place.
 * Releasing the mouse clears the drag state and the editor's created object, so the next drag
 * starts a new area.
 */
package kaos.spatial.editor.tools;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import kaos.spatial.editor.SpatialEditor;
import kaos.spatial.editor.Tool;
import kaos.spatial.editor.WWSpatialObject;

public class PolygonTool extends Tool {
	
	private static final String ICON = "polygon";
	private static final String TOOLTIP = "Draw a new area on the terrain";
	
	/**
	 * Filled by buildOptionGUI with the edge counts 3 to 14 and read on every drag, so the option
	 * panel must be built before any drawing.
	 */
	private JComboBox _shape_cb;
	
	public PolygonTool() throws IOException {
		super(ICON+".png", TOOLTIP);
		setPressedIcon(ICON+"_pressed.png");
	}
	
	@Override
	protected JPanel buildOptionGUI() {
		JPanel p = super.buildOptionGUI(); 
		p.add(new JLabel(" Number of edges"));
		_shape_cb = new JComboBox();
		_shape_cb.setPreferredSize(new Dimension(64,34));
		for(int i = 3; i < 15; i++)
			_shape_cb.addItem(i);
		p.add(_shape_cb);
		return p;
	}
	
	@Override
	protected void initListeners() {
			
		 MouseAdapter ma = new MouseAdapter() {
			 
			// One adapter instance serves as both the mouse listener and the motion listener, so
			// this flag and the start point are shared between dragging and release.
			boolean _is_dragging = false;
			
			Point _start_point = null;
			
			@Override
			public void mouseDragged(MouseEvent e) {
				if(!(e.getSource() instanceof SpatialEditor)) 
					return;

				SpatialEditor se = (SpatialEditor) e.getSource();
				
				// The first drag event only records the start point; the shape is drawn from the
				// next event on.
				if(_is_dragging == false) {
					_is_dragging = true;
					_start_point = e.getPoint();
				}
				else {
					
					Position startPos = se.getView().computePositionFromScreenPoint(_start_point.getX(), _start_point.getY());
					Position endPos = se.getView().computePositionFromScreenPoint(e.getPoint().getX(), e.getPoint().getY());
					ArrayList<LatLon> points = computePointsForPolygon((Integer)_shape_cb.getSelectedItem(), startPos, endPos);
					System.out.println(points);
					// The polygon is created once per drag and then reshaped in place by moving
					// its corners by index.
					if(se.getCreated() == null) {
						se.setCreated(WWSpatialObject.createPolygon(points, 10000.0));
					}
					else {
						for(int i = 0; i < points.size(); i++)
							se.getCreated().setCornerLocation(i, points.get(i));
					}
				}
				e.consume();
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				if(!(e.getSource() instanceof SpatialEditor)) 
					return;
				SpatialEditor se = (SpatialEditor) e.getSource();
				// Release ends the gesture: the next drag records a new start point, and clearing
				// the editor's created object makes that drag build a new polygon.
				_is_dragging = false;
				se.setCreated(null);
			}
		};

		_mouse_listener = ma;
		_mouse_motion_listener = ma;
	}

	@Override
	public String getHelp() {
		return "Use this tool to create areas on the terrain.\n Choose the appropriate starting shape you want in the option panel.";
	}
	
	/**
	 * Vertices come from rotating the start point about the midpoint of start and end in steps of
	 * 2π/edge_nb, working directly on latitude and longitude in radians, with the start point as
	 * vertex 0. For 4 edges, the rotation by π at i=2 lands exactly on the end point, so the
	 * square has start and end as opposite corners.
	 */
	private ArrayList<LatLon> computePointsForPolygon(int edge_nb, Position startPos, Position endPos) {
		
		ArrayList<LatLon> points = new ArrayList<LatLon>();
		
		double dlon = endPos.getLongitude().getRadians() - startPos.getLongitude().getRadians();
		double dlat = endPos.getLatitude().getRadians() - startPos.getLatitude().getRadians();
		
		double xshift = dlon/2.0;
		double yshift = dlat/2.0;
		
		double x1 = dlon-xshift; 
		double y1 = dlat-yshift;
		
		points.add(LatLon.fromRadians(startPos.getLatitude().getRadians(), startPos.getLongitude().getRadians()));
		
		double step = (2.0*Math.PI)/(double)edge_nb;
		for(double i = 1; i < edge_nb; i = i+1.0) {
			System.out.println(i);
			double x2 = y1*Math.cos(step*i)-x1*Math.sin(step*i);
			double y2 = y1*Math.sin(step*i)+x1*Math.cos(step*i);
			
			// For the offered counts of 3 to 14 edges the step is at most 2π/3, so this sign flip
			// is applied to every vertex.
			if(step <= Math.PI) {
				x2 = -x2;
				y2 = -y2;
			}
			points.add(LatLon.fromRadians(startPos.getLatitude().getRadians()+yshift+x2, startPos.getLongitude().getRadians()+xshift+y2));					
		}
		return points;
	}
}
