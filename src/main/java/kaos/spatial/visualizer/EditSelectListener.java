/*
 * Drives edit mode for the selected spatial object. Mouse motion picks the anchor nearest the
 * cursor and places the editor sphere on it. Dragging that sphere moves the matching corner, while
 * dragging the selected volume raises or lowers it by the cursor's vertical screen movement.
 * moving_corner is shared between mouseMoved and selected, so a corner drag uses the anchor chosen
 * by the last mouse move. A right click adds an anchor.
 */
package kaos.spatial.visualizer;

import gov.nasa.worldwind.Movable;
import gov.nasa.worldwind.event.DragSelectEvent;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.pick.PickedObject;
import gov.nasa.worldwind.render.airspaces.Airspace;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;

import kaos.spatial.editor.WWSpatialObject;

public class EditSelectListener implements MouseMotionListener,SelectListener ,MouseListener
{
	
	private Position _ref_target_pos = null ;
	/**
	 * Anchor chosen by the last mouse move, later replaced by the position it was dragged to; it
	 * is found in the selected object's anchor list by equality.
	 */
	private LatLon moving_corner = null ;
	private Position _ref_cursor_pos = null ;
	private boolean _is_dragging = false ;

	private WWSpatialObjectVisualizer _wwsov = null ;

	public EditSelectListener(WWSpatialObjectVisualizer wwsov)
	{
		_wwsov = wwsov ;
	}

	@Override
	public void mouseDragged(MouseEvent e) 
	{
		
	}

	@Override
	public void mouseMoved(MouseEvent event)
	{
		// Each move re-picks the nearest anchor, repositions the editor sphere and rescales it.
		moving_corner = _wwsov.findClosestAnchor(event.getPoint());
		_wwsov.updateEditor();
	}

	public void selected(SelectEvent event)
	{
		if (event.getEventAction().equals(SelectEvent.DRAG))
		{
			if (event.hasObjects())
			{
				DragSelectEvent dse = (DragSelectEvent) event;
				// With deep picking on, this list holds every object under the cursor. Whichever
				// of the selected volume or the editor sphere comes first decides the action.
				Iterator<PickedObject> it = dse.getObjects().iterator();
				Object picked_object = null;
				boolean editor_picked = false;
				while(it.hasNext())
				{
					picked_object = it.next().getObject();
					if(picked_object.equals(_wwsov.getSelected().getVolume())) //I want, dynamically, move with element along the z axis
					{
						WWSpatialObject wwso = _wwsov.findSpatialObjectForAirspace((Airspace) picked_object);
						// Vertical screen movement since the previous drag event, in pixels; the
						// sign is inverted for moveUp, as screen Y grows downward.
						double delta = (dse.getPickPoint().getY()-dse.getPreviousPickPoint().getY());
						System.out.println(-delta);
						// Example: a cursor moving 5 pixels up gives delta -5, so moveUp receives
						// 5.
						wwso.moveUp(-delta);
						_wwsov.updateEditor() ;
						_wwsov.redraw();
						event.consume();
						return;
					}
					if(picked_object.equals(_wwsov.getEditor()))
					{
						editor_picked = true;
						break;
					}
				}
				// the anchor sphere is dragged: move the closest corner with it
				if(editor_picked)
				{
					WWSpatialObject wwso_selected = _wwsov.getSelected();
					// indexOf gives -1 when moving_corner matches no anchor, and then nothing
					// moves.
					int corner_index = wwso_selected.getAnchors().indexOf(moving_corner);
					
					if(corner_index != -1)
					{
						Position moving_corner_pos = _wwsov.getView().computePositionFromScreenPoint(event.getPickPoint().getX(),event.getPickPoint().getY());
						wwso_selected.setCornerLocation(corner_index, moving_corner_pos);
						// Keeping the dragged-to position lets the next drag event look the corner
						// up at its new location.
						moving_corner = moving_corner_pos ;
						Movable editor = (Movable) picked_object;
						editor.moveTo(moving_corner_pos);
					}
				}
			}
		}
		// Runs for every select event, not only drags, so the sphere is rescaled and the canvas
		// redrawn each time.
		_wwsov.updateEditor() ;
		_wwsov.redraw();
		event.consume();
	}

	@Override
	public void mouseClicked(MouseEvent e) 
	{
		// The right button asks the visualizer to add a corner to the selected object at the
		// clicked point.
		if(e.getButton() == MouseEvent.BUTTON3)
		{
			_wwsov.addNewAnchorPoint(e.getPoint());
		}
		e.consume();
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
