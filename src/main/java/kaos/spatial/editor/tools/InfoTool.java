/*
 * Shows the cursor's latitude and longitude in the editor's info overlay while this tool is
 * selected, and can also list the areas that contain the cursor. The mouse-motion listener reads
 * two flags that the option checkboxes set. When inside checking is on, the areas come either from
 * a local polygon test over the editor's spatial objects or from the spatial reasoner. For the
 * reasoner, a temporary object is registered at the cursor, queried for the inside relation, and
 * then deregistered.
 */
package kaos.spatial.editor.tools;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.geom.Position;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import kaos.spatial.Block3D;
import kaos.spatial.Orientation3D;
import kaos.spatial.SpatialReasoner;
import kaos.spatial.SphericalLocation;
import kaos.spatial.editor.SpatialEditor;
import kaos.spatial.editor.Tool;
import kaos.spatial.editor.WWSpatialObject;
import kaos.spatial.vocabulary.SpatialRelationsConcepts;

public class InfoTool extends Tool{

	private static final String ICON = "info";
	private static final String TOOLTIP = "Show information about cursor position";

	/**
	 * Set by the "Check inside" box; while false, only the coordinates are shown.
	 */
	private boolean _inside_check = false;
	/**
	 * Set by the "Use kaos" box and read only while _inside_check is true, where it chooses the
	 * reasoner query over the local polygon test.
	 */
	private boolean _remote_check = false;
	
	public InfoTool() throws IOException {
		super(ICON+".png", TOOLTIP);
		setPressedIcon(ICON+"_pressed.png");
	}

	/**
	 * The info overlay is shown only while this tool is selected; deselect hides it again.
	 */
	@Override
	public void select(SpatialEditor se, MouseEvent e) {
		super.select(se, e);
		se.setInfoVisible(true);
	}

	@Override
	public void deselect(SpatialEditor se, MouseEvent e) {
		super.deselect(se, e);
		se.setInfoVisible(false);
	}

	@Override
	public String getHelp() {
		return "Move the cursor over the earth to see the latitude and longitude information.\n" +
				" If the check inside option is checked and if the cursor is over an area the area id should appear between the brackets.\n" +
				" Check the \"use KAoS\" option to use directory service spatial reasoner algorithm instead of the local algorithm";
	}

	@Override
	protected void initListeners() {
		_mouse_motion_listener = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				
				// Events from other components are ignored, because the editor's view is needed to
				// map the screen point to a globe position.
				if(!(e.getSource() instanceof SpatialEditor)) return;
				SpatialEditor se = (SpatialEditor) e.getSource();
				
				Position pos = se.getView().computePositionFromScreenPoint(e.getX(), e.getY());
				
				String msg = "";
				// No globe position lies under the cursor, for example when it points at space, so
				// the coordinates are reported as unavailable and no area check is done.
				if(pos == null)
					msg = "Latitude: NA, Longitude: NA";
				else {
					msg = "Latitude:" + pos.getLatitude().getDegrees() + ", Longitude:" + pos.getLongitude();
					
					if(_inside_check) {
						msg+="\nAreas : [";
						if(_remote_check){
							// A null result, which is returned when the reasoner call fails,
							// leaves the brackets empty.
							List<String> areas = remoteInsideCheck(se, pos);
							if(areas != null)
								for(String s : areas)
									msg+=s+",";
						}
						else {
							// Local check: each area's anchors are tested as a polygon against a
							// temporary location built from the cursor. The display names of the
							// matching areas are appended, each followed by a comma.
							for(WWSpatialObject sobj : se.getSpatialObjects())
								if(SphericalLocation.fromDegree("tmp", pos.getLatitude().getDegrees(), pos.getLongitude().getDegrees()).isInside(sobj.getAnchorsAsSphericalLocation()))
									msg += sobj.getVolume().getStringValue(AVKey.DISPLAY_NAME)+",";
						}
						msg+="]";
					}
				}
				// The overlay's Y is measured from the bottom edge, so the AWT Y is flipped: in a
				// 600-pixel-high editor, a cursor at Y 100 is placed at 500.
				se.setInfoPosition(e.getX(), se.getHeight()-e.getY());
				se.setInfoText(msg);
			}
		};
	}

	@Override
	protected JPanel buildOptionGUI() {
		
		final JPanel p = super.buildOptionGUI();
		
		final JCheckBox cb_remote = new JCheckBox(new AbstractAction("Use kaos") {
			@Override
			public void actionPerformed(ActionEvent e) {
				_remote_check = ((JCheckBox)e.getSource()).isSelected();
			}
		});
		// Starts disabled because the remote choice only matters once inside checking is on.
		cb_remote.setEnabled(false);
		
		final JCheckBox cb_inside = new JCheckBox(new AbstractAction("Check inside") {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean checked = ((JCheckBox)e.getSource()).isSelected();
				_inside_check = checked;
				// Unchecking inside disables the remote box but keeps its last value, which stays
				// unused until inside is checked again.
				cb_remote.setEnabled(checked);
			}
		});
		
		p.add(cb_inside);
		p.add(cb_remote);
		p.add(new JSeparator(SwingConstants.VERTICAL));
		
		return p;
	}
	
	/**
	 * Returns the ids that the reasoner reports as in the inside relation to a temporary object at
	 * the cursor, or null on any exception.
	 */
	private List<String> remoteInsideCheck(SpatialEditor se, Position pos) {
		
		// A random UUID names the temporary object so that it does not clash with objects already
		// registered.
		String objUri = UUID.randomUUID().toString();
		SphericalLocation loc = SphericalLocation.fromRadian(objUri, pos.getLatitude().getRadians(), pos.getLongitude().getRadians());
		
		try {
			SpatialReasoner cp = se.getSpatialReasoner();
			System.out.println("Done");
			Set<String> labels = new HashSet<String>();
			labels.add("http://ontology.ihmc.us/Spatial/PhysicalPlace.owl#Area");
			// The object is registered as an Area with default orientation and block so the
			// reasoner can relate it to other areas; it must exist before the query and is removed
			// right after it.
			cp.registerSpatialObject(objUri, labels, loc, new Orientation3D(), new Block3D());
			
			List<String> results = cp.findObjectsInRelation(
					Arrays.asList(SpatialRelationsConcepts.inside()), 
					objUri, 
					-1f);
			
			cp.deregisterSpatialObject(objUri);
		
			return results;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
