/*
 * Vertical strip of tool components that keeps track of which tool is active for one editor. Each
 * tool gets this pane as its mouse listener when registered; a press on a tool deselects the
 * previous tool, selects the pressed one and puts its option panel into the editor header.
 */
package kaos.spatial.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import kaos.spatial.editor.tools.InfoTool;
import kaos.spatial.editor.tools.LoadTool;
import kaos.spatial.editor.tools.PolygonTool;
import kaos.spatial.editor.tools.SelectionTool;

public class SpatialEditorToolsPane extends JPanel implements MouseListener
{

   public static final Color DEFAULT_COLOR = new Color(225, 225, 225);

   private SpatialEditor _editor = null;

   private List<Tool> _tools = new ArrayList<Tool>();

   private Tool _selected_tool = null;

   public SpatialEditorToolsPane(SpatialEditor editor)
   {
      this._editor = editor;

      this.setBackground(DEFAULT_COLOR);
      this.setPreferredSize(new Dimension(36, 200));
      this.setBorder(BorderFactory.createEtchedBorder());

      // An IOException stops registration at the failing tool, but the tools added before it are
      // still shown.
      try {
         // Instantiate the tools and register them.
         addTool(new SelectionTool());
         addTool(new InfoTool());
         addTool(new PolygonTool());
         addTool(new LoadTool());
      } catch(IOException ex) {
         System.out.println("Unable to instantiate tool : "
            + ex.getMessage());
      }

      // Components are added to the strip only after registration, in registration order.
      for(Tool c_tool : this._tools) {
         this.add(c_tool);
      }
   }

   public void addTool(Tool tool)
   {
      // Registering this pane as listener is what lets a press on the tool make it the active one.
      tool.addMouseListener(this);
      this._tools.add(tool);
   }

   public Tool getSelectedTool()
   {
      return this._selected_tool;
   }

   @Override
   public void mouseEntered(MouseEvent event) {}

   @Override
   public void mouseExited(MouseEvent event) {}

   @Override
   public void mouseReleased(MouseEvent event) {}

   @Override
   public void mouseClicked(MouseEvent event) {}

   @Override
   public void mousePressed(MouseEvent event)
   {
      if(event.getSource() instanceof Tool) {
         // The previous tool is deselected even when the same tool is pressed again, after which
         // it is selected anew.
         if(this._selected_tool != null) {
            this._selected_tool.deselect(this._editor, event);
         }

         this._selected_tool = (Tool)event.getSource();
         this._selected_tool.select(this._editor, event);
         // A tool whose option panel is null clears the editor's header pane.
         this._editor.setOptionPane(this._selected_tool.getOptionGUI());
      }
   }

}
