/*
 * Hosts a KPATApplet in a top-level window: startApplet hands it the arguments, runs init, places
 * it in the frame's center and sizes the window to the applet's own size. Closing the window asks
 * for confirmation before the JVM exits.
 */
package kaos.core.kpat.applet;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class KPATAppletFrame extends JFrame
{

    public static void startApplet(String frameTitle, String args[], Point appletLoc)
    {
        KPATApplet kpat = new KPATApplet();

        kpat.setArgs(args); // make sure the applet gets these args
        kpat.init(); // init it here to instantiate the data structs

        KPATAppletFrame frame = new KPATAppletFrame(frameTitle);
        frame.getContentPane().add("Center", kpat);
        Dimension appletSize = kpat.getSize();

        frame.pack();
        frame.setSize(appletSize);
        frame.setLocation(appletLoc);
        // 0 is DO_NOTHING_ON_CLOSE, so the window stays open unless the listener below exits.
        frame.setDefaultCloseOperation(0);
        frame.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent w)
            {
                // Option type 0 is YES_NO_OPTION and result 0 is YES_OPTION; answering No leaves
                // the frame running.
                if (JOptionPane.showConfirmDialog(null, "Do you really want to quit?", "Quit?", 0) == 0)
                {
                    System.out.println();
                    System.out.println("KPAT shutting down by user request!");
                    System.out.println();
                    System.exit(100);
                }
            }
            
    });
        frame.show();
    }

    public KPATAppletFrame(String title)
    {
        super(title);
    }
}
