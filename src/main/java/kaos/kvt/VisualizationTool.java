/*
 * Opens an 800x600 window that shows a policy graph visualizer. The constructor first boots a Core
 * that loads policies and passes their representations to that visualizer. Boot failures are only
 * logged, so the window still appears, possibly empty. main adds a handler that exits the JVM on
 * close.
 */
package kaos.kvt;

import Pixies.Logger.Logger;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

import kaos.kvt.core.Core;
import kaos.kvt.core.IVisualizer;
import kaos.kvt.gui.PolicyGraphVisualizer;

public class VisualizationTool extends JFrame
{
    private static final long serialVersionUID = 12L;

    private Core _core = null;

    /**
     * It must also be a JComponent, because buildGUI casts it to one.
     */
    private IVisualizer _gv = new PolicyGraphVisualizer();

    public VisualizationTool()
    {
        super("KAoS Visualization Tool [KVT]");

        Logger.logout("KAoS Visualization Tool [KVT] : Starting.");
        _core = new Core();
        Logger.logout("Booting core.");
        try
        {
            this._core.boot(this._gv);
        }
        catch (Exception ex)
        {
            Logger.logout(
                "Booting failure caused by:\n   - " + ex.getMessage()
            );
        }
        Logger.logout("Building GUI.");
        this.buildGUI();
        Logger.logout("KAoS Visualization Tool : Ready.");
    }

    private void buildGUI()
    {
        this.setSize(800, 600);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add( (JComponent) this._gv);
        // The window becomes visible inside the constructor, so main attaches its close listener
        // after the window is shown.
        this.setVisible(true);
    }

    public static void main(String[] args) throws Exception
    {
        VisualizationTool standalone = new VisualizationTool();
        standalone.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
    }
}
