/*
 * Handles globe input outside edit mode. Left clicks select or deselect spatial objects, or fly
 * the view to a point picked on the world map. Rollovers highlight, and drags move any movable
 * picked object by the cursor's geographic offset. Apart from its drag state, all selection,
 * highlight, view and redraw work goes through the owning visualizer. The visualizer calls
 * stopDrag before it swaps this listener out.
 */
package kaos.spatial.visualizer;

import gov.nasa.worldwind.Movable;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.event.DragSelectEvent;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.WorldMapLayer;
import gov.nasa.worldwind.render.airspaces.Airspace;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import kaos.spatial.editor.WWSpatialObject;

public class DefaultSelectListener implements SelectListener, MouseListener
{
	/**
	 * Positions of the dragged object and of the cursor, captured on the first DRAG of a gesture;
	 * each later DRAG moves the object by the cursor's offset from the captured cursor position.
	 */
	private Position _ref_target_pos = null ;
	private Position _ref_cursor_pos = null ;
	private boolean _is_dragging = false ;

	private WWSpatialObjectVisualizer _wwsov = null ;

	public DefaultSelectListener(WWSpatialObjectVisualizer wwsov)
	{
		_wwsov = wwsov ;
	}

	public void selected(SelectEvent event)
	{
		if (event.getEventAction().equals(SelectEvent.LEFT_CLICK))
		{
			if (event.hasObjects())
			{	
				if (event.getTopObject() instanceof WorldMapLayer)
				{
					// The cast requires the visualizer's view to be an OrbitView; the camera goes
					// 10000 above the picked point's altitude.
					Position pos = event.getTopPickedObject().getPosition();
					((OrbitView) _wwsov.getView()).goTo(pos, pos.getAltitude()+10000);
				}
				else if (event.getTopObject() instanceof Airspace)
				{
					System.out.println(event.getTopObject().toString());
					WWSpatialObject wwso = _wwsov.findSpatialObjectForAirspace((Airspace) event.getTopObject());
					_wwsov.setSelected(wwso) ;
				}
				else{
					System.out.println("deselect");
					_wwsov.deselect() ;
				}
			}
		}
		else if (event.getEventAction().equals(SelectEvent.ROLLOVER))
		{
			if (event.hasObjects())
			{
				if (event.getTopObject() instanceof Airspace)
				{
					System.out.println("rollover sur airspace != du selected");
					WWSpatialObject wwso = _wwsov.findSpatialObjectForAirspace((Airspace) event.getTopObject());
					// The selected object keeps its selected look; only a different object is
					// highlighted.
					if(wwso != _wwsov.getSelected())
					{
						_wwsov.setHighlighted(wwso);
					}
				}
				else{
					_wwsov.dehighlight() ;
				}
			}
		}
		else if (event.getEventAction().equals(SelectEvent.DRAG) || event.getEventAction().equals(SelectEvent.DRAG_END))
		{
			if (event.getEventAction().equals(SelectEvent.DRAG))
			{
				if (event.hasObjects())
				{
					DragSelectEvent dse = (DragSelectEvent) event;
					Object topObject = dse.getTopObject();
					if(!(topObject instanceof Movable))
						return; //on ne peut deplacer ce qui est unmovable
					Movable movable_top_object = ((Movable)topObject);
					View view = _wwsov.getView();
					if(!_is_dragging)
					{
						_ref_target_pos = movable_top_object.getReferencePosition();
						// computePositionFromScreenPoint returns null when the point misses the
						// globe; the gesture then starts at the next point on the globe.
						_ref_cursor_pos =view.computePositionFromScreenPoint(dse.getPickPoint().getX(),dse.getPickPoint().getY());
						_is_dragging = _ref_cursor_pos != null;
					}
					
					Position pos =view.computePositionFromScreenPoint(dse.getPickPoint().getX(),dse.getPickPoint().getY());
					
					if(_is_dragging && pos != null)
					{
						// Example: the cursor started at latitude 10 and is now at 12, so the
						// translation is +2 and an object captured at latitude 45 moves to 47.
						// Measuring from the captured start, not the previous event, keeps
						// rounding from adding up.
						Position vector_translation = pos.subtract(_ref_cursor_pos);
						Position in_reference_frame_target_pos = _ref_target_pos.add(vector_translation);
						movable_top_object.moveTo(in_reference_frame_target_pos) ;
						System.out.println("Vector translation "+vector_translation.toString());
					}
					// Dragging an airspace also selects it, so one gesture both selects and moves.
					if (event.getTopObject() instanceof Airspace)
					{
						WWSpatialObject wwso = _wwsov.findSpatialObjectForAirspace((Airspace) event.getTopObject());
						if(wwso != _wwsov.getSelected())
						{
							_wwsov.setSelected(wwso);
						}
					}
				}
			}
			else if (event.getEventAction().equals(SelectEvent.DRAG_END))
			{
				_is_dragging = false ;
			}
			// Consuming the drag events keeps WorldWind's view input from also panning the globe
			// during the drag.
			_wwsov.redraw();
			event.consume() ;
		}

	}
	
	/**
	 * Clears the gesture so the next DRAG recaptures reference positions; the visualizer calls it
	 * when entering edit mode.
	 */
	public void stopDrag()
	{
		_is_dragging = false ;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) 
	{
		// The right button adds a new spatial object at the clicked screen point.
		if(e.getButton() == MouseEvent.BUTTON3)
		{
			_wwsov.addSpatialObject(e.getPoint());
			_wwsov.redraw();
		}	
	}
	@Override
	public void mousePressed(MouseEvent e) 
	{}
	@Override
	public void mouseReleased(MouseEvent e) 
	{}
	@Override
	public void mouseEntered(MouseEvent e) 
	{}
	@Override
	public void mouseExited(MouseEvent e) 
	{}

}
