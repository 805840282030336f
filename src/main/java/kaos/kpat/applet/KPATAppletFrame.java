/*
 * Opens the applet in its own window. An undecorated placeholder frame is shown while KPATApplet
 * initializes. The applet is then attached to a new frame, added to its centre, sized and shown,
 * and the placeholder is disposed last.
 */
package kaos.kpat.applet;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The class KPATAppletFrame, displays the applet in a frame
 * (window).
 *
 */

public class KPATAppletFrame
    extends JFrame {

    public static void startApplet(String name, String argv[], Point location) {
        final KPATApplet applet = new KPATApplet();
        final JFrame initFrame = new JFrame("Starting KPAT...");
        initFrame.setUndecorated(true);
        initFrame.setVisible(true);
        KPATAppletFrame mw = new KPATAppletFrame(name);
        // The close button alone does not close the frame; windowClosing only calls applet.quit.
        mw.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        mw.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    applet.quit();
                }
            });
        applet.setAppletFrame(mw);
        applet.setArgs(argv);
        // init receives the placeholder frame, which stays visible until the end of this method.
        applet.init(initFrame);
	mw.getContentPane().add("Center", applet);

	applet.setCurrentFrame(mw);

	Dimension appletSize = applet.getSize();

        // pack lays out the content, then setSize replaces the packed size with the size the
        // applet had after init.
        mw.pack();
	mw.setSize(appletSize);
	mw.setLocation(location);
	mw.setVisible(true);
        initFrame.dispose();
    }

    public KPATAppletFrame(String name) {
	super(name);
    }
}
