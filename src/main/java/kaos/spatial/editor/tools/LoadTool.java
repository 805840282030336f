/*
 * Loads spatial objects from the directory service when the tool is selected. On a background
 * thread, it fetches every object from the spatial reasoner, converts each into a polygon, and
 * adds it to the editor. The tool has no mouse listeners and no option panel.
 */
package kaos.spatial.editor.tools;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.JPanel;

import kaos.core.csi.CSIFactory;
import kaos.spatial.SpatialObject;
import kaos.spatial.editor.SpatialEditor;
import kaos.spatial.editor.Tool;
import kaos.spatial.editor.WWSpatialObject;

public class LoadTool extends Tool {

	private static final String ICON = "load";
	private static final String TOOLTIP = "Try to load spatial objects from directory service database";
	
	public LoadTool() throws IOException {
		super(ICON+".png", TOOLTIP);
	}
	
	@Override
	public void select(final SpatialEditor se, MouseEvent e){
		super.select(se, e);
		
		// The directory query runs on its own thread, so select returns without waiting for the
		// remote service.
		new Thread(new Runnable() {
			public void run() {
				try{
					List<SpatialObject> spatialobjects = CSIFactory.getSpatialReasoner().getAllSpatialObjects();
					
					System.out.println(spatialobjects);
					
					for(SpatialObject sobj : spatialobjects) {
						se.addSpatialObject(WWSpatialObject.createPolygonFromKAoSSpatialObject(sobj));
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void initListeners() {
	}

	@Override
	protected JPanel buildOptionGUI() {
		return null;
	}

	@Override
	public String getHelp() {
		return "Click on this icon to load spatial objects from directory service database.\n Make sur you have access to a directory service in your configuration file";
	}
}
