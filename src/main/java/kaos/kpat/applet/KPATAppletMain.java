/*
 * Entry point: switches Swing to the platform look and feel, then opens the applet in a
 * KPATAppletFrame at screen position (12, 12) with the command-line arguments.
 */
package kaos.kpat.applet;

import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.UIManager;

/**
 * KpatAppletMain main class starts the KPAT applet in its own frame
 *
 */

public class KPATAppletMain {

    private static int INITIAL_WINDOW_WIDTH = 1000;
    private static int INITIAL_WINDOW_HEIGHT = 750;

    public static void main(String argv[]) {
        // If the platform look and feel cannot be set, the error is printed and the default look
        // and feel stays.
        try {
            UIManager.setLookAndFeel(
                   UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignored) {
	    ignored.printStackTrace();
        }
        new KPATAppletFrame("Applet Frame");
	Toolkit.getDefaultToolkit().getScreenSize();
 	KPATAppletFrame.startApplet("KPAT ][ - KAoS Policy Administration Tool v2.0", argv , new Point(12, 12));
    }

}
