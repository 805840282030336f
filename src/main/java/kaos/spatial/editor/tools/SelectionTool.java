/*
 * Selects, moves, deletes and reshapes existing areas, working in two modes that swap the
 * listeners registered on the editor's input handler. On select, the standard listener is
 * registered: it handles click selection, rollover highlighting, and dragging whole objects by the
 * cursor's displacement. The edit toggle in the option panel replaces it with an edit listener
 * that raises or lowers the selected volume, drags the anchor nearest the cursor, and adds anchors
 * on right-click. The editor kept from the last select is shared by the option buttons, the key
 * listener and toggleEditMode, so select must come before any of them.
 */
package kaos.spatial.editor.tools;

import gov.nasa.worldwind.Movable;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.event.DragSelectEvent;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.pick.PickedObject;
import gov.nasa.worldwind.render.airspaces.Airspace;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.EventListener;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import kaos.spatial.editor.SpatialEditor;
import kaos.spatial.editor.Tool;
import kaos.spatial.editor.WWSpatialObject;

public class SelectionTool extends Tool{

	private static final String ICON = "select";
	private static final String TOOLTIP = "Select, edit and move existing areas";
	
	/**
	 * Set on select and used by the option buttons and the key listener, so those act on the
	 * editor from the last selection.
	 */
	private SpatialEditor _se=null;
	private SelectListener _select_listener = null;
	private EventListener _edit_listener = null;
	
	public SelectionTool() throws IOException {
		super(ICON+".png", TOOLTIP);
		setPressedIcon(ICON+"_pressed.png");
	}
	
	@Override
	public void select(SpatialEditor se, MouseEvent e){
		super.select(se, e);
		
		_se = se;
		
		// New listeners are built on each select, so no drag or anchor state carries over from a
		// previous use.
		_select_listener = new _SelectListener(se);
		_edit_listener = new _EditListener(se);
		
		se.getInputHandler().addSelectListener(_select_listener);
	}
	
	@Override
	public void deselect(SpatialEditor se, MouseEvent e){
		super.deselect(se, e);
		
		// Both listener sets are removed, since the tool may be deselected in either mode.
		se.getInputHandler().removeSelectListener(_select_listener);
		se.getInputHandler().removeSelectListener((SelectListener)_edit_listener);
		se.getInputHandler().removeMouseListener((MouseListener)_edit_listener);
		se.getInputHandler().removeMouseMotionListener((MouseMotionListener)_edit_listener);
	}
	
	public JPanel buildOptionGUI() {
		JPanel p = super.buildOptionGUI();
		p.add(new JToggleButton(new AbstractAction("edit") {
			@Override
			public void actionPerformed(ActionEvent e) {
				JToggleButton source = (JToggleButton) e.getSource();
				toggleEditMode(source.isSelected());
			}
		}));
		
		p.add(new JButton(new AbstractAction("delete") {
			@Override
			public void actionPerformed(ActionEvent e) {
				_se.removeSelected();
			}
		}));
		
		return p;
	}
	
	public void toggleEditMode(boolean enable){
		// With nothing selected the call does nothing, even though the toggle button has already
		// changed state.
		WWSpatialObject selected = _se.getSelected();
		if(selected == null)
			return;
		
		// Entering edit mode gives the selected object its edit look, fades the others and shows
		// the anchor editor. It then swaps the standard listener for the edit listener on select,
		// mouse and motion events.
		if(enable) {
			selected.edit();
			for(WWSpatialObject s : _se.getSpatialObjects()) {
				if(s != selected)
					s.fade();
			}
			_se.findClosestAnchor(new Point());
			_se.getEditor().setVisible(true); 

			_se.getInputHandler().removeSelectListener(_select_listener);
			
			_se.getInputHandler().addSelectListener((SelectListener) _edit_listener);
			_se.getInputHandler().addMouseListener((MouseListener) _edit_listener);
			_se.getInputHandler().addMouseMotionListener((MouseMotionListener) _edit_listener);
		}
		else {
			selected.select();
			for(WWSpatialObject s : _se.getSpatialObjects()) {
				if(s != selected)
					s.defaut();
			}
			_se.getEditor().setVisible(false);
			
			_se.getInputHandler().removeSelectListener((SelectListener) _edit_listener);
			_se.getInputHandler().removeMouseListener((MouseListener) _edit_listener);
			_se.getInputHandler().removeMouseMotionListener((MouseMotionListener) _edit_listener);
			
			// Removing the listener before adding it again stops repeated disables from
			// registering the standard listener more than once.
			_se.getInputHandler().removeSelectListener(_select_listener);
			_se.getInputHandler().addSelectListener(_select_listener);
		}
		_se.redraw();
	}
	
	@Override
	protected void initListeners() {
		_key_listener = new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {}
			
			@Override
			public void keyReleased(KeyEvent e) {
				// Backspace deletes the selected object, the same as the delete button.
				if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					_se.removeSelected();
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {}
		};
	}

	@Override
	public String getHelp() {
		return "<b><font color=\"#FFCC33\">Standard mode</font></b><br />" +
		"<p>Use this tool to drag existing areas around.<br />" +
		"Press the delete button in the option panel or hit backspace to delete the selected area.</p>" +
		"<b><font color=\"#FFCC33\">Edit mode</font></b><br />" +
		"<p>Click the edit button in the option panel to enter edit mode. Be sure to have selected an area to edit first. Click again to go back to standard mode<br />" +
		"Edit mode lets you edit the shape of the area by dragging around the anchors (blue spheres).<br/>Right click anywhere on the terrain to add an anchor.</p></p>";
	}

	/**
	 * 
	 * Selects, highlights and drags the spatial objects on the terrain
	 * 
	 */
	private class _SelectListener implements SelectListener {
		
		/**
		 * The object and cursor positions captured at the start of a drag; each move is measured
		 * against these.
		 */
		private Position _ref_target_pos = null;
		private Position _ref_cursor_pos = null;
		
		private boolean _is_dragging = false;
		private SpatialEditor _se = null;
		
		public _SelectListener(SpatialEditor se) { _se = se; }
		
		@Override
		public void selected(SelectEvent event) {

			// A click on an airspace selects its spatial object, and a click on any other picked
			// object deselects. A click with no picked objects changes nothing.
			if (event.getEventAction().equals(SelectEvent.LEFT_CLICK)) {
				if(event.hasObjects()){
					if(event.getTopObject() instanceof Airspace) {
						System.out.println(event.getTopObject().toString());
						WWSpatialObject sobj = _se.findSpatialObjectForAirspace((Airspace)event.getTopObject());
						_se.setSelected(sobj);
					}

					else {
						System.out.println("deselect");
						_se.deselect();
					}
				}
			}
			else if(event.getEventAction().equals(SelectEvent.ROLLOVER)) {
				
				if(event.hasObjects()){
					if(event.getTopObject() instanceof Airspace) {
						System.out.println("rollover sur airspace != du selected");
						WWSpatialObject sobj = _se.findSpatialObjectForAirspace((Airspace)event.getTopObject());
						// The selected object is not highlighted, so it keeps its selection look.
						if(sobj != _se.getSelected()) {
							_se.setHighlighted(sobj);
						}
					}
					else {
						_se.dehighlight();
					}
				}
			}
			
			else if(event.getEventAction().equals(SelectEvent.DRAG) ||
					event.getEventAction().equals(SelectEvent.DRAG_END)) {
				
				if(event.getEventAction().equals(SelectEvent.DRAG)) {
					if (event.hasObjects()) {
						DragSelectEvent e = (DragSelectEvent)event;
						Object o = e.getTopObject();
						// When the picked object is not movable, the method returns before the
						// redraw and consume below, leaving the event unconsumed.
						if(!(o instanceof Movable)) 
							return;
						
						Movable mov = (Movable)o;
						
						View view = _se.getView();
						
						// The object and cursor positions are captured on the first DRAG event.
						// Each later event moves the object by the cursor's displacement from that
						// start, so the object keeps the offset at which it was grabbed.
						// Off the globe no position is found; the drag then starts at the next point
						// on the globe.
						if (!_is_dragging) {
							_ref_target_pos = mov.getReferencePosition();
							_ref_cursor_pos = view.computePositionFromScreenPoint(
									e.getPickPoint().getX(),
									e.getPickPoint().getY()
									);
							_is_dragging = _ref_cursor_pos != null;
						}
		
					    Position p2 = view.computePositionFromScreenPoint(
					    			e.getPickPoint().getX(),
					    			e.getPickPoint().getY()
					    		);
					    		                
					    if (_is_dragging && p2 != null) {
					    	// Worked example: grabbed at (10°, 20°) with the cursor at (11°, 21°),
					    	// a cursor at (12°, 23°) moves the object to (11°, 22°).
					    	Position newTargetPos = _ref_target_pos.add(p2.subtract(_ref_cursor_pos));
					    
					    	mov.moveTo(newTargetPos);
					    }
					    
					    // Dragging an unselected airspace also makes it the selection.
					    if(event.getTopObject() instanceof Airspace) {
							WWSpatialObject sobj = _se.findSpatialObjectForAirspace((Airspace)event.getTopObject());
							if(sobj != _se.getSelected()) {
								_se.setSelected(sobj);
							}
						}

				    }
				}
				
				else if(event.getEventAction().equals(SelectEvent.DRAG_END)) {
					// Clearing the flag makes the next DRAG capture new reference positions.
					_is_dragging = false;
				}
				// Reached for every DRAG_END and for every DRAG with no picked objects or a
				// movable one, so the view is redrawn and the event consumed even when nothing
				// moved.
				_se.redraw();
				event.consume();
			}
		}
		
		/**
		 * Clears the drag state outside the event flow, so the next DRAG records fresh reference
		 * positions.
		 */
		public void stopDrag() {
			_is_dragging = false;
		}
	}
	
	/**
	 * Edit-mode listener: drags the selected volume up or down, drags the anchor nearest the
	 * cursor, and adds anchors on right-click.
	 */
	private class _EditListener implements SelectListener, MouseListener, MouseMotionListener {

		private SpatialEditor _se = null;
		/**
		 * The anchor nearest the cursor, tracked by mouseMoved while hovering and updated as it is
		 * dragged; null until the mouse first moves.
		 */
		private LatLon _moving_corner = null;
		
		public _EditListener(SpatialEditor se) { 
			_se = se; 
		}
	
		public void selected(SelectEvent event) {
			if (event.getEventAction().equals(SelectEvent.DRAG) ||
					event.getEventAction().equals(SelectEvent.DRAG_END)) {
				
				if(event.getEventAction().equals(SelectEvent.DRAG)){
					if (event.hasObjects()){
						DragSelectEvent e = (DragSelectEvent)event;
						// Picked objects are scanned in order, and the first one that is either
						// the selected volume or the anchor editor is handled.
						Iterator<PickedObject> objs = e.getObjects().iterator();
						while(objs.hasNext()) {
							Object o = objs.next().getObject();
							if(o.equals(_se.getSelected().getVolume())) {
								
								WWSpatialObject sobj = _se.findSpatialObjectForAirspace((Airspace)o);
								
								// The vertical pixel movement since the previous event is inverted
								// for moveUp, as screen Y grows downward.
								double vtrans = event.getPickPoint().getY() - e.getPreviousPickPoint().getY();
								
								System.out.println(-vtrans);
								
								// Example: a previous Y of 300 and a current Y of 290 give vtrans
								// -10, so the object moves up by 10.
								sobj.moveUp(-vtrans);
								
								break;
							}
							else if(o.equals(_se.getEditor())) {
								WWSpatialObject sobj = _se.getSelected();
								// Anchors are found by value; an index of -1, when no anchor
								// matches, leaves the shape unchanged.
								int index = sobj.getAnchors().indexOf(_moving_corner);
								if(index != -1) {
									Position p2 = _se.getView().computePositionFromScreenPoint(
							    			event.getPickPoint().getX(),
							    			event.getPickPoint().getY()
							    		);
									sobj.setCornerLocation(index, p2);
									// Storing the new position lets the next DRAG event find the
									// moved anchor again through indexOf.
									_moving_corner = p2;
									Movable m = (Movable) o;
									m.moveTo(p2);
								}
								break;
							}
						}
					}	
				}
			}
			// Runs for every select event, not just drags, so the editor and view follow any
			// change; every event is consumed.
			_se.updateEditor();
			_se.redraw();
			event.consume();
		}

		@Override
		public void mouseClicked(MouseEvent e) {

			// Right-click adds an anchor at the click point; every click is consumed, whatever the
			// button.
			if(e.getButton() == MouseEvent.BUTTON3) {
				_se.addNewAnchorPoint(e.getPoint());
			}
			
			e.consume();			
		}
		
		@Override
		public void mouseEntered(MouseEvent e) {}
		@Override
		public void mouseExited(MouseEvent e) {}
		@Override
		public void mousePressed(MouseEvent e) {}

		@Override
		public void mouseReleased(MouseEvent e) {}

		@Override
		public void mouseDragged(MouseEvent e) {}

		@Override
		public void mouseMoved(MouseEvent e) {
			// Hovering chooses the anchor that a later drag will move, before the drag starts.
			_moving_corner = _se.findClosestAnchor(e.getPoint());
			_se.updateEditor();
		}
		
	}
}
